/*
 * Compares two decimal strings by numeric value.
 */
package com.syvono.utils;

import java.math.BigDecimal;

public class UtilNumber {
    /**
     * 按数值比较两个十进制字符串, 1.0 与 1.00 相等; 两者皆为 null 时相等
     */
    public static boolean equalBigDecimal(String a, String b) {
        // Null on only one side is unequal, and text that is not a number throws
        // NumberFormatException.
        if (a == null || b == null) return a == b;
        return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim())) == 0;
    }
}
