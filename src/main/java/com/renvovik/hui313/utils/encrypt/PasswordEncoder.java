/*
 * XORs each char with MASK; applying the same XOR twice returns the input, so this one method both
 * encodes and decodes.
 */
package com.renvovik.hui313.utils.encrypt;

/**
 * 密码编码：保存到本地的密码经过编码，重新登录前再编码一次即还原为原密码
 */
public class PasswordEncoder {

    private static final char MASK = 0x5A;

    public static String encode(String password) {
        if (password == null) {
            return "";
        }
        char[] chars = password.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= MASK;
        }
        return new String(chars);
    }
}
