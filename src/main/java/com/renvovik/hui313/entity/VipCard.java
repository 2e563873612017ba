/*
 * VIP plan option: id, name, an int duration, price and original price, and a selected flag that
 * is the only mutable field.
 */
package com.renvovik.hui313.entity;

public class VipCard {

    private String id;
    private String vipName;
    private int vipTime;
    private double price;
    private double originalPrice;
    /**
     * Starts false and can only be changed through setChoosed, so the caller is responsible for
     * keeping at most one card selected.
     */
    private boolean choosed;

    public String getId() {
        return id;
    }

    public String getVipName() {
        return vipName;
    }

    public int getVipTime() {
        return vipTime;
    }

    public double getPrice() {
        return price;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }
}
