/*
 * Plain bean for one merchant product row: a terminal number, a running transaction total, an open
 * flag and a name, all set and read through unchecked accessors.
 */
package com.renvovik.hui313.entity;

/**
 * 文件描述：商家业务明细-商家产品
 */
public class MerchantDetailProduct {
    /**
     * terminalNo : 21345670914
     * totalTransaction : 0.00
     * isOpen : 0
     * bizName : 信天游
     */

    private String terminalNo;
    /**
     * Held as a double, so a total such as 0.00 from the sample above is stored as 0.0 and is
     * subject to binary rounding.
     */
    private double totalTransaction;
    private int isOpen;
    private String bizName;

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public double getTotalTransaction() {
        return totalTransaction;
    }

    public void setTotalTransaction(double totalTransaction) {
        this.totalTransaction = totalTransaction;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }
}
