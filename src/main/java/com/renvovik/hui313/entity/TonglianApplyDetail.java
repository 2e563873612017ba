/*
 * Data holder for one application record's detail: amount, terminal number, activation, spreader,
 * transfer and logistics info. Times are kept as Strings, not parsed dates. States and the
 * logistics type are bare ints whose codes are not defined here, so callers must interpret them.
 * Every accessor is a plain getter or setter with no checks; unset strings are null and unset
 * numbers zero.
 */
package com.renvovik.hui313.entity;

/**
 * 通联报名账户详情
 */

public class TonglianApplyDetail {
    private String createTime; // 创建时间
    /**
     * The amount is held as a double, so values such as 0.1 are not exact; format it before
     * display.
     */
    private double applyAmount;
    private String terminalNo;
    /**
     * Defaults to 0 when never set, so an unset record reads the same as one whose code is 0.
     */
    private int activationState;
    private String activationTime;
    private String spreaderPhone;
    /**
     * Kept apart from activationState; it is a plain int code whose meaning is not fixed in this
     * class.
     */
    private int state;
    private String spreaderName;
    /**
     * The time string is stored as received, and no format is enforced.
     */
    private String transferTime;
    private int logisticsType; // 配送机具方式
    private String logisticsName;  // 物流名称
    private String logisticsNo;  // 物流单号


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
}
