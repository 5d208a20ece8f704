package com.dratera.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.StaticWrapper;

import java.io.Serializable;

public class Footer implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 相关文章链接地址
	 */
	@SerializedName("url")
	public String url;

	/**
	 * 相关文章标题
	 */
	@SerializedName("text")
	public String text;

	public StringBuilder toHtml(StringBuilder sb) {
		if (sb == null) {
			sb = new StringBuilder();
		}


		// The scheme comes from StaticWrapper.getAppName(). The url goes into the query as-is, and the
		// whole href is then HTML-escaped, not URL-encoded.
		String infoUrl = String.format(
				"%s://onInfoClicked?infourl=%s",StaticWrapper.getAppName(), url);
		sb.append("<li>");

		sb.append(String.format("<a href=\"%s\">%s</a>", escape(infoUrl),
				escape(text)));

		sb.append("</li>");

		return sb;
	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

}
