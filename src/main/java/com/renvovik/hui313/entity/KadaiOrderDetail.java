/*
 * Read-only detail of one order: order number, product name and code, real name and phone,
 * proportions value and type, commission money, an int state, and three timestamps as strings.
 */
package com.renvovik.hui313.entity;

public class KadaiOrderDetail {

    private String orderNo;
    private String productName;
    private String productCode;
    private String realName;
    private String userPhone;
    private double proportions;
    private int proportionsType;
    /**
     * Stored as given and not computed from proportions here.
     */
    private double commissionMoney;
    /**
     * An int code whose values are not defined in this class; it reads 0 when unset.
     */
    private int state;
    private String createTime;
    private String updateTime;
    /**
     * A raw string like the other times, null when nothing assigned it.
     */
    private String settlementTime;

    public String getOrderNo() {
        return orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getRealName() {
        return realName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public double getProportions() {
        return proportions;
    }

    public int getProportionsType() {
        return proportionsType;
    }

    public double getCommissionMoney() {
        return commissionMoney;
    }

    public int getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSettlementTime() {
        return settlementTime;
    }
}
