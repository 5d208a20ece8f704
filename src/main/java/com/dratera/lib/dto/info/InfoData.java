/*
 * JSON wrapper around an article Content, carrying the numeric maxage and timestamp values sent
 * alongside it.
 */
package com.dratera.lib.dto.info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfoData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 最大可缓存时间
	 */
	@SerializedName("maxage")
	public long maxage;

	/**
	 * timestamp
	 */
	@SerializedName("timestamp")
	public long timestamp;

	/**
	 * 具体内容
	 */
	@SerializedName("content")
	public Content content;
}
