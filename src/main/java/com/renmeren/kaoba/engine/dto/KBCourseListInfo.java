/*
 * Gson maps the course's JSON keys onto these fields with two renames, picurl to pic and
 * video_count to videoCount, so a key change must touch the annotations, not the field names.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One course of a course list; id is the chapter id its videos are fetched by.
 */
public class KBCourseListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("picurl")
    public String pic;

    @SerializedName("teacher")
    public String teacher;

    @SerializedName("video_count")
    public int videoCount;
}
