/*
 * Plain holder for one service provider's terminal counts in an agent's terminal list, plus the
 * provider's id, name and icon. Every field is an int or a String with a plain getter and setter
 * and no checks, so counts start at zero and strings at null until set. No code here ties the
 * counts to each other. For example, totalTerminal is not computed from activateNum and
 * notActivateNum, so callers must set each one.
 */
package com.renvovik.hui313.entity;

/**
 * 代理商终端列表信息
 */
public class TerminalSummaryData {

    // 未发货的数量
    private int noTransferNum;
    // 发货的数量
    private int transferNum;
    // 已入库未分配的数量
    private int waitDeliver;
    /**
     * Counterpart to waitDeliver that only callers set; nothing in this class derives it from
     * other counts.
     */
    private int noWaitDeliver;
    /**
     * Spelled "spreader" while the next count is spelled "speader"; the accessor names copy each
     * spelling, so any name-based mapping must use them as written.
     */
    private int spreaderNotTransfer;
    // 有机具的推广员数量
    private int speaderTransfer;
    // 已激活的设备
    private int activateNum;
    // 未激活的设备
    private int notActivateNum;
    // 终端总数
    private int totalTerminal;
    // 服务商id
    private String bussineId;
    // 服务商名字
    private String bizName;
    // 服务商ICON
    private String img;

    public int getNoTransferNum() {
        return noTransferNum;
    }

    public void setNoTransferNum(int noTransferNum) {
        this.noTransferNum = noTransferNum;
    }

    public int getTransferNum() {
        return transferNum;
    }

    public void setTransferNum(int transferNum) {
        this.transferNum = transferNum;
    }

    public int getWaitDeliver() {
        return waitDeliver;
    }

    public void setWaitDeliver(int waitDeliver) {
        this.waitDeliver = waitDeliver;
    }

    public int getNoWaitDeliver() {
        return noWaitDeliver;
    }

    public void setNoWaitDeliver(int noWaitDeliver) {
        this.noWaitDeliver = noWaitDeliver;
    }

    /**
     * Returns the stored total as it was set, not a sum of the other counts.
     */
    public int getTotalTerminal() {
        return totalTerminal;
    }

    public void setTotalTerminal(int totalTerminal) {
        this.totalTerminal = totalTerminal;
    }

    public int getSpreaderNotTransfer() {
        return spreaderNotTransfer;
    }

    public void setSpreaderNotTransfer(int spreaderNotTransfer) {
        this.spreaderNotTransfer = spreaderNotTransfer;
    }

    public int getSpeaderTransfer() {
        return speaderTransfer;
    }

    public void setSpeaderTransfer(int speaderTransfer) {
        this.speaderTransfer = speaderTransfer;
    }

    public int getActivateNum() {
        return activateNum;
    }

    public void setActivateNum(int activateNum) {
        this.activateNum = activateNum;
    }

    public int getNotActivateNum() {
        return notActivateNum;
    }

    public void setNotActivateNum(int notActivateNum) {
        this.notActivateNum = notActivateNum;
    }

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
