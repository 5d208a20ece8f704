/*
 * Gson fills the video's id, title, duration and playable address; the address arrives under
 * video_url but is held here as url.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One playable video of a chapter.
 */
public class KBVideoPlayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("video_url")
    public String url;

    @SerializedName("duration")
    public int duration;
}
