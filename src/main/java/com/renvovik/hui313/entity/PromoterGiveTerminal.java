/*
 * Holds one business entry for a repeat give: name, business id and a count, all as Strings.
 */
package com.renvovik.hui313.entity;

/**
 * 再次赠送业务实体类
 */
public class PromoterGiveTerminal {
    /**
     * bizName : 假想机具
     * bussineId : 11
     * num : 1
     */

    private String bizName;
    private String bussineId;
    /**
     * num is a String, so the sample count 1 is held as "1" and must be parsed before arithmetic.
     */
    private String num;

    public String getBussineId() {
        return bussineId;
    }

    public void setBussineId(String bussineId) {
        this.bussineId = bussineId;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
