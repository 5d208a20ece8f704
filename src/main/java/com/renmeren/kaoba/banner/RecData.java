/*
 * A recommended item as Gson reads it from JSON, where the image address arrives under "picurl"
 * and is kept in pic.
 */
package com.renmeren.kaoba.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One recommended bank, video or course; url is the in-app link it opens.
 */
public class RecData implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("title")
    public String title;

    @SerializedName("picurl")
    public String pic;

    @SerializedName("url")
    public String url;
}
