/*
 * List-level record for one points-exchange item, using a subset of PointExchangeDetail's fields
 * without stock, description, banners, type or cost, among others. Unlike PointExchangeDetail it
 * is not Serializable, and every accessor is a direct field read or write.
 */
package com.renvovik.hui313.entity;

/**
 * 文件描述：积分兑换物品
 */
public class PointExchangeThings {

    /**
     * id : 83a83be108154bca99cba496b433b302
     * goodsName : 老干妈
     * goodsIntegral : 20
     * goodsImg : uploads/point/goods20172/2f95cbace753469b8a945b60232f5dac.jpg
     * goodsMoney : 12.30        商品价格
     * rewardDays : 0          表示几个工作日给奖励
     * paymentType : 1         品牌专享类别  1 .风雨宝
     * businessPrice : 12.02   商家结算额
     * promoterPrice : 1       占推广人的5%
     * upPromoter : 0           是否上涨8%给上级
     */

    private String id;
    private String goodsName;
    /**
     * goodsIntegral is a String here, so the sample value 20 is held as "20", and any arithmetic
     * needs Integer.parseInt, which throws NumberFormatException for null or non-numeric text.
     */
    private String goodsIntegral ;
    private String goodsImg;
    /**
     * goodsMoney, businessPrice and promoterPrice are doubles, so the sample 12.30 is held as 12.3
     * and amounts need formatting when shown.
     */
    private double goodsMoney;
    private int rewardDays;
    private int paymentType;
    private double businessPrice;
    private double promoterPrice;
    /**
     * upPromoter is an int flag with no range check; any value passes through.
     */
    private int upPromoter;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsIntegral() {
        return goodsIntegral;
    }

    public void setGoodsIntegral(String goodsIntegral) {
        this.goodsIntegral = goodsIntegral;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public double getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(double goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public int getRewardDays() {
        return rewardDays;
    }

    public void setRewardDays(int rewardDays) {
        this.rewardDays = rewardDays;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public double getBusinessPrice() {
        return businessPrice;
    }

    public void setBusinessPrice(double businessPrice) {
        this.businessPrice = businessPrice;
    }

    public double getPromoterPrice() {
        return promoterPrice;
    }

    public void setPromoterPrice(double promoterPrice) {
        this.promoterPrice = promoterPrice;
    }

    public int getUpPromoter() {
        return upPromoter;
    }

    public void setUpPromoter(int upPromoter) {
        this.upPromoter = upPromoter;
    }
}
