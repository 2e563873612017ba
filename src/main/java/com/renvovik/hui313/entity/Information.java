/*
 * Read-only information item with an id, title, content, picture, link, an int form type, a browse
 * count and three time strings. The start, end and current times are raw strings; any comparison
 * between them is left to callers.
 */
package com.renvovik.hui313.entity;

public class Information {

    private String id;
    private String title;
    private String content;
    private String picture;
    private String link;
    private int formType;
    private int browseTimes;
    private String startTime;
    private String endTime;
    private String currentTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public String getLink() {
        return link;
    }

    public int getFormType() {
        return formType;
    }

    public int getBrowseTimes() {
        return browseTimes;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getCurrentTime() {
        return currentTime;
    }
}
