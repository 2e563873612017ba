/*
 * Immutable triple of hour, minute and second strings produced by DateUtils.getTimeDiff; hours are
 * not capped, so 100 hours gives "100" rather than two digits.
 */
package com.renvovik.hui313.entity;

/**
 * 时间差，各部分为两位补零的字符串（如 "03"）
 */
public class TimeDiff {

    private String hour;
    private String min;
    private String sec;

    public TimeDiff(String hour, String min, String sec) {
        this.hour = hour;
        this.min = min;
        this.sec = sec;
    }

    public String getHour() {
        return hour;
    }

    public String getMin() {
        return min;
    }

    public String getSec() {
        return sec;
    }
}
