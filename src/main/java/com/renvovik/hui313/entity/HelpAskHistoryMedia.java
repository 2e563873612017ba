/*
 * Read-only media attachment of an asked question: an int resource type and a URL.
 */
package com.renvovik.hui313.entity;

public class HelpAskHistoryMedia {

    private int resourceType;
    private String resourceUrl;

    public int getResourceType() {
        return resourceType;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }
}
