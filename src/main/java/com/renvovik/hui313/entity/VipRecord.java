/*
 * Read-only VIP purchase record: plan name, int duration, price as a double, an int pay type and a
 * pay-time string.
 */
package com.renvovik.hui313.entity;

public class VipRecord {

    private String vipName;
    private int vipTime;
    private double price;
    private int payType;
    private String payTime;

    public String getVipName() {
        return vipName;
    }

    public int getVipTime() {
        return vipTime;
    }

    public double getPrice() {
        return price;
    }

    public int getPayType() {
        return payType;
    }

    public String getPayTime() {
        return payTime;
    }
}
