/*
 * Turns each usable location fix into a comma-separated "key:value" string and stores it,
 * replacing the previous one.
 */
package com.renmeren.kaoba.app;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Keeps the last located position in KBPreference as "key:value" pairs, which every request sends
 * along (BaseTask).
 */
public class MyLocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        // Only GPS and network fixes count. A null fix or any other fix type returns early, so the
        // stored value stays as it was.
        if (location == null || (location.getLocType() != BDLocation.TypeGpsLocation
                && location.getLocType() != BDLocation.TypeNetWorkLocation)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("latitude:").append(location.getLatitude());
        sb.append(",longitude:").append(location.getLongitude());
        // With no city the string ends after the longitude, e.g. "latitude:31.2,longitude:121.5".
        if (location.getCity() != null) {
            sb.append(",city:").append(location.getCity());
        }
        KBPreference.getInstance().setAppLocation(sb.toString());
    }
}
