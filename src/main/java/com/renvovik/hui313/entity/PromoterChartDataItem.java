/*
 * One chart point pairing a time label with an income value.
 */
package com.renvovik.hui313.entity;

public class PromoterChartDataItem {

    /**
     * incomeValue : 235.57
     * timeName : 6:00
     */

    private String timeName;
    private double incomeValue;

    /**
     * Leaves timeName null and incomeValue 0.0, for code that fills the point through setters.
     */
    public PromoterChartDataItem() {
    }

    /**
     * Sets both fields at once, e.g. ("6:00", 235.57) as in the sample.
     */
    public PromoterChartDataItem(String timeName, double incomeValue) {
        this.timeName = timeName;
        this.incomeValue = incomeValue;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public double getIncomeValue() {
        return incomeValue;
    }

    public void setIncomeValue(double incomeValue) {
        this.incomeValue = incomeValue;
    }
}
