/*
 * Groups eleven HomePicItem slots, each a separate field with its own getter and setter, so
 * callers fill and read each slot independently. No field is initialised, so every getter returns
 * null until its setter runs, and nothing checks or copies the value passed in.
 */
package com.renvovik.hui313.entity;

public class HomePic {

    /**
     * 首页收大宝tab
     */
    private HomePicItem homeSdb;
    /**
     * 首页推广人tab
     */
    private HomePicItem homeSpreader;
    /**
     * 首页邀请好友tab
     */
    private HomePicItem homeInvite;

    /**
     * 首页商户十元入账tab
     */
    private HomePicItem homeSuperCode;

    /**
     * 首页贷款tab
     */
    private HomePicItem homeLoan;

    /**
     * 首页VIP
     */
    private HomePicItem homeVip;
    /**
     * 首页扩展图片
     */
    private HomePicItem homeFriend;
    /**
     * 首页 极速贷
     */
    private HomePicItem homeNewLoan;
    /**
     * 首页收款宝
     */
    private HomePicItem payBiz;
    /**
     * 首页任务区
     */
    private HomePicItem taskBiz;
    /**
     * 首页申请区
     */
    private HomePicItem applyIndex;

    /**
     * Returns null until setHomeSdb runs; code reading any slot of this class needs a null check
     * before using the item.
     */
    public HomePicItem getHomeSdb() {
        return homeSdb;
    }

    public void setHomeSdb(HomePicItem homeSdb) {
        this.homeSdb = homeSdb;
    }

    public HomePicItem getHomeSpreader() {
        return homeSpreader;
    }

    public void setHomeSpreader(HomePicItem homeSpreader) {
        this.homeSpreader = homeSpreader;
    }

    public HomePicItem getHomeInvite() {
        return homeInvite;
    }

    public void setHomeInvite(HomePicItem homeInvite) {
        this.homeInvite = homeInvite;
    }

    public HomePicItem getHomeSuperCode() {
        return homeSuperCode;
    }

    public void setHomeSuperCode(HomePicItem homeSuperCode) {
        this.homeSuperCode = homeSuperCode;
    }

    public HomePicItem getHomeLoan() {
        return homeLoan;
    }

    public void setHomeLoan(HomePicItem homeLoan) {
        this.homeLoan = homeLoan;
    }

    public HomePicItem getHomeVip() {
        return homeVip;
    }

    public void setHomeVip(HomePicItem homeVip) {
        this.homeVip = homeVip;
    }

    public HomePicItem getHomeFriend() {
        return homeFriend;
    }

    public void setHomeFriend(HomePicItem homeFriend) {
        this.homeFriend = homeFriend;
    }

    public HomePicItem getHomeNewLoan() {
        return homeNewLoan;
    }

    public void setHomeNewLoan(HomePicItem homeNewLoan) {
        this.homeNewLoan = homeNewLoan;
    }

    /**
     * payBiz, taskBiz and applyIndex do not follow the home-prefixed naming of the other eight
     * slots, so their accessors are getPayBiz, getTaskBiz and getApplyIndex.
     */
    public HomePicItem getPayBiz() {
        return payBiz;
    }

    public void setPayBiz(HomePicItem payBiz) {
        this.payBiz = payBiz;
    }

    public HomePicItem getTaskBiz() {
        return taskBiz;
    }

    public void setTaskBiz(HomePicItem taskBiz) {
        this.taskBiz = taskBiz;
    }

    public HomePicItem getApplyIndex() {
        return applyIndex;
    }

    /**
     * Stores the reference as given; no copy is made, so later changes the caller makes to that
     * HomePicItem show through getApplyIndex.
     */
    public void setApplyIndex(HomePicItem applyIndex) {
        this.applyIndex = applyIndex;
    }
}
