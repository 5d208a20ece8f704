/*
 * Article body parsed from JSON that appends itself to a shared StringBuilder as HTML: an escaped
 * summary block, then each paragraph in order. The builder returned must be used by the caller.
 */
package com.dratera.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class Body implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 摘要
	 */
	@SerializedName("abstract")
	public String summary;

	/**
	 * 段落
	 */
	@SerializedName("paragraph")
	public ArrayList<Paragraph> paragraph;

	public StringBuilder toHtml(StringBuilder sb) {
		// A null builder starts a new one, so the result must be taken from the return value.
		if (null == sb) {
			sb = new StringBuilder();
		}

		if (!StringUtil.isNullOrEmpty(summary)) {
			sb.append(String.format(
					"<div class=\"ren1\">%s</div>",
					escape(summary)));
		}

		// The header div and the two trailing breaks are written only when at least one paragraph
		// exists; an empty summary is skipped too.
		if (paragraph != null && paragraph.size() > 0) {
			sb.append("<div class=\"zhengwen\">&#3;</div><div class=\"clear\"></div>");

			for (Paragraph data : paragraph) {
				sb = data.toHtml(sb);
			}

			sb.append("<br>");
			sb.append("<br>");

		}
		return sb;

	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}
}
