/*
 * Mutable description of a local image or video picked for a help question. It holds a path,
 * thumbnail path, date, duration and a chosen flag. Sorting a list of these with Collections.sort
 * goes through compareTo and puts the largest date first.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

/**
 * 帮助提问的本地图片/视频
 */
public class HelpMedia implements Serializable, Comparable<HelpMedia> {

    private int type;   // 0 图片，1 视频
    private String path;
    private String thumbPath;
    /**
     * Read only by compareTo; there is no getter.
     */
    private long date;
    private long duration;
    private boolean choosed;

    public HelpMedia() {
    }

    /**
     * Leaves duration at 0; call setDuration to set it.
     */
    public HelpMedia(int type, String path, String thumbPath, long date, boolean choosed) {
        this.type = type;
        this.path = path;
        this.thumbPath = thumbPath;
        this.date = date;
        this.choosed = choosed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    /**
     * 按修改日期倒序（新的在前）
     */
    @Override
    public int compareTo(HelpMedia other) {
        // The arguments are swapped to reverse the order. Example: with dates 100 and 200, the
        // item dated 200 compares as smaller and sorts first. Equal dates give 0, so a stable sort
        // keeps their input order.
        return Long.compare(other.date, date);
    }
}
