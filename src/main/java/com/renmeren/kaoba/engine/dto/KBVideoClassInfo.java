/*
 * An id-and-name pair that Gson fills from the JSON keys of the same names; it is Serializable
 * with a fixed version id.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A class of courses, as offered for filtering a course list.
 */
public class KBVideoClassInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
