// Stand-in for Android-PickerView 3.x's com.bigkoo.pickerview.model.IPickerViewData (not served here): an item
// given to OptionsPickerView.setPicker may implement it to choose the text its wheel shows.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
