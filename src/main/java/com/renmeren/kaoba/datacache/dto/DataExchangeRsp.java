/*
 * Gson target for one server response, bundling the exam category tree, the area list, a
 * question-bank version with its update text, a size, and the default question banks.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;
import com.renmeren.kaoba.engine.dto.KBAreaInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class DataExchangeRsp implements Serializable {
    private static final long serialVersionUID = -707067497956085462L;
    @SerializedName("classinfo")
    public ArrayList<ExamCategory> classInfo;

    @SerializedName("areainfo")
    public ArrayList<KBAreaInfo> cityInfos;

    @SerializedName("qbankversion")
    public String version;

    @SerializedName("update_desc")
    public String versionDesc;

    @SerializedName("size")
    public long size;

    @SerializedName("default_qbanks")
    public ArrayList<DefaultQbanksItem> default_qbanks;
}
