/*
 * Gson fills the publisher's id, name and logo from the annotated keys; PublicDetail extends this
 * type with more fields.
 */
package com.renmeren.kaoba.dto.pub;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A publisher (public account) as listed.
 */
public class PublicData implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("name")
    public String name;

    @SerializedName("logo")
    public String logo;
}
