package com.renvovik.hui313.entity;

/**
 * Holds one Gelunbu and one Rushmi; each stays null until its setter is called.
 */
public class GelunbuAndRushMi {

  private Gelunbu gelunbu;
  private Rushmi rushmi;

  public void setRushmi(Rushmi rushmi) {
    this.rushmi = rushmi;
  }

  public Rushmi getRushmi() {
    return rushmi;
  }

  public void setGelunbu(Gelunbu gelunbu) {
    this.gelunbu = gelunbu;
  }

  public Gelunbu getGelunbu() {
    return gelunbu;
  }
}
