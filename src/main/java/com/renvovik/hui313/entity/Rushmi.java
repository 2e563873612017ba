/*
 * Two read-only values, an int open flag and a target url; without setters or a constructor they
 * are filled only by direct field writes.
 */
package com.renvovik.hui313.entity;

/**
 * 活动入口开关（抢米大赛与哥伦布共用）
 */
public class Rushmi {

    private int isOpen;
    private String url;

    public int getIsOpen() {
        return isOpen;
    }

    public String getUrl() {
        return url;
    }
}
