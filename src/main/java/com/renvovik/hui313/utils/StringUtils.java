/*
 * Null-tolerant checks on strings and collections: emptiness, format checks by regular expression,
 * a letter-plus-digit rule and a scan for emoji code points. isEmpty treats null as empty, while
 * the other checks return false for null.
 */
package com.renvovik.hui313.utils;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * Eleven digits starting with 1 whose second digit is 3 to 9, e.g. 13812345678.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 15 to 19 digits; isBankCardNo strips spaces first, so "1234 5678 9012 3456" passes as 16
     * digits.
     */
    private static final Pattern BANK_CARD = Pattern.compile("^\\d{15,19}$");
    /**
     * Either 15 digits, or 17 digits plus a final digit or X/x; no checksum or date is checked.
     */
    private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 是否为手机号
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 是否同时包含字母和数字
     */
    public static boolean isLetterAndDigit(String text) {
        if (text == null) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters and digits count, and other characters are ignored, so "abc1!"
            // gives true and "abc" gives false.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                hasLetter = true;
            } else if (c >= '0' && c <= '9') {
                hasDigit = true;
            }
        }
        return hasLetter && hasDigit;
    }

    public static boolean isBankCardNo(String cardNo) {
        return cardNo != null && BANK_CARD.matcher(cardNo.replace(" ", "")).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isIdCard(String idCard) {
        return idCard != null && ID_CARD.matcher(idCard).matches();
    }

    /**
     * 是否包含表情符号
     */
    public static boolean containsEmoji(CharSequence source) {
        if (source == null) {
            return false;
        }
        // Steps by code point rather than by char, so emoji outside the basic plane, stored as
        // surrogate pairs, are read whole; charCount advances by 1 or 2.
        for (int i = 0; i < source.length(); ) {
            int cp = Character.codePointAt(source, i);
            if (isEmojiCodePoint(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3 || cp == 0x3030 || cp == 0x303D
                || cp == 0x3297 || cp == 0x3299 || cp == 0x00A9 || cp == 0x00AE || cp == 0x2122;
    }
}
