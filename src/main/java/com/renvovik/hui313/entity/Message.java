/*
 * Read-only message with an int type, title, content and creation time; the type's values are not
 * defined here.
 */
package com.renvovik.hui313.entity;

public class Message {

    private int messageType;
    private String title;
    private String content;
    private String createTime;

    public int getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
