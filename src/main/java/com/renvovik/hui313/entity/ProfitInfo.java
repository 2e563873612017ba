/*
 * Groups a today commission total with three ProfitInfoItem parts: account, spreader and other.
 * Nothing here sums the parts into todayCommission, so the total and the parts are set
 * independently.
 */
package com.renvovik.hui313.entity;

public class ProfitInfo {

  private double todayCommission;
  /**
   * The three item fields start null and are stored by reference, not copied.
   */
  private ProfitInfoItem account;
  private ProfitInfoItem spreader;
  private ProfitInfoItem other;

  public double getTodayCommission() {
    return todayCommission;
  }

  public void setTodayCommission(double todayCommission) {
    this.todayCommission = todayCommission;
  }

  public ProfitInfoItem getAccount() {
    return account;
  }

  public void setAccount(ProfitInfoItem account) {
    this.account = account;
  }

  public ProfitInfoItem getSpreader() {
    return spreader;
  }

  public void setSpreader(ProfitInfoItem spreader) {
    this.spreader = spreader;
  }

  public ProfitInfoItem getOther() {
    return other;
  }

  public void setOther(ProfitInfoItem other) {
    this.other = other;
  }
}
