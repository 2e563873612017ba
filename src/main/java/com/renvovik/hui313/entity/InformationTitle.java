/*
 * Read-only key and value pair, with getters only.
 */
package com.renvovik.hui313.entity;

public class InformationTitle {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
