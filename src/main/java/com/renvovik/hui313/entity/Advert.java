/*
 * Read-only advert with a title, picture URL, position, admin type, link type and two link
 * strings. Its int codes have no meaning defined here and read 0 when unset.
 */
package com.renvovik.hui313.entity;

public class Advert {

    private String title;
    private String picUrl;
    private int advertPosition;
    private int adminType;
    private int linkType;
    private String link;
    private String redirectUrl;

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getAdvertPosition() {
        return advertPosition;
    }

    public int getAdminType() {
        return adminType;
    }

    public int getLinkType() {
        return linkType;
    }

    public String getLink() {
        return link;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
