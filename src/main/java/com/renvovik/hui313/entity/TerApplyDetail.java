/*
 * Detail of one terminal application, combining terminal number, activation and transfer status,
 * spreader name and phone, logistics data, applied amount, payment type and deposit-return state.
 * Every time value is kept as a String, so nothing here parses or compares times, and each
 * accessor stores or returns its field unchanged.
 */
package com.renvovik.hui313.entity;

public class TerApplyDetail {

    /**
     * terminalNo : 21345670814
     * activationState : 1
     * activationTime :
     * state : 0
     * transferTime : 2017-05-10 10:45:23
     * logisticsType : 1
     * logisticsName : 顺丰快递
     * logisticsNo : 487896423541
     */

    private int payType;//支付方式：1：全款 2：保证金
    /**
     * The sample above lists only eight keys; payType, spreaderPhone, spreaderName, applyAmount,
     * backState and createTime are extra fields that stay null or 0 when not set. An unset payType
     * reads 0, which is neither of the two codes in its comment.
     */
    private String terminalNo;
    private int activationState;
    /**
     * The sample shows activationTime empty even with activationState 1, so readers need to handle
     * an empty string as well as null.
     */
    private String activationTime;
    private String spreaderPhone;
    private int state;
    private String spreaderName;
    private String transferTime;
    private int logisticsType;
    private String logisticsName;
    private String logisticsNo;
    /**
     * applyAmount is a double, so money values carry binary rounding and need formatting for
     * display.
     */
    private double applyAmount;
    /**
     * An unset backState reads 0, the same as the first code in its comment, so a missing value
     * cannot be told apart from that state.
     */
    private int backState;//返押状态:0待返押.1已返押
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public double getApplyAmount() {
        return applyAmount;
    }

    public void setApplyAmount(double applyAmount) {
        this.applyAmount = applyAmount;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public int getActivationState() {
        return activationState;
    }

    public void setActivationState(int activationState) {
        this.activationState = activationState;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public String getSpreaderPhone() {
        return spreaderPhone;
    }

    public void setSpreaderPhone(String spreaderPhone) {
        this.spreaderPhone = spreaderPhone;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSpreaderName() {
        return spreaderName;
    }

    public void setSpreaderName(String spreaderName) {
        this.spreaderName = spreaderName;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public void setTransferTime(String transferTime) {
        this.transferTime = transferTime;
    }

    public int getLogisticsType() {
        return logisticsType;
    }

    public void setLogisticsType(int logisticsType) {
        this.logisticsType = logisticsType;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public void setLogisticsName(String logisticsName) {
        this.logisticsName = logisticsName;
    }

    public String getLogisticsNo() {
        return logisticsNo;
    }

    public void setLogisticsNo(String logisticsNo) {
        this.logisticsNo = logisticsNo;
    }

    public int getBackState() {
        return backState;
    }

    public void setBackState(int backState) {
        this.backState = backState;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
