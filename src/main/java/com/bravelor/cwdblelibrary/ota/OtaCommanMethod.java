/*
 * Static helpers that write byte arrays as uppercase hex text and check whether a string is blank.
 * The hex routine uses the blank check to decide whether to add a separator.
 */
package com.bravelor.cwdblelibrary.ota;

import java.util.Formatter;

public class OtaCommanMethod {
    /**
     * 字节数组转十六进制
     *
     * @param bytes 字节数组
     * @param seperator 分隔符
     * @return 十六进制字符串
     */
    public static String bytesToHexString(byte[] bytes, String seperator) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        // Writing the first byte before the loop puts separators only between bytes, so {0x0A,
        // 0xFF} with ":" gives "0A:FF".
        formatter.format("%02X", bytes[0]);

        for (int i = 1; i < bytes.length; i++) {
            // A separator made only of whitespace counts as empty, so " " adds nothing.
            if (!isEmpty(seperator)) {
                stringBuilder.append(seperator);
            }

            formatter.format("%02X", bytes[i]);
        }
        formatter.flush();
        formatter.close();
        return stringBuilder.toString();
    }

    /**
     * 判断字符串是否为空
     *
     * @param s 字符串
     * @return 是否为空
     */
    public static boolean isEmpty(String s) {
        if (s == null || s.trim().isEmpty()) {
            return true;
        }
        return false;
    }
}
