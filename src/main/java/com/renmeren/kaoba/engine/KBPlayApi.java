/*
 * The single entry point callers use to start video playback from a URL.
 */
package com.renmeren.kaoba.engine;

import android.content.Context;

/**
 * Plays course videos.
 */
public interface KBPlayApi {

    public void playVideo(Context context, String url);
}
