/*
 * Read-only terminal application order: product title and image, applied quantity and amount,
 * delivery address, four int status codes, logistics type, carrier name and tracking number, and a
 * creation-time string. Getters only, no constructor or setters.
 */
package com.renvovik.hui313.entity;

public class TerminalApplyOrder {

    private String id;
    private String title;
    private String img;
    private int applyNum;
    private double applyAmount;
    private String address;
    /**
     * state, exeState, payState and payType are separate ints; nothing in this class links one to
     * another, so each must be checked on its own.
     */
    private int state;
    private int exeState;
    private int payState;
    private int payType;
    /**
     * The logistics fields can stay null or zero until the order has logistics data; no default is
     * filled in here.
     */
    private int logisticsType;
    private String logisticsName;
    private String logisticsNo;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public double getApplyAmount() {
        return applyAmount;
    }

    public String getAddress() {
        return address;
    }

    public int getState() {
        return state;
    }

    public int getExeState() {
        return exeState;
    }

    public int getPayState() {
        return payState;
    }

    public int getPayType() {
        return payType;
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

    public String getCreateTime() {
        return createTime;
    }
}
