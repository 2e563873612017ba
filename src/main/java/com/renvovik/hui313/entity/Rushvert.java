/*
 * Mutable banner-style item: link type, title, picture URL and target URL. Unlike the read-only
 * entities it has setters, so instances can be built in code; linkType can be written but is not
 * readable here.
 */
package com.renvovik.hui313.entity;

public class Rushvert {

    private int linkType;
    private String title;
    private String picUrl;
    private String url;

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
