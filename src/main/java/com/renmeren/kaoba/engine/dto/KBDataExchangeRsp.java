/*
 * Payload that GetCitiesAndClassesTask asks Gson to read out of a ZHResponse: a list of provinces
 * with their cities, a list of category trees, the qbankversion string, a size and an update
 * description.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class KBDataExchangeRsp implements Serializable {

    private static final long serialVersionUID = -707067497956085462L;

    @SerializedName("areainfo")
    public ArrayList<KBAreaInfo> areaInfo;

    @SerializedName("classinfo")
    public ArrayList<KBClassInfo> classInfo;

    @SerializedName("qbankversion")
    public String qbankVersion;

    @SerializedName("size")
    public int size;

    @SerializedName("update_desc")
    public String updateDesc;

    /**
     * Nested lists print through KBAreaInfo's default Object toString and KBClassInfo's recursive
     * one.
     */
    @Override
    public String toString() {
        return "KBDataExchangeRsp{" +
                "areaInfo=" + areaInfo +
                ", classInfo=" + classInfo +
                ", qbankVersion='" + qbankVersion + '\'' +
                ", size=" + size +
                ", updateDesc='" + updateDesc + '\'' +
                '}';
    }
}
