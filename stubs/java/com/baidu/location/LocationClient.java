/*
 * Stand-in for the Baidu location SDK. There is no location device here, so every request
 * answers "no fix" (TypeCriteriaException) to the registered listeners.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        BDLocation none = new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
        for (BDLocationListener l : listeners) {
            l.onReceiveLocation(none);
        }
        return 0;
    }
}
