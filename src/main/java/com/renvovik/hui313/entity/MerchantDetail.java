/*
 * Read-only merchant detail with names, phone and creation time, plus MerchantDetailProduct
 * entries.
 */
package com.renvovik.hui313.entity;

import java.util.List;

public class MerchantDetail {

    private String nickName;
    private String realName;
    private String phone;
    private String createTime;
    /**
     * getList returns this list itself, so a caller's changes to it show in this object.
     */
    private List<MerchantDetailProduct> list;

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getCreateTime() {
        return createTime;
    }

    public List<MerchantDetailProduct> getList() {
        return list;
    }
}
