/*
 * Read-only headline holding its content and creation time, both as strings.
 */
package com.renvovik.hui313.entity;

public class Headline {

    private String content;
    private String createTime;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
