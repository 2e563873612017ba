/*
 * Read-only entry for one friend who helped: a nickname and a creation-time string.
 */
package com.renvovik.hui313.entity;

public class VipHelpFriend {

    private String nickName;
    private String createTime;

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }
}
