/*
 * Gson fills each field from the key named in its annotation, for example picurl into pic and
 * start_time into startTime. Serializable lets an activity be passed between screens.
 */
package com.renmeren.kaoba.dto.activity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One activity of a bank; times are in seconds.
 */
public class KBActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("picurl")
    public String pic;

    @SerializedName("address")
    public String address;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("sign_count")
    public int signCount;

    @SerializedName("is_signed")
    public boolean isSigned;
}
