/*
 * Read-only set of earnings figures: total, today's, balance, presented and presenting money
 * amounts as doubles, plus an int state; nothing here sets them except direct field writes.
 */
package com.renvovik.hui313.entity;

public class ProfitInfoItem {

    private double total;
    private double today;
    private double balance;
    private double presentMoney;
    private double presentingMoney;
    private int noRevState;

    public double getTotal() {
        return total;
    }

    public double getToday() {
        return today;
    }

    public double getBalance() {
        return balance;
    }

    public double getPresentMoney() {
        return presentMoney;
    }

    public double getPresentingMoney() {
        return presentingMoney;
    }

    public int getNoRevState() {
        return noRevState;
    }
}
