/*
 * Holds one article's page as filled by Gson from the JSON keys named in the SerializedName
 * annotations, with two content forms: an html blob (beside css and js blobs) and a structured
 * json body. Callers can check hasContent first, then render the structured body with getJsonHtml,
 * which passes readCount into the generated HTML.
 */
package com.dratera.lib.dto.info;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;

public class ZHWebviewData implements Serializable {
    private static final long serialVersionUID = 6809418870669507732L;

    @SerializedName("id")
    public long id;

    @SerializedName("css")
    public ZHWebviewBlob css;

    @SerializedName("html")
    public ZHWebviewBlob html;

    @SerializedName("js")
    public ZHWebviewBlob js;

    @SerializedName("json")
    public InfoData json;

    @SerializedName("picurl")
    public String picurl;

    @SerializedName("summary")
    public String summary;

    @SerializedName("share_url")
    public String share_url;

    @SerializedName("read_count")
    public int readCount;

    @SerializedName("classid")
    public long classId;

    /**
     * Gson fills this int from the is_longarticle key, not from a key named type.
     */
    @SerializedName("is_longarticle")
    public int type;

    /**
     * True when html has non-empty content or json has non-null content; css and js alone do not
     * count as content.
     */
    public boolean hasContent() {
        boolean hasHtml = html != null && !StringUtil.isNullOrEmpty(html.content);

        boolean hasJson = json != null && json.content != null;

        return hasHtml || hasJson;
    }

    /**
     * Needs json and json.content non-null (the json case of hasContent); with only html present
     * this throws NullPointerException.
     */
    public String getJsonHtml(String title, int pageWidth, int pageHeight) {
        return json.content.toHtml(title, pageWidth, pageHeight, 0, 0, readCount);
    }

}
