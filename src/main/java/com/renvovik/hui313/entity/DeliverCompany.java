/*
 * Company name holder for the pickerview library; getPickerViewText returns the same name as
 * getCompanyName.
 */
package com.renvovik.hui313.entity;

import com.bigkoo.pickerview.model.IPickerViewData;

public class DeliverCompany implements IPickerViewData {

    private String companyName;

    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getPickerViewText() {
        return companyName;
    }
}
