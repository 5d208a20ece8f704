/*
 * Adds desc and qbank_count to the PublicData fields, and Gson fills the inherited fields and its
 * own from one JSON object.
 */
package com.renmeren.kaoba.dto.pub;

import com.google.gson.annotations.SerializedName;

/**
 * A publisher with its description and number of banks.
 */
public class PublicDetail extends PublicData {
    private static final long serialVersionUID = 1L;

    @SerializedName("desc")
    public String desc;

    @SerializedName("qbank_count")
    public int qbankCount;
}
