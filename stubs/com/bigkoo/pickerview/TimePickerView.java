// Stand-in for Android-PickerView 3.x's com.bigkoo.pickerview.TimePickerView (not served here): a bottom dialog
// with one NumberPicker per field chosen by setType (year, month, day, hours, minutes, seconds); "确定" passes the
// picked date to OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final PickerDialog picker;
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(final Builder builder) {
        picker = new PickerDialog(builder.context);
        picker.setTextSizes(builder.subCalSize, builder.titleSize);
        picker.titleView.setText(builder.titleText);
        if (builder.titleColor != null) {
            picker.titleView.setTextColor(builder.titleColor);
        }
        if (builder.titleBgColor != null) {
            picker.bar.setBackgroundColor(builder.titleBgColor);
        }
        if (builder.submitColor != null) {
            picker.submitView.setTextColor(builder.submitColor);
        }
        if (builder.cancelColor != null) {
            picker.cancelView.setTextColor(builder.cancelColor);
        }
        for (int i = 0; i < 6; i++) {
            if (!builder.type[i]) {
                continue;
            }
            wheels[i] = new NumberPicker(builder.context);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                    updateDayRange();
                }
            });
            picker.wheels.addView(wheels[i]);
            if (builder.labels[i] != null && builder.labels[i].length() > 0) {
                TextView label = new TextView(builder.context);
                label.setText(builder.labels[i]);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentSize);
                label.setGravity(Gravity.CENTER);
                picker.wheels.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        setWheelRange(0, 1900, 2100);
        setWheelRange(1, 1, 12);
        setWheelRange(3, 0, 23);
        setWheelRange(4, 0, 59);
        setWheelRange(5, 0, 59);
        picker.submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dialog.dismiss();
                builder.listener.onTimeSelect(getDate(), null);
            }
        });
        setDate(Calendar.getInstance());
    }

    private void setWheelRange(int index, int min, int max) {
        if (wheels[index] != null) {
            wheels[index].setMinValue(min);
            wheels[index].setMaxValue(max);
        }
    }

    private void setDate(Calendar calendar) {
        for (int i = 0; i < 6; i++) {
            if (i == 2) {
                updateDayRange();
            }
            if (wheels[i] != null) {
                int value = calendar.get(FIELDS[i]);
                wheels[i].setValue(i == 1 ? value + 1 : value);
            }
        }
    }

    private Calendar getSelected() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, wheels[0] != null ? wheels[0].getValue() : Calendar.getInstance().get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, wheels[1] != null ? wheels[1].getValue() - 1 : 0);
        return calendar;
    }

    private void updateDayRange() {
        if (wheels[2] != null) {
            int days = getSelected().getActualMaximum(Calendar.DAY_OF_MONTH);
            setWheelRange(2, 1, days);
        }
    }

    private Date getDate() {
        Calendar calendar = getSelected();
        calendar.set(Calendar.DAY_OF_MONTH, wheels[2] != null ? wheels[2].getValue() : 1);
        for (int i = 3; i < 6; i++) {
            calendar.set(FIELDS[i], wheels[i] != null ? wheels[i].getValue() : 0);
        }
        return calendar.getTime();
    }

    public void show() {
        picker.dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private int subCalSize = 17;
        private int contentSize = 18;
        private int titleSize = 18;
        private String titleText = "";
        private Integer titleColor;
        private Integer titleBgColor;
        private Integer submitColor;
        private Integer cancelColor;
        private boolean[] type = {true, true, true, true, true, true};
        private String[] labels = {"年", "月", "日", "时", "分", "秒"};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubCalSize(int size) {
            subCalSize = size;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setTitleSize(int size) {
            titleSize = size;
            return this;
        }

        public Builder setTitleText(String text) {
            titleText = text;
            return this;
        }

        public Builder setTitleColor(int color) {
            titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            titleBgColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        // The stand-in always shows each label once, beside its wheel.
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
