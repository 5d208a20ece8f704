/*
 * A publisher entry as Gson reads it from the server's JSON, with its id, display name and the
 * link a tap opens.
 */
package com.renmeren.kaoba.banner;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A publisher shown as an image row under the channels; a tap opens its page.
 */
public class OmUser implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("public_id")
    public long public_id;

    @SerializedName("public_name")
    public String public_name;

    @SerializedName("url")
    public String url;
}
