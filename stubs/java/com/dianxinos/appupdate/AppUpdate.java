/* Stand-in for the dianxinos app-update SDK (not served by any registry): where update checks are sent. */
package com.dianxinos.appupdate;

public class AppUpdate {
    static String serverUrl;

    /** Sets the update server's check URL. */
    public static void b(String url) {
        serverUrl = url;
    }
}
