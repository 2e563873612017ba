/*
 * Read-only points-detail entry with text, a points amount, a members-day number and a
 * creation-time string; there are no setters or constructor, so only direct writes to the private
 * fields can fill it.
 */
package com.renvovik.hui313.entity;

public class PointTerm {

    private String content;
    private int integral;
    private int membersDay;
    private String createTime;

    public String getContent() {
        return content;
    }

    public int getIntegral() {
        return integral;
    }

    public int getMembersDay() {
        return membersDay;
    }

    public String getCreateTime() {
        return createTime;
    }
}
