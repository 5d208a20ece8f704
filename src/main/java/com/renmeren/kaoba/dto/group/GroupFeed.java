/*
 * A Gson-mapped feed, the type PostFeedMgr passes to its callback and observers after a post.
 * photo holds the picture URL returned by the upload, or null for a text-only post. The comment
 * and praise counts and isPraised come straight from the server's JSON.
 */
package com.renmeren.kaoba.dto.group;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One feed of a bank's community; time is in seconds.
 */
public class GroupFeed implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A plain post of a user's own view.
     */
    public static final int SRT_VIEWPOINT = 1;

    @SerializedName("id")
    public long id;

    /**
     * Holds a kind such as SRT_VIEWPOINT.
     */
    @SerializedName("type")
    public int type;

    @SerializedName("qbankid")
    public long qbankId;

    @SerializedName("content")
    public String content;

    @SerializedName("photo")
    public String photo;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("time")
    public long time;

    @SerializedName("comment_count")
    public int commentCount;

    @SerializedName("praise_count")
    public int praiseCount;

    @SerializedName("is_praised")
    public boolean isPraised;
}
