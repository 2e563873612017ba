/*
 * One terminal row with its number, activation state and time, spreader amount and transfer state,
 * held in plain fields behind unchecked accessors.
 */
package com.renvovik.hui313.entity;

public class Terminal {

  /**
   * activationState : 0
   * terminalNo : 21345670014 activationState: 0, 激活状态
   * activationTime: 2017-05-12", 激活时间
   * "spreaderMoney: 6500.00, 推广人提成金额
   * "transferState:1, 设备是否转让( 1->待转让, 2->已转让当前用户, 3->已转让其他用户")
   */

  private String terminalNo;
  private int activationState;
  private String activationTime;
  /**
   * spreaderMoney is a double, so the sample 6500.00 is held as 6500.0.
   */
  private double spreaderMoney;
  /**
   * transferState reads 0 when never set, a value outside the 1 to 3 codes listed in the comment
   * above, so readers need a case for it.
   */
  private int transferState;

  public String getTerminalNo() {
    return terminalNo;
  }

  public void setTerminalNo(String terminalNo) {
    this.terminalNo = terminalNo;
  }

  public int getTransferState() {
    return transferState;
  }

  public void setTransferState(int transferState) {
    this.transferState = transferState;
  }

  public int getActivationState() {
    return activationState;
  }

  public void setActivationState(int activationState) {
    this.activationState = activationState;
  }

  public String getActivationTime() {
    return activationTime;
  }

  public void setActivationTime(String activationTime) {
    this.activationTime = activationTime;
  }

  public double getSpreaderMoney() {
    return spreaderMoney;
  }

  public void setSpreaderMoney(double spreaderMoney) {
    this.spreaderMoney = spreaderMoney;
  }
}
