package com.renvovik.hui313.entity;

/**
 * Holds the Gelunbu and Rushmi entries (both of type Rushmi); each stays null until its setter is called.
 */
public class GelunbuAndRushMi {

  private Rushmi gelunbu;
  private Rushmi rushmi;

  public void setRushmi(Rushmi rushmi) {
    this.rushmi = rushmi;
  }

  public Rushmi getRushmi() {
    return rushmi;
  }

  public void setGelunbu(Rushmi gelunbu) {
    this.gelunbu = gelunbu;
  }

  public Rushmi getGelunbu() {
    return gelunbu;
  }
}
