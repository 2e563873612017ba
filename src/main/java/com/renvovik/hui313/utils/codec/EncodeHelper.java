/*
 * Gives the UTF-8 bytes of a string, or an empty array for null.
 */
package com.renvovik.hui313.utils.codec;

import java.nio.charset.StandardCharsets;

/**
 * 请求参数编码第一步：字符串转UTF-8字节
 */
public class EncodeHelper {

    public static byte[] encode(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
