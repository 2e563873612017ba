/*
 * Static date helpers built on SimpleDateFormat and Calendar in the device's default time zone.
 * They format dates, parse text with a full date-time pattern and then a date-only fallback, count
 * calendar days between two dates, and turn a millisecond span into a padded TimeDiff.
 */
package com.renvovik.hui313.utils;

import com.renvovik.hui313.entity.TimeDiff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) {
        // A new formatter per call because SimpleDateFormat is not thread-safe, so these methods
        // can be called from any thread.
        return new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA).format(date);
    }

    public static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 解析"yyyy-MM-dd HH:mm:ss"或"yyyy-MM-dd"格式的时间，失败返回null
     */
    public static Date parseDate(String text) {
        // The full pattern is tried first; text holding only year, month and day fails it and
        // parses with the second pattern as local midnight, and text neither pattern accepts gives
        // null.
        Date date = parseDate(new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA), text);
        return date != null ? date : parseDate(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA), text);
    }

    public static Date parseDate(SimpleDateFormat format, String text) {
        // Null or empty text gives null without parsing; a ParseException also gives null, so
        // callers see one failure value.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 两个日期相差的天数（end - start，按日历日计算）
     */
    public static int daysBetween(Date start, Date end) {
        // Both ends are moved to local midnight before subtracting, so late evening to next
        // morning counts as 1 even though under 24 hours passed. Rounding absorbs 23- or 25-hour
        // days at daylight-saving changes, and an end before the start gives a negative count.
        return (int) Math.round((startOfDay(end) - startOfDay(start)) / (24d * 60 * 60 * 1000));
    }

    private static long startOfDay(Date date) {
        // Calendar.getInstance uses the default time zone and locale, so where a day starts
        // follows the device setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 毫秒数转为时、分、秒（两位数字）
     */
    public static TimeDiff getTimeDiff(long millis) {
        // Negative input is clamped to 0. For example 3723000 ms is 3723 s, giving "01", "02",
        // "03"; hours are not wrapped at 24, so 90000000 ms gives "25".
        long seconds = Math.max(millis, 0) / 1000;
        return new TimeDiff(twoDigits(seconds / 3600), twoDigits(seconds % 3600 / 60), twoDigits(seconds % 60));
    }

    private static String twoDigits(long value) {
        // Pads only values below 10; larger values, including hours of 100 or more, are returned
        // as they are.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
