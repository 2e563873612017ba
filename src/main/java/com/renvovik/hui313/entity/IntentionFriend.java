/*
 * Read-only friend entry: a nickname, a photo, and two time strings, dayTime and hmTime.
 */
package com.renvovik.hui313.entity;

public class IntentionFriend {

    private String nickName;
    private String photo;
    private String dayTime;
    private String hmTime;

    public String getNickName() {
        return nickName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getDayTime() {
        return dayTime;
    }

    public String getHmTime() {
        return hmTime;
    }
}
