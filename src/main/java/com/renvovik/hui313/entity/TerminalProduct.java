/*
 * Describes one terminal product offer: id, name, detail text, image path, deposit, two count
 * limits and two scope descriptions. It is Serializable with no declared serialVersionUID, so the
 * JVM computes one from the class shape, and adding or removing fields changes it.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

/**
 * 文件描述：机具产品信息实体类
 */
public class TerminalProduct implements Serializable{

    /**
     * id : 8334afeab6be431bbe5f7ab84c5b17df
     * bizName : 假想机具
     * bizDetail : 假想机具假象机具假想机具假想机具假想机具假想机具假想机具假想机具假想机具假想机具假想机具假想机具假想机具
     * imgs : uploads/terminalBiz/part22/7af1146886d644a09b91931968b0699a.jpg
     * spreaderDeposit : 999
     */

    private String id;
    private String bizName;
    private String bizDetail;
    /**
     * imgs is a single String; the sample holds one relative upload path, and nothing here splits
     * it into several.
     */
    private String imgs;
    /**
     * spreaderDeposit is a double, so the sample 999 is held as 999.0.
     */
    private double spreaderDeposit;
    /**
     * applyCount and restrictCount are independent ints; nothing keeps them non-negative or checks
     * one against the other.
     */
    private int applyCount;  //可申请机具数量
    private int restrictCount;  //禁止申请机具数量
    private String bussineDesc; //普通合伙人业务范围
    private String spreaderBussineDesc; //推广人一代合伙人业务范围

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getBizDetail() {
        return bizDetail;
    }

    public void setBizDetail(String bizDetail) {
        this.bizDetail = bizDetail;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public double getSpreaderDeposit() {
        return spreaderDeposit;
    }

    public void setSpreaderDeposit(double spreaderDeposit) {
        this.spreaderDeposit = spreaderDeposit;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public void setApplyCount(int applyCount) {
        this.applyCount = applyCount;
    }

    public int getRestrictCount() {
        return restrictCount;
    }

    public void setRestrictCount(int restrictCount) {
        this.restrictCount = restrictCount;
    }

    public String getBussineDesc() {
        return bussineDesc;
    }

    public void setBussineDesc(String bussineDesc) {
        this.bussineDesc = bussineDesc;
    }

    public String getSpreaderBussineDesc() {
        return spreaderBussineDesc;
    }

    public void setSpreaderBussineDesc(String spreaderBussineDesc) {
        this.spreaderBussineDesc = spreaderBussineDesc;
    }
}
