/*
 * Read-only terminal summary: terminal number, owner names and phone, spreader and refund money as
 * doubles, activation and transfer states each with its own time string, and a creation time.
 */
package com.renvovik.hui313.entity;

public class TerminalDetail {

    private String terminalNo;
    private String realName;
    private String nickName;
    private String phone;
    private double spreaderMoney;
    private double refundMoney;
    /**
     * Activation and transfer each pair an int state with a time string; the two pairs are
     * independent fields with no rule between them here.
     */
    private int activationState;
    private String activationTime;
    private int transferState;
    private String transferTime;
    private String createTime;

    public String getTerminalNo() {
        return terminalNo;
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

    public double getSpreaderMoney() {
        return spreaderMoney;
    }

    public double getRefundMoney() {
        return refundMoney;
    }

    public int getActivationState() {
        return activationState;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public int getTransferState() {
        return transferState;
    }

    public String getTransferTime() {
        return transferTime;
    }

    public String getCreateTime() {
        return createTime;
    }
}
