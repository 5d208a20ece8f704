/*
 * Adds desc to the summary fields, and Gson fills the inherited fields too, so one JSON object
 * yields both.
 */
package com.renmeren.kaoba.dto.activity;

import com.google.gson.annotations.SerializedName;

/**
 * An activity with its full description.
 */
public class KBActivityDetail extends KBActivity {
    private static final long serialVersionUID = 1L;

    @SerializedName("desc")
    public String desc;
}
