/*
 * Picture record parsed from JSON with Gson that derives size variants of its image URL by
 * inserting "_m" or "_l" before the file extension. url() prefers largeUrl and falls back to the
 * "_m" variant.
 */
package com.dratera.lib.data;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.image.ImgBrowsable;
import com.dratera.lib.util.StringUtil;

public class ZHFeedPicture implements ImgBrowsable {

    private static final long serialVersionUID = 1L;

    /**
     * 图片id
     */
    @SerializedName("id")
    public String id;

    /**
     * 原图url
     */
    @SerializedName("url")
    public String url;

    /**
     * 高清图片url
     */
    @SerializedName("large_url")
    public String largeUrl;

    // 插入到扩展名前的后缀
    private static final String PIC_MURL_SUBSTR = "_m";
    private static final String PIC_LURL_SUBSTR = "_l";

    @Override
    public String url() {
        // Returns largeUrl, or, when StringUtil.isNullOrEmpty(largeUrl) is true, the "_m" variant built from
        // url.
        return StringUtil.isNullOrEmpty(largeUrl) ? getMUrl() : largeUrl;
    }

    public String getMUrl() {
        return getPicMUrl(url);
    }

    public String getLUrl() {
        return getPicLUrl(url);
    }

    /**
     * Shared with ZHPicture, which builds its variants through these static helpers.
     */
    public static String getPicMUrl(String url) {
        return insertSubStrBeforeExt(url, PIC_MURL_SUBSTR);
    }

    public static String getPicLUrl(String url) {
        return insertSubStrBeforeExt(url, PIC_LURL_SUBSTR);
    }

    private static String insertSubStrBeforeExt(String url, String subStr) {
        // URLs that are null or four characters or shorter get no variant, and the method returns
        // null.
        if (null != url && url.length() > 4) {
            int index = url.lastIndexOf('.');
            // The insertion point is the last '.', so "a/b/pic.jpg" with "_m" becomes
            // "a/b/pic_m.jpg"; a dot at index 0 or no dot at all returns null.
            if (index > 0) {
                StringBuilder sb = new StringBuilder(url);
                sb.insert(index, subStr);
                return sb.toString();
            }
        }
        return null;
    }

    /**
     * Returns true only when both id and url are null or empty.
     */
    public boolean isEmpty() {
        // 只要id和url有一个有效，就认为这张图片是有效的
        return StringUtil.isNullOrEmpty(id) && StringUtil.isNullOrEmpty(url);
    }
}
