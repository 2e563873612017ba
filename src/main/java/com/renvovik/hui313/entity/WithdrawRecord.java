/*
 * Read-only withdrawal record: ids and order number, transaction type, balance type name,
 * withdrawn amount, fee figures, the card used with its bank, a url, an int state, a remark and
 * creation and update time strings.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

/**
 * Serializable so a record can be handed to another screen as an Intent or Bundle extra; its
 * fields are Strings, ints and doubles only.
 */
public class WithdrawRecord implements Serializable {

    private String id;
    private String orderNo;
    private int transacType;
    private String balanceTypeName;
    private double presentMoney;
    /**
     * fee, feeRatio and feeMoney are separate stored values; none is computed from the others
     * here, so showing one does not check it against presentMoney.
     */
    private double fee;
    private double feeRatio;
    private double feeMoney;
    private String cardId;
    private String cardNo;
    private String bankName;
    private String url;
    private int state;
    private String remark;
    private String createTime;
    private String updateTime;

    public String getId() {
        return id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getTransacType() {
        return transacType;
    }

    public String getBalanceTypeName() {
        return balanceTypeName;
    }

    public double getPresentMoney() {
        return presentMoney;
    }

    public double getFee() {
        return fee;
    }

    public double getFeeRatio() {
        return feeRatio;
    }

    public double getFeeMoney() {
        return feeMoney;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getBankName() {
        return bankName;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
