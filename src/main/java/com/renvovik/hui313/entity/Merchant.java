/*
 * Read-only merchant row: account number, nickname, phone, an int state and creation time. state
 * reads 0 when unset.
 */
package com.renvovik.hui313.entity;

public class Merchant {

    private String accountNo;
    private String nickName;
    private String phone;
    private int state;
    private String createTime;

    public String getAccountNo() {
        return accountNo;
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

    public String getCreateTime() {
        return createTime;
    }
}
