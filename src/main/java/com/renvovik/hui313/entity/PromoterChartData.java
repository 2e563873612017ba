/*
 * Holds three series of PromoterChartDataItem points, for day, week and month, each point pairing
 * a time label with an income value.
 */
package com.renvovik.hui313.entity;

import java.util.List;

/**
 * 文件描述：推广人中心折线图数据
 */
public class PromoterChartData {

    /**
     * dayData : [{"incomeValue":235.57,"timeName":"6:00"},{"incomeValue":314,"timeName":"8:00"}]
     * weekData : [{"incomeValue":592.51,"timeName":"星期一"},{"incomeValue":507,"timeName":"星期二"}]
     * monthData : [{"incomeValue":22274.16,"timeName":"1月"},{"incomeValue":31972.97,"timeName":"2月"}]
     */

    private List<PromoterChartDataItem> dayData;
    /**
     * All three lists start null and are stored as passed, so reading weekData or monthData before
     * its setter runs gives null rather than an empty list; the series lengths are never checked
     * against each other.
     */
    private List<PromoterChartDataItem> weekData;
    private List<PromoterChartDataItem> monthData;

    public List<PromoterChartDataItem> getDayData() {
        return dayData;
    }

    public void setDayData(List<PromoterChartDataItem> dayData) {
        this.dayData = dayData;
    }

    public List<PromoterChartDataItem> getWeekData() {
        return weekData;
    }

    public void setWeekData(List<PromoterChartDataItem> weekData) {
        this.weekData = weekData;
    }

    public List<PromoterChartDataItem> getMonthData() {
        return monthData;
    }

    public void setMonthData(List<PromoterChartDataItem> monthData) {
        this.monthData = monthData;
    }
}
