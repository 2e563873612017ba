/*
 * Masks an ID number for display, keeping the first 6 and last 4 characters; an 18-character
 * number gets 8 stars.
 */
package com.renvovik.hui313.utils.idcard;

/**
 * 身份证号工具类
 */
public class IdcardUtils {

    /**
     * 隐藏身份证号的出生日期等中间部分：保留前6位和后4位，如 110101********1234
     */
    public static String maskIdcard(String idcardNo) {
        if (idcardNo == null) {
            return "";
        }
        // Ten or fewer characters leave nothing between head and tail, so they are returned as is.
        if (idcardNo.length() <= 10) {
            return idcardNo;
        }
        StringBuilder sb = new StringBuilder(idcardNo.substring(0, 6));
        for (int i = 6; i < idcardNo.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(idcardNo.substring(idcardNo.length() - 4)).toString();
    }
}
