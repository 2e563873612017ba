/*
 * Read-only exchange record row: id, goods name and image, goods and payment types, a points
 * amount, a money amount and creation time.
 */
package com.renvovik.hui313.entity;

public class PointExchangeRecord {

    private String id;
    private String goodsName;
    private String goodsImg;
    private int goodsType;
    private int paymentType;
    /**
     * orderIntegral is an int and orderMoney a double, so one record can carry both a points cost
     * and a money cost.
     */
    private int orderIntegral;
    private double orderMoney;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public int getOrderIntegral() {
        return orderIntegral;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public String getCreateTime() {
        return createTime;
    }
}
