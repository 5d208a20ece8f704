/*
 * Gson maps one entry of KBStudyStuffRsp.datas: title, desc, url, a long time, a praise count, a
 * studyid and an is_praised flag; the rest of its behaviour comes from OrmDto.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.data.OrmDto;

/**
 * 提分秘籍详情
 *
 */
public class KBStudyStuffInfo extends OrmDto {

    private static final long serialVersionUID = -207872108644604003L;

    @SerializedName("title")
    public String title;

    @SerializedName("desc")
    public String desc;

    @SerializedName("url")
    public String url;

    @SerializedName("time")
    public long time;

    @SerializedName("praise")
    public int praise;

    @SerializedName("studyid")
    public int studyid;

    @SerializedName("is_praised")
    public boolean isPraised;
}
