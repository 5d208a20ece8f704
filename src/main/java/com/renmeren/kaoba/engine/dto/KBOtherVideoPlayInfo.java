/*
 * Generic over the item type: Gson needs a TypeToken that names T to build typed items, and list
 * is left null when the JSON has no list key.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A titled group of further videos shown beside a chapter's own.
 */
public class KBOtherVideoPlayInfo<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("title")
    public String title;

    @SerializedName("list")
    public ArrayList<T> list;
}
