/*
 * Order that can be picked for an invoice. Its data fields are read-only, and choosed, which has a
 * setter, holds the pick state.
 */
package com.renvovik.hui313.entity;

public class InvoiceOrder {

    private String id;
    private String goodsName;
    private String goodsImg;
    private double orderMoney;
    private String createTime;
    /**
     * Starts false, so no order is chosen until setChoosed(true) is called.
     */
    private boolean choosed;

    public String getId() {
        return id;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsImg() {
        return goodsImg;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
