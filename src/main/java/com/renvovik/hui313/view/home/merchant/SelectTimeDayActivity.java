/*
 * Lets the user pick a day range with one DatePicker shared by a start field and an end field,
 * then returns the range to the calling activity. The selectingStart flag records which field is
 * active: tapping a field sets it, and the picker's change listener writes the formatted date into
 * that field. The clear action empties both fields and resets the picker. Confirming orders the
 * two dates and fills a missing side from the other. It then rejects spans above 30 days with a
 * toast, and otherwise returns startTime and endTime as extras with RESULT_OK.
 */
package com.renvovik.hui313.view.home.merchant;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.view.base.BaseActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 选择时间（按天）
 */
public class SelectTimeDayActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelText, okText, startDateText, endDateText;
    private RelativeLayout clearLayout;
    private DatePicker datePicker;
    private ImageView startLine, endLine;

    /**
     * true：选择开始时间，false：选择结束时间
     */
    private boolean selectingStart = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_time_day;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        cancelText = (TextView) findViewById(R.id.txt_cancel);
        okText = (TextView) findViewById(R.id.txt_ok);
        clearLayout = (RelativeLayout) findViewById(R.id.rLayout_del_way_day);
        startDateText = (TextView) findViewById(R.id.txt_way_day_start);
        endDateText = (TextView) findViewById(R.id.txt_way_day_end);
        startLine = (ImageView) findViewById(R.id.img_line_way_day_start);
        endLine = (ImageView) findViewById(R.id.img_line_way_day_end);
        datePicker = (DatePicker) findViewById(R.id.datePicker_way_day);
    }

    @Override
    protected void initListeners() {
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        initDatePicker();

        // Simulates a tap on the start field, so the screen opens with the start side selected and
        // the picker visible. The start field is filled with the picker's current date, which is
        // today after initDatePicker.
        startDateText.performClick();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_cancel:
                finish();
                break;
            case R.id.txt_ok:
                confirmSelection();
                break;
            // Empties both fields, greys both underlines and hides the picker; initDateToToday
            // then moves the picker back to today, so the next field tap fills in today's date.
            case R.id.rLayout_del_way_day:
                startDateText.setText("");
                endDateText.setText("");
                startLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_separation_line_gray));
                endLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_separation_line_gray));
                datePicker.setVisibility(View.GONE);
                initDateToToday();
                break;
            case R.id.txt_way_day_start: {
                startDateText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_blue));
                endDateText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                startLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_theme_blue));
                endLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_separation_line_gray));
                datePicker.setVisibility(View.VISIBLE);
                selectingStart = true;
                // Only an empty field is filled from the picker's current date. DatePicker months
                // are 0-based, so month index 2 becomes "03" and day 7 becomes "07", giving the
                // yyyy-MM-dd text that confirmSelection parses.
                if ("".equals(startDateText.getText().toString())) {
                    int year = datePicker.getYear();
                    int monthOfYear = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();
                    String monthStr = String.valueOf(monthOfYear + 1);
                    if (monthOfYear + 1 < 10) {
                        monthStr = "0" + monthStr;
                    }
                    String dayStr = String.valueOf(dayOfMonth);
                    if (dayOfMonth < 10) {
                        dayStr = "0" + dayStr;
                    }
                    startDateText.setText(year + "-" + monthStr + "-" + dayStr);
                }
            }
            break;
            case R.id.txt_way_day_end: {
                startDateText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                endDateText.setTextColor(ContextCompat.getColor(this, R.color.common_theme_blue));
                startLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_separation_line_gray));
                endLine.setBackgroundColor(ContextCompat.getColor(this, R.color.common_theme_blue));
                datePicker.setVisibility(View.VISIBLE);
                selectingStart = false;
                // Same as the start case but for the end field; the shared picker is not moved, so
                // an empty end field takes whatever date the picker shows, such as the start date
                // just scrolled to.
                if ("".equals(endDateText.getText().toString())) {
                    int year = datePicker.getYear();
                    int monthOfYear = datePicker.getMonth();
                    int dayOfMonth = datePicker.getDayOfMonth();
                    String monthStr = String.valueOf(monthOfYear + 1);
                    if (monthOfYear + 1 < 10) {
                        monthStr = "0" + monthStr;
                    }
                    String dayStr = String.valueOf(dayOfMonth);
                    if (dayOfMonth < 10) {
                        dayStr = "0" + dayStr;
                    }
                    endDateText.setText(year + "-" + monthStr + "-" + dayStr);
                }
            }
            break;
        }
    }

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        hideNumberPickerDividers(datePicker);

        // Dates after the current moment cannot be picked, so neither field can hold a future day.
        datePicker.setMaxDate(System.currentTimeMillis());

        initDateToToday();

    }

    /**
     * 初始化日期为今天
     */
    private void initDateToToday() {
        // Re-running DatePicker.init moves the picker to today and replaces its listener. The
        // listener writes each scrolled date into the field chosen by selectingStart, with the
        // same zero padding as the click cases.
        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String monthStr = String.valueOf(monthOfYear + 1);
                        if (monthOfYear + 1 < 10) {
                            monthStr = "0" + monthStr;
                        }
                        String dayStr = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            dayStr = "0" + dayStr;
                        }
                        if (selectingStart) {
                            startDateText.setText(year + "-" + monthStr + "-" + dayStr);
                        } else {
                            endDateText.setText(year + "-" + monthStr + "-" + dayStr);
                        }
                    }
                });
    }

    /**
     * 设置日期选择器分割线的颜色和高度
     *
     * @param mDatePicker 日期选择器
     */
    private void hideNumberPickerDividers(DatePicker mDatePicker) {
        // Assumes the spinner layout, where the picker's first child is a LinearLayout whose first
        // child holds one NumberPicker per column; another view structure would fail these casts.
        LinearLayout mSpinners = (LinearLayout) ((LinearLayout) mDatePicker.getChildAt(0)).getChildAt(0);
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);
            // NumberPicker's private fields are looked up by name through reflection; if a name is
            // absent nothing changes, and a failing set is only printed, so the picker keeps its
            // default divider.
            Field[] fields = NumberPicker.class.getDeclaredFields();
            for (Field field : fields) {
                if (field.getName().equals("mSelectionDivider")) {
                    field.setAccessible(true);
                    try {
                        field.set(picker, new ColorDrawable(Color.parseColor("#e4e4e4")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (field.getName().equals("mSelectionDividerHeight")) {
                    field.setAccessible(true);
                    try {
                        // The height field receives a raw int of 2, with no density conversion.
                        field.set(picker, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void confirmSelection() {
        String startTime = startDateText.getText().toString();
        String endTime = endDateText.getText().toString();
        // Both empty returns an empty range, and a single filled side becomes a one-day range.
        // When both are set, a start later than the end is swapped, so returnTimeRange always gets
        // an ordered pair or two empty strings.
        if ("".equals(startTime) && "".equals(endTime)) {
            returnTimeRange("", "");
        } else if ("".equals(endTime)) {
            returnTimeRange(startTime, startTime);
        } else if ("".equals(startTime)) {
            returnTimeRange(endTime, endTime);
        } else {
            // Both strings are parsed with the same yyyy-MM-dd pattern the fields are written in.
            Date start = DateUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), startTime);
            Date end = DateUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), endTime);
            if (start.after(end)) {
                returnTimeRange(endTime, startTime);
            } else {
                returnTimeRange(startTime, endTime);
            }
        }
    }

    /**
     * @param startDate 开始时间
     * @param endDate   结束时间
     */
    private void returnTimeRange(String startDate, String endDate) {
        // The span check runs unless both dates are empty, and confirmSelection never passes just
        // one empty string. A DateUtils.daysBetween result above 30 shows a toast and keeps the
        // screen open: 31 is rejected and 30 accepted.
        if (!"".equals(startDate) || !"".equals(endDate)) {
            Date start = DateUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), startDate);
            Date end = DateUtils.parseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), endDate);
            int interval = DateUtils.daysBetween(start, end);
            LogUtils.debug("间隔天数：" + interval);
            if (interval > 30) {
                ToastUtils.show(this, "时间跨度不超过30天");
                return;
            }
        }
        // The caller receives the range under the startTime and endTime keys; an empty pair is
        // still returned with RESULT_OK.
        Bundle bundle = new Bundle();
        bundle.putString("startTime", startDate);
        bundle.putString("endTime", endDate);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
