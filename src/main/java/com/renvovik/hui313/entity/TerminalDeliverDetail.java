/*
 * Read-only delivery record for one terminal: terminal and account numbers, recipient names, phone
 * and address, an int state, logistics type with carrier name and tracking number, and three
 * separate time strings for logistics, transfer and creation.
 */
package com.renvovik.hui313.entity;

public class TerminalDeliverDetail {

    private String terminalNo;
    private String accountNo;
    private String realName;
    private String nickName;
    private String phone;
    private String address;
    private int state;
    private int logisticsType;
    private String logisticsName;
    private String logisticsNo;
    /**
     * Each of the three times is an independent string; none is derived from another here, and any
     * may be null when that step has no value.
     */
    private String logisticsTime;
    private String transferTime;
    private String createTime;

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getRealName() {
        return realName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    public int getLogisticsType() {
        return logisticsType;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public String getLogisticsTime() {
        return logisticsTime;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
