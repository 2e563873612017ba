/*
 * Read-only row for a merchant in the terminal delivery list: id, nickname, phone, an int state
 * and three time strings for creation, transfer and logistics, all filled only by direct field
 * writes.
 */
package com.renvovik.hui313.entity;

public class TerminalDeliverMerchant {

    private String id;
    private String nickName;
    private String phone;
    private int state;
    private String createTime;
    private String transferTime;
    private String logisticsTime;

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

    public String getCreateTime() {
        return createTime;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public String getLogisticsTime() {
        return logisticsTime;
    }
}
