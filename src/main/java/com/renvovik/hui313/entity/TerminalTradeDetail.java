/*
 * Read-only trade record for a terminal: order number, trade type and time as strings, trade
 * amount, profit and cntProfit as doubles, and an int vip value, with getters only.
 */
package com.renvovik.hui313.entity;

public class TerminalTradeDetail {

    private String orderNo;
    private String tradeType;
    private String tradeTime;
    private double tradeAmount;
    private double profit;
    private double cntProfit;
    private int vip;

    public String getOrderNo() {
        return orderNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public double getProfit() {
        return profit;
    }

    public double getCntProfit() {
        return cntProfit;
    }

    public int getVip() {
        return vip;
    }
}
