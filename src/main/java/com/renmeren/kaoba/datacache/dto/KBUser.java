/*
 * A Gson-mapped user record with id, display name and avatar URL. It is Serializable so it can
 * travel inside other serialized objects such as KBOrder.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the bank calls return it: a publisher, a downloader or a ranked user.
 */
public class KBUser implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    public long user_id;

    @SerializedName("name")
    public String name;

    @SerializedName("avatar_url")
    public String avatar_url;
}
