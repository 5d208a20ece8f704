/*
 * Gson fills each field from the JSON key named in its annotation; being Serializable with a fixed
 * version id, a praise can also pass through Java serialization.
 */
package com.renmeren.kaoba.dto.group;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One praise of a feed.
 */
public class GroupGood implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("time")
    public long time;
}
