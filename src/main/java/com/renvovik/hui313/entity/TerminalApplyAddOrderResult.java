/*
 * Read-only result of adding a terminal application order: an order number string and a money
 * amount held as a double.
 */
package com.renvovik.hui313.entity;

public class TerminalApplyAddOrderResult {

    private String orderNo;
    private double money;

    public String getOrderNo() {
        return orderNo;
    }

    public double getMoney() {
        return money;
    }
}
