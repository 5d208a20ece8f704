/*
 * Holds one decoded banner response: Gson fills each public field from the JSON key named in its
 * SerializedName, so renaming a field keeps the mapping but changing the key breaks it.
 */
package com.renmeren.kaoba.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class KBBanner implements Serializable {
    private static final long serialVersionUID = 4978496557359550494L;

    @SerializedName("list")
    public ArrayList<KBBannerData> list;

    @SerializedName("recqbanks")
    public ArrayList<RecData> recqbanks;

    @SerializedName("recvideos")
    public ArrayList<RecData> recvideos;

    @SerializedName("omuser")
    public ArrayList<OmUser> omuser;

    @SerializedName("examdate")
    public String examdate;

    @SerializedName("rec_course")
    public ArrayList<RecData> rec_course;

    /**
     * Missing keys leave duration and interval at zero.
     */
    @SerializedName("duration")
    public int duration;

    @SerializedName("interval")
    public int interval;

}
