/*
 * JSON container for ready-made HTML content kept with numeric maxage and timestamp values.
 */
package com.dratera.lib.dto.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * webview关联数据
 */
public class ZHWebviewBlob implements Serializable {

	private static final long serialVersionUID = 1713270520196936437L;

	/**
	 * html string
	 */
	@SerializedName("content")
	public String content;

	/**
	 * 最大可缓存时间
	 */
	@SerializedName("maxage")
	public long maxAge;

	/**
	 * timestamp
	 */
	@SerializedName("timestamp")
	public long timestamp;
}
