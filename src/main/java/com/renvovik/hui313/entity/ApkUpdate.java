/*
 * Serializable, read-only description of an available APK update.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class ApkUpdate implements Serializable {

    private int upgradeNum;
    private String versionNo;
    private String apk;
    /**
     * The force flag is a String, not a boolean, so callers compare text; it is null when absent.
     */
    private String isForceUpdate;
    private String remark;

    public int getUpgradeNum() {
        return upgradeNum;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public String getApk() {
        return apk;
    }

    public String getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getRemark() {
        return remark;
    }
}
