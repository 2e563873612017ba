/*
 * Read-only invite record: nickname, phone, and creation and trade times as strings.
 */
package com.renvovik.hui313.entity;

public class InviteRecord {

    private String nickName;
    private String phone;
    private String createTime;
    private String tradeTime;

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTradeTime() {
        return tradeTime;
    }
}
