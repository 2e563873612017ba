/*
 * Detail record for one points-exchange item, holding image path, name, points price, money price,
 * stock, description, banner list and reward and promoter settings. It implements Serializable, so
 * an instance can go through Java serialization as long as every field value can. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and changing the
 * fields changes it. All accessors store and return values with no checks.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 文件描述：积分商品详情实体类
 */
public class PointExchangeDetail implements Serializable{

    /**
     * id : b8d60b53eb9b4e038ada8c44afac470d
     * goodsImg : uploads/point/goods20172/2fc594fd1bea4f4fb5f3d390bfa16ec5.jpg
     * goodsName : 音响
     * goodsIntegral : 100
     * goodsMoney : 999.80
     * goodsStock : 0
     * goodsDesc : 上的是否似的是否似的supkoi内壳与antoinerak松岛干
     *
     * goodsType:1,
     * goodsCost:1
     *
     * goodsMoneyFrom : 自营
     * rewardDays : 0代表直接给,如果值大于0表示多少个工作日给
     * upPromoter : 是否上交8%给邀请你的推广人
     * promoterPrice : 占推广人收益的5%
     */

    private String id;
    private String goodsImg;
    private String goodsName;
    /**
     * goodsIntegral is an int here while PointExchangeThings keeps the same field as a String, so
     * moving a value between the two classes needs a parse or format step.
     */
    private int goodsIntegral;
    /**
     * Money amounts are doubles, so 999.80 from the sample is held as 999.8 in binary floating
     * point and only prints with two decimals when formatted.
     */
    private double goodsMoney;
    private int goodsStock;
    private String goodsDesc;
    /**
     * bannerList has no starting value, so getBannerList returns null until setBannerList runs;
     * the list passed in is stored as is, not copied.
     */
    private List<String> bannerList;
    private String goodsMoneyFrom;
    private int goodsType;
    private double goodsCost;
    /**
     * Any int is accepted here, including negatives; what 0 versus a positive count means is left
     * to the code that reads it.
     */
    private int rewardDays;
    private int upPromoter;
    private double promoterPrice;
    private double businessPrice;
    private int paymentType;  //品牌专享类别  1 .风雨宝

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

    public int getGoodsIntegral() {
        return goodsIntegral;
    }

    public void setGoodsIntegral(int goodsIntegral) {
        this.goodsIntegral = goodsIntegral;
    }

    public double getGoodsMoney() {
        return goodsMoney;
    }

    public void setGoodsMoney(double goodsMoney) {
        this.goodsMoney = goodsMoney;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public int getGoodsStock() {
        return goodsStock;
    }

    public void setGoodsStock(int goodsStock) {
        this.goodsStock = goodsStock;
    }

    public List<String> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<String> bannerList) {
        this.bannerList = bannerList;
    }


    public String getGoodsMoneyFrom() {
        return goodsMoneyFrom;
    }

    public void setGoodsMoneyFrom(String goodsMoneyFrom) {
        this.goodsMoneyFrom = goodsMoneyFrom;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    public double getGoodsCost() {
        return goodsCost;
    }

    public void setGoodsCost(double goodsCost) {
        this.goodsCost = goodsCost;
    }

    public int getRewardDays() {
        return rewardDays;
    }

    public void setRewardDays(int rewardDays) {
        this.rewardDays = rewardDays;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public void setGoodsImg(String goodsImg) {
        this.goodsImg = goodsImg;
    }

    public int getUpPromoter() {
        return upPromoter;
    }

    public void setUpPromoter(int upPromoter) {
        this.upPromoter = upPromoter;
    }

    public double getPromoterPrice() {
        return promoterPrice;
    }

    public void setPromoterPrice(double promoterPrice) {
        this.promoterPrice = promoterPrice;
    }

    public double getBusinessPrice() {
        return businessPrice;
    }

    public void setBusinessPrice(double businessPrice) {
        this.businessPrice = businessPrice;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }
}
