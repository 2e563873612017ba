/*
 * Holds a user's VIP status: nickname, expiry time as a String, a state code, and a list of
 * VipRate entries naming providers with their icons. The setter stores the given list reference as
 * is, and data stays null until set, so callers should check it before iterating.
 */
package com.renvovik.hui313.entity;

import java.util.List;

/**
 * vip信息
 */

public class VipInfo {
    private String nickName;
    private String vipExpirationTime;
    private int vipState;
    private List<VipRate> data;


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getVipExpirationTime() {
        return vipExpirationTime;
    }

    public void setVipExpirationTime(String vipExpirationTime) {
        this.vipExpirationTime = vipExpirationTime;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public List<VipRate> getData() {
        return data;
    }

    public void setData(List<VipRate> data) {
        this.data = data;
    }
}
