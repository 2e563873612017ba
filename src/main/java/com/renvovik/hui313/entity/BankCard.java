/*
 * Serializable bank card entry with an id, bank name, card number and URL, plus two mutable flags.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class BankCard implements Serializable {

    private String id;
    private String bankName;
    private String cardNo;
    private String url;
    /**
     * Starts true, so a card can be chosen until setCanChoose(false) is called.
     */
    private boolean canChoose = true;
    /**
     * Has a setter but no getter in this class.
     */
    private boolean onUnbind;

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getUrl() {
        return url;
    }

    public boolean isCanChoose() {
        return canChoose;
    }

    public void setCanChoose(boolean canChoose) {
        this.canChoose = canChoose;
    }

    public void setOnUnbind(boolean onUnbind) {
        this.onUnbind = onUnbind;
    }
}
