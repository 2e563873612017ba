/*
 * Serializable holder of a background image string plus width, height and size as doubles, each
 * reading 0.0 when nothing assigned it.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class InviteCodeQr implements Serializable {

    private String bgImg;
    private double width;
    private double height;
    private double size;

    public String getBgImg() {
        return bgImg;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getSize() {
        return size;
    }
}
