/*
 * Masks and groups number strings for display; both methods turn null into an empty string and
 * return other input unchanged when its length does not fit.
 */
package com.renvovik.hui313.utils;

/**
 * 号码显示工具类
 */
public class PhoneUtils {

    /**
     * 隐藏中间部分：保留前3位和后4位，其余用*代替，如 138****5678
     */
    public static String maskPhone(String text) {
        if (text == null) {
            return "";
        }
        // Seven characters or fewer leave no middle to hide, since the kept head and tail already
        // cover 3 + 4 of them.
        if (text.length() <= 7) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, 3));
        for (int i = 3; i < text.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - 4)).toString();
    }

    /**
     * 手机号按3-4-4分隔，如 138 1234 5678
     */
    public static String formatPhone(String phone) {
        if (phone == null) {
            return "";
        }
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }
}
