/*
 * Read-only holder of a single content string.
 */
package com.renvovik.hui313.entity;

public class InviteCodeDoc {

    private String content;

    public String getContent() {
        return content;
    }
}
