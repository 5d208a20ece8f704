/*
 * A Gson-mapped comment: feedId links it to its GroupFeed and replyId to the comment it answers.
 */
package com.renmeren.kaoba.dto.group;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A comment on a feed; replyId is the comment it answers, 0 for none.
 */
public class GroupComment implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public long id;

    @SerializedName("feed_id")
    public long feedId;

    @SerializedName("reply_id")
    public long replyId;

    @SerializedName("content")
    public String content;

    @SerializedName("user_id")
    public long userId;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("time")
    public long time;
}
