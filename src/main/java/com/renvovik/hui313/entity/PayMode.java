/*
 * Read-only payment option: an int payType and a name.
 */
package com.renvovik.hui313.entity;

public class PayMode {

    private int payType;
    private String name;

    public int getPayType() {
        return payType;
    }

    public String getName() {
        return name;
    }
}
