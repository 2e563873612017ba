/*
 * Read-only pair of a bank name and a URL, with getters only.
 */
package com.renvovik.hui313.entity;

public class BankSupport {

    private String bankName;
    private String url;

    public String getBankName() {
        return bankName;
    }

    public String getUrl() {
        return url;
    }
}
