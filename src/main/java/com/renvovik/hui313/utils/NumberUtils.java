/*
 * Formats a double to a fixed number of decimals with half-up rounding, e.g. 2.345 at scale 2
 * gives "2.35".
 */
package com.renvovik.hui313.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式化工具类
 */
public class NumberUtils {

    /**
     * 保留scale位小数（四舍五入）
     */
    public static String format(double value, int scale) {
        // BigDecimal cannot hold NaN or infinity, so these are shown as zero, e.g. "0.00" at scale
        // 2.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }
}
