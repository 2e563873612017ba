/*
 * Read-only order row with an id, product name, real name, a proportions value with its int type,
 * and a creation time.
 */
package com.renvovik.hui313.entity;

public class KadaiOrder {

    private String orderId;
    private String productName;
    private String realName;
    /**
     * How proportions is read depends on proportionsType; this class interprets neither.
     */
    private double proportions;
    private int proportionsType;
    private String createTime;

    public String getOrderId() {
        return orderId;
    }

    public String getProductName() {
        return productName;
    }

    public String getRealName() {
        return realName;
    }

    public double getProportions() {
        return proportions;
    }

    public int getProportionsType() {
        return proportionsType;
    }

    public String getCreateTime() {
        return createTime;
    }
}
