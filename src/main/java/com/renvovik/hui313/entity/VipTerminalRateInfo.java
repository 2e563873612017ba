/*
 * Holds one named terminal rate in two forms, the VIP rate and the ordinary member rate, side by
 * side for comparison. Both are doubles that read 0.0 when unset.
 */
package com.renvovik.hui313.entity;

/**
 * VIP 终端费率
 */
public class VipTerminalRateInfo {
    private String name;
    private double vip;    // vip 费率
    private double base;   //  普通会员费率

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getVip() {
        return vip;
    }

    public void setVip(double vip) {
        this.vip = vip;
    }

    public double getBase() {
        return base;
    }

    public void setBase(double base) {
        this.base = base;
    }
}
