/*
 * Implements KBPlayApi by handing the context and URL straight to FragMedia.launch.
 */
package com.renmeren.kaoba.engine;

import android.content.Context;

import com.renmeren.kaoba.afrag.FragMedia;

/**
 * A single shared instance backs KBEngineFactory.getPlayApi(); videos open full size in FragMedia.
 */
public class KBPlayApiImpl implements KBPlayApi {

    /**
     * Returns the shared instance, built lazily: the holder class is initialised, and INSTANCE
     * created, only on the first call, and JVM class initialisation makes that thread-safe.
     */
    public static KBPlayApiImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final KBPlayApiImpl INSTANCE = new KBPlayApiImpl();
    }

    KBPlayApiImpl() {

    }

    @Override
    public void playVideo(Context context, String url) {
        FragMedia.launch(context, url, 0);
    }
}
