/*
 * One paragraph parsed from JSON: optional text plus a list of media, appended as HTML to a shared
 * StringBuilder. Media come first, followed by the escaped text and a clearing div.
 */
package com.dratera.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Paragraph implements Serializable {
	public StringBuilder toHtml(StringBuilder sb) {
		if (null == sb) {
			sb = new StringBuilder();
		}
		boolean hasText = !StringUtil.isNullOrEmpty(text);

		if (media != null && media.size() > 0) {
			// When text is present, every media item goes in one right-floated small-picture div;
			// otherwise each is written at full size with no wrapper.
			if (hasText) {
				sb.append("<div class=\"floatRight smallPic\">");
			}
			for (Media data : media) {
				sb = data.toHtml(sb, hasText);
			}
			if (hasText) {
				sb = sb.append("</div>");
			}
		}

		if (hasText) {
			sb.append(String.format(
					"<div class=\"zhengwen\">%s</div><div class=\"clear\"></div>", TextUtils.htmlEncode(text)));
		}

		return sb;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * 段落文本内容
	 */
	@SerializedName("text")
	public String text;

	/**
	 * 段落相关媒体
	 */
	@SerializedName("media")
	public ArrayList<Media> media;

}
