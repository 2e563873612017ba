/*
 * Read-only merchant row for terminal transfers: id, nickname, phone, an int state, an applied
 * quantity and creation and update time strings.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

/**
 * Serializable, so an instance can go into an Intent or Bundle as a Serializable extra; all its
 * fields are Strings or ints, which serialize as they are.
 */
public class TerminalTransferMerchant implements Serializable {

    private String id;
    private String nickName;
    private String phone;
    private int state;
    private int applyNum;
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public int getState() {
        return state;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
