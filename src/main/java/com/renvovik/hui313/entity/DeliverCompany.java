package com.renvovik.hui313.entity;

public class DeliverCompany {

    private String companyName;

    public String getCompanyName() {
        return companyName;
    }
}
