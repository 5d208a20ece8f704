/*
 * One page of KBStudyStuffInfo entries, with next_id and prev_id values and a page_is_last flag
 * for moving between pages.
 */
package com.renmeren.kaoba.engine.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 提分秘籍消息
 *
 */
public class KBStudyStuffRsp implements Serializable {

    private static final long serialVersionUID = -605079136285724665L;

    @SerializedName("next_id")
    public String nextId;

    @SerializedName("prev_id")
    public String prevId;

    @SerializedName("page_is_last")
    public boolean pageIsLast;

    /**
     * total arrives and is kept as a String, so callers must parse it before doing arithmetic.
     */
    @SerializedName("total")
    public String total;

    @SerializedName("datas")
    public List<KBStudyStuffInfo> datas;
}
