/*
 * Read-only extended user profile: account type, username, nick and real names, phone, photo,
 * WeChat number, ID card number with front and back images, a province, city and area each stored
 * as an id-and-name pair, and a street address.
 */
package com.renvovik.hui313.entity;

public class UserExt {

    private int accountType;
    private String username;
    private String nickName;
    private String realName;
    private String phone;
    private String photo;
    private String weixinNo;
    /**
     * The ID card number and both image references are separate fields; nothing here checks that
     * they are present together.
     */
    private String idcardNo;
    private String idcardImgFront;
    private String idcardImgBack;
    /**
     * Each region level keeps its id and display name side by side, so showing a name needs no
     * lookup, but nothing keeps the two in step if only one is filled; the provence spelling is
     * part of the field name.
     */
    private String provenceId;
    private String provenceName;
    private String cityId;
    private String cityName;
    private String areaId;
    private String areaName;
    private String address;

    public int getAccountType() {
        return accountType;
    }

    public String getUsername() {
        return username;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getWeixinNo() {
        return weixinNo;
    }

    public String getIdcardNo() {
        return idcardNo;
    }

    public String getIdcardImgFront() {
        return idcardImgFront;
    }

    public String getIdcardImgBack() {
        return idcardImgBack;
    }

    public String getProvenceId() {
        return provenceId;
    }

    public String getProvenceName() {
        return provenceName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getAddress() {
        return address;
    }
}
