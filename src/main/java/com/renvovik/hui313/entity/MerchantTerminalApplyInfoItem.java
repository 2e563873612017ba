/*
 * Plain bean for one row of the list held by MerchantTerminalApplyInfo. It repeats that class's
 * name, type, id, state and description fields and adds per-terminal activation, monthly and total
 * figures, each behind a direct read or write with no validation.
 */
package com.renvovik.hui313.entity;

public class MerchantTerminalApplyInfoItem {

  /**
   * String fields start as null and numeric ones as 0, so an item built without setters reports
   * activityState 0, which the comment below reads as not activated.
   */
  private String id; //申请订单id
  private String bizName;
  private String desc;
  private String bizType;
  private String bussineId;
  private int state;
  private String bussineDesc;
  private String spreaderBussineDesc;

  private int activityState;//激活状态 1：已激活，0：未激活
  /**
   * Monthly and total amounts are separate doubles; nothing here derives a total from monthly
   * values or keeps monthTransaction at or below totalTransaction.
   */
  private double monthTransaction;//月交易额
  /**
   * monthCommission and totalCommission pair with the transaction fields the same way, again with
   * no computed link.
   */
  private double monthCommission;
  /**
   * terminalNo is kept as a String, so leading zeros and long serials are preserved exactly as
   * written.
   */
  private String terminalNo; //设备串号
  private double totalTransaction;
  private double totalCommission;

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public String getTerminalNo() {
    return terminalNo;
  }

  public void setTerminalNo(String terminalNo) {
    this.terminalNo = terminalNo;
  }

  public double getMonthTransaction() {
    return monthTransaction;
  }

  public void setMonthTransaction(double monthTransaction) {
    this.monthTransaction = monthTransaction;
  }

  public double getMonthCommission() {
    return monthCommission;
  }

  public void setMonthCommission(double monthCommission) {
    this.monthCommission = monthCommission;
  }

  public double getTotalTransaction() {
    return totalTransaction;
  }

  public void setTotalTransaction(double totalTransaction) {
    this.totalTransaction = totalTransaction;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public double getTotalCommission() {
    return totalCommission;
  }

  public void setTotalCommission(double totalCommission) {
    this.totalCommission = totalCommission;
  }

  public int getActivityState() {
    return activityState;
  }

  public void setActivityState(int activityState) {
    this.activityState = activityState;
  }

  public String getBizName() {
    return bizName;
  }

  public void setBizName(String bizName) {
    this.bizName = bizName;
  }

  public String getBussineId() {
    return bussineId;
  }

  public void setBussineId(String bussineId) {
    this.bussineId = bussineId;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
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

  public String getBizType() {
    return bizType;
  }

  public void setBizType(String bizType) {
    this.bizType = bizType;
  }
}
