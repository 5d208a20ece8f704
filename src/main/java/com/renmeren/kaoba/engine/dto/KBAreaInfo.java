/*
 * Gson maps one province record: its numeric id, its title and the list of cities read from the
 * JSON key "citys".
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class KBAreaInfo implements Serializable {

    private static final long serialVersionUID = 6529157449155662697L;

    @SerializedName("province_id")
    public int provinceId;

    @SerializedName("province_title")
    public String provinceTitle;

    @SerializedName("citys")
    public ArrayList<KBCityInfo> cities;

}
