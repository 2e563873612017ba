/*
 * Read-only consignee address: contact name and phone, the province, city and area each as an id
 * plus a name, a detail line, and a default flag. Only getters are declared, so the fields get
 * values only by means outside ordinary calls, such as reflection or Java deserialization.
 */
package com.renvovik.hui313.entity;

import java.io.Serializable;

public class Address implements Serializable {

    private String id;
    private String consigneeName;
    private String consigneePhone;
    private String consigneeProvinceId;
    private String consigneeProvinceName;
    private String consigneeCityId;
    private String consigneeCityName;
    private String consigneeAreaId;
    private String consigneeAreaName;
    private String consigneeAddress;
    /**
     * Kept as an int, not a boolean, so it reads 0 when nothing assigned it.
     */
    private int isDefault;

    public String getId() {
        return id;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public String getConsigneeProvinceId() {
        return consigneeProvinceId;
    }

    public String getConsigneeProvinceName() {
        return consigneeProvinceName;
    }

    public String getConsigneeCityId() {
        return consigneeCityId;
    }

    public String getConsigneeCityName() {
        return consigneeCityName;
    }

    public String getConsigneeAreaId() {
        return consigneeAreaId;
    }

    public String getConsigneeAreaName() {
        return consigneeAreaName;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
