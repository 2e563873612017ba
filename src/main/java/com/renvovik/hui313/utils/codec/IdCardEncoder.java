/*
 * Removes every whitespace character and uppercases the rest, e.g. "123 45x" becomes "12345X";
 * null gives an empty string.
 */
package com.renvovik.hui313.utils.codec;

import java.util.Locale;

/**
 * 身份证号规范化：去掉空白，末位校验码x统一为大写X（结果再交给PhoneUtils.maskPhone隐藏中间部分）
 */
public class IdCardEncoder {

    public static String encode(String idCardNo) {
        if (idCardNo == null) {
            return "";
        }
        return idCardNo.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
    }
}
