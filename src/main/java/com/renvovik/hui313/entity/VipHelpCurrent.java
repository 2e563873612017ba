/*
 * Read-only progress of the current VIP help campaign: id, count reached, target count, and a last
 * time held as a long, not as a string like the other entities.
 */
package com.renvovik.hui313.entity;

public class VipHelpCurrent {

    private String id;
    private int num;
    private int target;
    private long lastTime;

    public String getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public int getTarget() {
        return target;
    }

    public long getLastTime() {
        return lastTime;
    }
}
