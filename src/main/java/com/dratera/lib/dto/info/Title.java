/*
 * Article heading parsed from JSON, rendered as HTML in two forms. The app form shows title,
 * source, author, counts and time. The IM form shows title, time and source only.
 */
package com.dratera.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Title implements Serializable {

	// for app displaying
	public StringBuilder toHtml(StringBuilder sb, int commentCount,int forwardCount,int readCount) {
		if (null == sb) {
			sb = new StringBuilder();
		}

		sb.append("<div class=\"headline_main\">");
		// Each field is escaped on its own; escape returns null for null, and String.format writes
		// that as the text "null".
		sb.append(String.format("<h2>%s</h2>", escape(title)));
		sb.append(String
				.format("<div class=\"source\"><span class=\"address\">%s</span><span class=\"author\">%s</span></div>",
						from == null ? "" : "来源：" + escape(from), author == null ? "" : "作者：" + escape(author)));
		sb.append(String
				.format("<div class=\"reading\"><span class=\"number\" id=\"info_counts\">阅读量：%d　评论：%d　转发：%d</span><span class=\"time\">%s</span></div>",

						readCount,commentCount,forwardCount,
						escape(time)));
		sb.append("</div>");

		return sb;
	}

	// for im displaying
	public StringBuilder toHtmlForIm(StringBuilder sb) {
		if (null == sb) {
			sb = new StringBuilder();
		}
		// When from is null, it is dropped along with its two &nbsp; separators.
		if (from != null)
			sb.append(String
					.format("<div class=\"periodical\">%s</div><div class=\"periodical periodical_div\">%s &nbsp;&nbsp;%s</div>",
							escape(title), escape(time), escape(from)));
		else
			sb.append(String
					.format("<div class=\"periodical\">%s</div><div class=\"periodical periodical_div\">%s</div>",
							escape(title), escape(time)));
		return sb;

	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * 标题
	 */
	@SerializedName("title")
	public String title;

	/**
	 * 发布时间
	 */
	@SerializedName("time")
	public String time;

	/**
	 * 作者
	 */
	@SerializedName("author")
	public String author;

	/**
	 * 文章来源
	 */
	@SerializedName("from")
	public String from;

}
