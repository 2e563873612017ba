/*
 * Read-only invoice history row. Its invoiceStyle is an int, while InvoiceHistoryDetail keeps
 * invoiceStyle as a String.
 */
package com.renvovik.hui313.entity;

public class InvoiceHistory {

    private String id;
    private int invoiceStyle;
    private double invoiceMoney;
    private String createTime;

    public String getId() {
        return id;
    }

    public int getInvoiceStyle() {
        return invoiceStyle;
    }

    public double getInvoiceMoney() {
        return invoiceMoney;
    }

    public String getCreateTime() {
        return createTime;
    }
}
