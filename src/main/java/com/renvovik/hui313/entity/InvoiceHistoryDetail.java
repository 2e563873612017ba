/*
 * Read-only detail of one invoice: type, style, title, tallageNo, amount, order count, consignee
 * name, phone, email and address, and creation time.
 */
package com.renvovik.hui313.entity;

public class InvoiceHistoryDetail {

    private int invoiceType;
    /**
     * A String here, unlike the int invoiceStyle in InvoiceHistory, so the two cannot be compared
     * without conversion.
     */
    private String invoiceStyle;
    private String invoiceTitle;
    private String tallageNo;
    /**
     * A double, so adding several amounts can show binary rounding error unless it is formatted
     * for display.
     */
    private double invoiceMoney;
    private int orderNum;
    private String consigneeName;
    private String consigneePhone;
    private String consigneeEmail;
    private String consigneeAddress;
    private String createTime;

    public int getInvoiceType() {
        return invoiceType;
    }

    public String getInvoiceStyle() {
        return invoiceStyle;
    }

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public String getTallageNo() {
        return tallageNo;
    }

    public double getInvoiceMoney() {
        return invoiceMoney;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public String getConsigneeEmail() {
        return consigneeEmail;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public String getCreateTime() {
        return createTime;
    }
}
