/*
 * Base64-encodes bytes without line breaks, so the result stays on one line.
 */
package com.renvovik.hui313.utils.codec;

import android.util.Base64;

/**
 * 请求参数编码第二步：字节转Base64（不换行）
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
