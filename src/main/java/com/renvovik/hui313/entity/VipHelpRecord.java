/*
 * Read-only past VIP help campaign: id, count reached and target, reward days, an int state and a
 * creation-time string. It is Serializable so it can be passed as an Intent or Bundle extra.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class VipHelpRecord implements Serializable {

    private String id;
    private int num;
    private int target;
    private int rewardDays;
    private int state;
    private String createTime;

    public String getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public int getTarget() {
        return target;
    }

    public int getRewardDays() {
        return rewardDays;
    }

    public int getState() {
        return state;
    }

    public String getCreateTime() {
        return createTime;
    }
}
