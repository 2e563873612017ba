// Stand-in for Android-PickerView 3.x's com.bigkoo.pickerview.OptionsPickerView (not served here): a bottom
// dialog with one NumberPicker over the items given to setPicker (shown by IPickerViewData.getPickerViewText()
// or else toString()); "确定" passes the picked index to OnOptionsSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final PickerDialog picker;
    private final NumberPicker wheel;
    private List<T> items;

    private OptionsPickerView(final Builder builder) {
        picker = new PickerDialog(builder.context);
        picker.setTextSizes(17, 18);
        wheel = new NumberPicker(builder.context);
        wheel.setWrapSelectorWheel(false);
        picker.wheels.addView(wheel);
        picker.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dialog.dismiss();
                if (items != null && !items.isEmpty()) {
                    builder.listener.onOptionsSelect(wheel.getValue(), 0, 0, null);
                }
            }
        });
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems;
        int count = items == null ? 0 : items.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            T item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
    }

    public void show() {
        picker.dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
