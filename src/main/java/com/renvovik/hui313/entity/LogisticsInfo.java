/*
 * Read-only logistics entry: the context text and ftime, both strings.
 */
package com.renvovik.hui313.entity;

public class LogisticsInfo {

    private String context;
    private String ftime;

    public String getContext() {
        return context;
    }

    public String getFtime() {
        return ftime;
    }
}
