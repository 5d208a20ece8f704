/*
 * Stand-in for the Umeng update SDK (not served by any registry). The app's own update check runs
 * through the dianxinos stand-in (UpdateHelper), so this one only keeps its setting and offers
 * nothing.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    static boolean wifiOnly = true;

    /** update over wifi only */
    public static void b(boolean onlyWifi) {
        wifiOnly = onlyWifi;
    }

    /** asks for an update: there is no Umeng service here, so none is offered */
    public static void c(Context context) {
    }
}
