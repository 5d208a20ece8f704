/*
 * App-wide constants: identity values, intent actions and extra keys, durations in milliseconds,
 * and auth state codes.
 */
package com.renmeren.kaoba.app;

public class KBConstants {
    public static final short PLATFORM_ID = 0;
    public static final String APP_NAME = "studyhub";

    public final static int FLAVOR_ALT = 1;
    public final static int FLAVOR_BASE = 2;

    public final static String ROOT_DIR = "StudyHub/";
    public final static String PACKAGE_NAME = "com.renmeren.kaoba";
    public final static String ACTION_USER_DETAIL_UPDATE = PACKAGE_NAME + ".action.USER_DETAIL_UPDATE";

    public final static String ACTION_NEW_UPDATE = PACKAGE_NAME + ".action.NEW_UPDATE";
    public final static String ACTION_UPDATE = PACKAGE_NAME + ".action.UPDATE";

    public final static String EXTRA_USERNAME = "extra.username";
    public final static String EXTRA_UID = "uid";
    public final static String EXTRA_USER_DETAIL = "extra.userdetail";
    
    
    /**
     * Durations in milliseconds built up from MINUTE. For example, DAY is 24 × 60 × 60 × 1000 =
     * 86,400,000, and MONTH is a fixed 30 days. Each step multiplies a long, so the larger values
     * do not overflow int.
     */
    public static final long MINUTE = 60 * 1000;
    public static final long HOUR = 60 * MINUTE;
    public static final long DAY = 24 * HOUR;
    public static final long WEEK = 7 * DAY;
    public static final long MONTH = 30 * DAY;

    /**
     * These auth state codes skip 0; AUTH_NONE is -1.
     */
    public static final int AUTH_NONE = -1;
    public static final int AUTH_PENDING = 1;
    public static final int AUTH_PASSED = 2;
    public static final int AUTH_FAILED = 3;
    
}
