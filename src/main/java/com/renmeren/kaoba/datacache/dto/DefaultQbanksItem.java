/*
 * Gson fills each field from the JSON key of the same name. Serializable lets the item travel in a
 * Bundle or an Intent.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A bank the server offers to a new user in the data exchange.
 */
public class DefaultQbanksItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The bank id arrives as a string here, while ExamLib keeps lib_id as a number.
     */
    @SerializedName("lib_id")
    public String lib_id;

    @SerializedName("category_id")
    public int category_id;

    @SerializedName("title")
    public String title;

    @SerializedName("name")
    public String name;

    @SerializedName("desc")
    public String desc;

    @SerializedName("url")
    public String url;
}
