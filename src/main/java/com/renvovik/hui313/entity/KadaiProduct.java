/*
 * Serializable product entry with an id, product and bank names, picture, introduction,
 * proportions value and type, and a URL. As in the order classes, proportions is a double paired
 * with an int type that this class does not interpret.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class KadaiProduct implements Serializable {

    private String id;
    private String productName;
    private String bankName;
    private String picture;
    private String introduce;
    private double proportions;
    private int proportionsType;
    private String url;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getPicture() {
        return picture;
    }

    public String getIntroduce() {
        return introduce;
    }

    public double getProportions() {
        return proportions;
    }

    public int getProportionsType() {
        return proportionsType;
    }

    public String getUrl() {
        return url;
    }
}
