/*
 * Small string helpers: an empty check, a reversible escaping of backslash and whitespace control
 * characters, and date, time and size formatting.
 */
package com.dratera.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 转义\、换行、回车和制表符
     */
    public static String escape(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled first. If this came later, the backslashes added for \n and the
        // others would be doubled too, so a newline would become \\n instead of \n.
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    public static String unescape(String escaped) {
        if (escaped == null)
            return null;
        StringBuilder sb = new StringBuilder(escaped.length());
        for (int i = 0; i < escaped.length(); i++) {
            char c = escaped.charAt(i);
            // A backslash pairs with the next character. n, r and t become control characters, and
            // anything else, including a second backslash, is kept as is, so unescape(escape(s))
            // returns s. A lone trailing backslash is kept.
            if (c == '\\' && i + 1 < escaped.length()) {
                char n = escaped.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 日期，例如2014-05-01
     */
    public static String formatDate(long millis) {
        // A new SimpleDateFormat is made on each call, so no formatter is shared between threads.
        // The device's default time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 时间，例如2014-05-01 08:30
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 文件大小，例如512B、1.5K、2.3M
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024)
            return bytes + "B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.getDefault(), "%.1fK", bytes / 1024f);
        return String.format(Locale.getDefault(), "%.1fM", bytes / (1024f * 1024f));
    }
}
