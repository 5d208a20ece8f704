/*
 * Gson fills it from one ranking entry, and toString prints only the user's id.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One mock exam result in a bank's ranking: the user, the score, the time taken in seconds and the
 * place.
 */
public class KBOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("user")
    public KBUser user;

    @SerializedName("score")
    public float score;

    @SerializedName("time")
    public int time;

    @SerializedName("order")
    public int order;

    @Override
    public String toString() {
        // Guards against a null user so that printing an entry without one does not throw.
        return "KBOrder [user=" + (user == null ? null : user.user_id) + ", score=" + score + ", time=" + time
                + ", order=" + order + "]";
    }
}
