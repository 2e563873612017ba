/*
 * Mutable result holder written entirely through setters: a success flag, an int code, the payload
 * kept as raw text and an error message.
 */
package com.renvovik.hui313.entity;

/**
 * 接口通用返回结果，由 parseResult 从 {code, msg, obj} 构建
 */
public class ResultInfo {

    /**
     * Defaults to false, so a result whose flag is never set reads as not OK.
     */
    private boolean ok;
    private int code;
    private String data;
    private String errorMsg;

    public boolean isOK() {
        return ok;
    }

    public void setOK(boolean ok) {
        this.ok = ok;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
