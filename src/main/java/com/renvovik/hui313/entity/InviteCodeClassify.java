/*
 * Read-only entry of an id and a share name, getters only.
 */
package com.renvovik.hui313.entity;

public class InviteCodeClassify {

    private String id;
    private String shareName;

    public String getId() {
        return id;
    }

    public String getShareName() {
        return shareName;
    }
}
