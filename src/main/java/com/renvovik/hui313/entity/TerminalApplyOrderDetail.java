/*
 * One terminal line of an application order: number, state, activation state and time, and a
 * deposit amount, each stored and returned unchanged.
 */
package com.renvovik.hui313.entity;

public class TerminalApplyOrderDetail {

  private String terminalNo;
  private int state;
  private int activationState;
  private String activationTime;
  /**
   * deposit is a double that starts at 0.0, so an order with no value set reads as a zero amount
   * rather than as missing.
   */
  private double deposit;  //返押金额

  public String getTerminalNo() {
    return terminalNo;
  }

  public void setTerminalNo(String terminalNo) {
    this.terminalNo = terminalNo;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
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

  public double getDeposit() {
    return deposit;
  }

  public void setDeposit(double deposit) {
    this.deposit = deposit;
  }
}
