/*
 * Describes one applyable business with its name, image, descriptions and state codes, and carries
 * a list of MerchantTerminalApplyInfoItem rows under it. All members are plain fields with direct
 * getters and setters; only the list has a non-null starting value.
 */
package com.renvovik.hui313.entity;

import java.util.ArrayList;
import java.util.List;

public class MerchantTerminalApplyInfo {

  private String bizName;
  private String desc;
  private String img;
  private String bussineId;
  /**
   * state and type read 0 when never set.
   */
  private int state;
  private String bussineDesc;
  private String spreaderBussineDesc;
  private int type;
  private int isApplyMore;//是否可继续申请
  private int childIndex;//子业务产品数量

  public String getBizType() {
    return bizType;
  }

  public void setBizType(String bizType) {
    this.bizType = bizType;
  }

  /**
   * bizType is declared after its accessors, which Java allows; it is null until setBizType runs.
   */
  private String bizType; //业务类型

  public String getBizName() {
    return bizName;
  }

  public void setBizName(String bizName) {
    this.bizName = bizName;
  }


  /**
   * Starts as an empty ArrayList, so getList can be iterated with no null check before setList is
   * called; setList stores the caller's list itself, and passing null makes getList return null.
   */
  private List<MerchantTerminalApplyInfoItem> list = new ArrayList<>();

  public List<MerchantTerminalApplyInfoItem> getList() {
    return list;
  }

  public void setList(List<MerchantTerminalApplyInfoItem> list) {
    this.list = list;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public int getChildIndex() {
    return childIndex;
  }

  public void setChildIndex(int childIndex) {
    this.childIndex = childIndex;
  }

  public String getImg() {
    return img;
  }

  public void setImg(String img) {
    this.img = img;
  }

  public String getBussineId() {
    return bussineId;
  }

  public void setBussineId(String bussineId) {
    this.bussineId = bussineId;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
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

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getIsApplyMore() {
    return isApplyMore;
  }

  public void setIsApplyMore(int isApplyMore) {
    this.isApplyMore = isApplyMore;
  }
}
