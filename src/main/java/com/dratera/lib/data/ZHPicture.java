package com.dratera.lib.data;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.image.ImgBrowsable;
import com.dratera.lib.util.StringUtil;

public class ZHPicture implements ImgBrowsable {

	private static final long serialVersionUID = 1L;

	/**
	 * 图片id
	 */
	@SerializedName("pic_id")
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

	public String flagUrl;

	@Override
	public String url() {
		// When StringUtil.isNullOrEmpty(id) is true, url is returned unchanged. Otherwise largeUrl is
		// returned, with getLUrl() as the fallback.
		return StringUtil.isNullOrEmpty(id) ? url : StringUtil.isNullOrEmpty(largeUrl) ? getLUrl()
				: largeUrl;
	}

	public String getMUrl() {
		return ZHFeedPicture.getPicMUrl(url);
	}

	public String getLUrl() {
		return ZHFeedPicture.getPicLUrl(url);
	}

	/**
	 * flagUrl also counts, so the picture is empty only when all three fields fail.
	 */
	public boolean isEmpty() {
		// 只要id/url/flagUrl有一个有效，就认为这张图片是有效的
		return StringUtil.isNullOrEmpty(id) && StringUtil.isNullOrEmpty(url) && StringUtil
				.isNullOrEmpty(flagUrl);
	}
}
