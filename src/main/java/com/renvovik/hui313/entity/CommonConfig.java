/*
 * Plain bean holding one int and four String settings, each read and written only through its own
 * getter and setter, with no checks on the values.
 */
package com.renvovik.hui313.entity;

public class CommonConfig {
    private int real;

    /**
     * The four String fields start as empty strings rather than null, so a getter called before
     * its setter returns ""; a setter given null still stores null.
     */
    private String wincard ="";//兑换卡密

    private String windk="";//卡密提示信息
    private String spreadcard="";
    private String spreaddk="";

    public int getReal() {
        return real;
    }

    public void setReal(int real) {
        this.real = real;
    }

    public String getWincard() {
        return wincard;
    }

    public void setWincard(String wincard) {
        this.wincard = wincard;
    }

    public String getWindk() {
        return windk;
    }

    public void setWindk(String windk) {
        this.windk = windk;
    }

    public String getSpreadcard() {
        return spreadcard;
    }

    public void setSpreadcard(String spreadcard) {
        this.spreadcard = spreadcard;
    }

    public String getSpreaddk() {
        return spreaddk;
    }

    public void setSpreaddk(String spreaddk) {
        this.spreaddk = spreaddk;
    }
}
