/*
 * Gson maps one entry of a province's city list: a numeric id from "city_id" and a title from
 * "city_title".
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KBCityInfo implements Serializable {

    private static final long serialVersionUID = -5148618923966801427L;

    @SerializedName("city_id")
    public int cityId;

    @SerializedName("city_title")
    public String cityTitle;

}
