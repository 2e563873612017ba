/*
 * Read-only configuration record with two int flags, a document string and a list of ConfigInfo
 * buttons. getButton returns the stored list itself, or null when unset.
 */
package com.renvovik.hui313.entity;

import java.util.List;

public class ConfigForce {

    private int isOpen;
    private int isForce;
    private String document;
    private List<ConfigInfo> button;

    public int getIsOpen() {
        return isOpen;
    }

    public int getIsForce() {
        return isForce;
    }

    public String getDocument() {
        return document;
    }

    public List<ConfigInfo> getButton() {
        return button;
    }
}
