/*
 * Read-only pair of an English name and its content, used as ConfigForce's button entries.
 */
package com.renvovik.hui313.entity;

public class ConfigInfo {

    private String englishName;
    private String content;

    public String getEnglishName() {
        return englishName;
    }

    public String getContent() {
        return content;
    }
}
