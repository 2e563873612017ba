/*
 * Read-only contact details for a promoter: real name, nickname, phone, photo reference and a
 * linkman string, with getters only and no way to set them in code.
 */
package com.renvovik.hui313.entity;

public class PromoterInfo {

    private String realName;
    private String nickName;
    private String phone;
    private String photo;
    private String linkman;

    public String getRealName() {
        return realName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLinkman() {
        return linkman;
    }
}
