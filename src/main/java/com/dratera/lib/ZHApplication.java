/*
 * Base Application that, when created, publishes itself, its Context and its Resources through
 * static fields. It tracks the resumed Activity through lifecycle callbacks and holds it by a weak
 * reference so it can still be garbage collected. Subclasses supply the AppStyle.
 */
package com.dratera.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * 应用基类: 保存全局Context和资源，记录当前显示的Activity
 */
public abstract class ZHApplication extends Application {

    /**
     * Null until onCreate runs; FileManager checks for that.
     */
    public static ZHApplication instance;
    public static Context appContext;
    public static Resources resources;

    private WeakReference<Activity> currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        resources = getResources();
        // Also fills StaticWrapper, so library code that reads StaticWrapper.appContext gets a
        // Context.
        StaticWrapper.appContext = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume replaces the reference, so the Activity resumed last is the one
                // tracked.
                currentActivity = new WeakReference<Activity>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only when the pausing Activity is still the tracked one, so a late pause
                // of an old Activity does not clear the newer one.
                if (getCurrentActivity() == activity)
                    currentActivity = null;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * @return 正在前台的Activity，没有时为null
     */
    public Activity getCurrentActivity() {
        // get() also returns null once the Activity has been collected.
        return currentActivity == null ? null : currentActivity.get();
    }

    public abstract AppStyle getAppStyle();
}
