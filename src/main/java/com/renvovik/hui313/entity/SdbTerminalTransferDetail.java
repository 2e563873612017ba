/*
 * Read-only record of one terminal transfer: terminal and account numbers, names, phone, address,
 * an applied money amount, an int state and two time strings.
 */
package com.renvovik.hui313.entity;

public class SdbTerminalTransferDetail {

    private String terminalNo;
    private String accountNo;
    private String realName;
    private String nickName;
    private String phone;
    private String address;
    private double applyAmount;
    private int state;
    /**
     * Times are plain strings, so comparing or sorting them needs parsing first, for example with
     * DateUtils.parseDate, which returns null on text it cannot read.
     */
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

    public double getApplyAmount() {
        return applyAmount;
    }

    public int getState() {
        return state;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
