/*
 * Reads screen metrics through StaticWrapper.appContext, which must be set before any of these
 * methods is called.
 */
package com.dratera.lib.util;

import android.util.DisplayMetrics;

import com.dratera.lib.StaticWrapper;

/**
 * 屏幕尺寸和dp换算
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return StaticWrapper.appContext.getResources().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input: 3dp at
        // density 1.5 is 4.5, which becomes 5.
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getStatusBarHeight() {
        int id = StaticWrapper.appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the system status bar dimension by name; returns 0 when the platform has no
        // such resource.
        return id > 0 ? StaticWrapper.appContext.getResources().getDimensionPixelSize(id) : 0;
    }
}
