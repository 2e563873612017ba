/*
 * Read-only detail of one exchange order. It repeats the PointExchangeRecord fields except id,
 * which becomes orderNo. It adds an int order state, the consignee's name, phone and address, and
 * logistics type, name and number. Every int reads 0 and every String null when nothing assigned
 * it.
 */
package com.renvovik.hui313.entity;

public class PointExchangeRecordDetail {

    private String orderNo;
    private String goodsName;
    private String goodsImg;
    private int goodsType;
    private int paymentType;
    private int orderIntegral;
    private double orderMoney;
    /**
     * An int code defined outside this class; it reads 0 when unset.
     */
    private int orderState;
    private String consigneeName;
    private String consigneePhone;
    private String consigneeAddress;
    /**
     * logisticsName and logisticsNo are plain strings with no link to logisticsType in this class.
     */
    private int logisticsType;
    private String logisticsName;
    private String logisticsNo;
    private String createTime;

    public String getOrderNo() {
        return orderNo;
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

    public int getOrderState() {
        return orderState;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public int getLogisticsType() {
        return logisticsType;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public String getCreateTime() {
        return createTime;
    }
}
