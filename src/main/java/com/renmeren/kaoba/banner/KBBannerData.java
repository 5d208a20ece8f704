/*
 * Describes one banner slide; Gson maps the JSON key picurl onto pic and the other keys onto
 * fields of the same name.
 */
package com.renmeren.kaoba.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KBBannerData implements Serializable{
    private static final long serialVersionUID = -4884220646776525897L;

    @SerializedName("picurl")
    public String pic;
    
    @SerializedName("title")
    public String title;
    
    @SerializedName("desc")
    public String desc;

    @SerializedName("url")
    public String url;
}
