/*
 * Holds one provider's name and icon and serves as the element type of VipInfo's data list; both
 * fields are null until set.
 */
package com.renvovik.hui313.entity;

/**
 * vip服务商信息
 */

public class VipRate {
    private String bizName;
    private String icon;

    public String getBizName() {
        return bizName;
    }

    public void setBizName(String bizName) {
        this.bizName = bizName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
