/*
 * Read-only order linked to an invoice: goods name and image, the amount as a double, and creation
 * time.
 */
package com.renvovik.hui313.entity;

public class InvoiceHistoryRelateOrder {

    private String goodsName;
    private String goodsImg;
    private double goodsMoney;
    private String createTime;

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public double getGoodsMoney() {
        return goodsMoney;
    }

    public String getCreateTime() {
        return createTime;
    }
}
