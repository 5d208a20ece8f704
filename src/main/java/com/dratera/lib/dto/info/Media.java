/*
 * Image or video item inside a paragraph, written into the shared StringBuilder as HTML. Which
 * markup is used depends on the small flag and on whether video_url is set. Video items link to
 * the app's own scheme so a tap can play the video.
 */
package com.dratera.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;

public class Media implements Serializable {

	public StringBuilder toHtml(StringBuilder sb, boolean small) {
		if (sb == null) {
			sb = new StringBuilder();
		}

		// The values are escaped before the emptiness checks; a null field stays null.
		String video_url = escape(this.video_url);
		String url = escape(this.url);
		String describe = escape(this.describe);

		// Paragraph passes true when it also has text, giving a thumbnail floated beside the text;
		// false gives a centred full-width picture.
		if (!small) {
			//大图，居中
			if (!StringUtil.isNullOrEmpty(video_url)) {
				sb.append(String
						.format("<div class=\"article-img textCenter\"><a href=\"%s://onVideoPlay?src=%s\"><img src=\"%s\" /><span class=\"filter0\"><img src=\" webview_video_icon_big.png\" style=\" width:200px;\"  /></span>",
								StaticWrapper.getAppName(), video_url, url));
				if (!StringUtil.isNullOrEmpty(describe)) {
					sb.append(String
							.format("<span class=\"filter1\"></span><span class=\"filter\">&nbsp;</span><span class=\"filter7\">%s</span><span class=\"filter3\"></span>",
									describe));
				}
				sb.append("</a></div>");
			
			} else {
				// A non-empty description is used both as the alt text and as a caption span.
				if (!StringUtil.isNullOrEmpty(describe)) {
					sb.append(String.format(
							"<div class=\"article-img2 textCenter\"><img src=\"%s\" alt=\"%s\" /><span class=\"filter1\"></span><span class=\"filter\">&nbsp;</span><span class=\"filter7\">%s</span><span class=\"filter3\"></span></div>",
							url, describe, describe));
				} else {
					sb.append(String
							.format("<div class=\"article-img2 textCenter\"><img src=\"%s\" /></div>",
									url));
				}
			}
		} else {
			// 小图居右
			if (!StringUtil.isNullOrEmpty(video_url)) {
				sb.append(String
						.format("<div class=\"article-img1\"><a href=\"%s://onVideoPlay?src=%s\"><img src=\"%s\"/><span class=\"filter5\"><img src=\"webview_video_icon.png\" style=\"width:50px; height:50px\"></span></a></div>",
								StaticWrapper.getAppName(), video_url, url));
			} else {
				// A null description becomes an empty alt so the literal text "null" is not
				// written.
				sb.append(String
						.format("<div class=\"article-img1\"><img src=\"%s\" alt=\"%s\"/><span class=\"filter4\">&nbsp;</span></div>",
								url, describe != null ? describe : ""));
			}
		}
		return sb;
	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * 媒体播放全路径地址
	 */
	@SerializedName("video_url")
	public String video_url;

	/**
	 * 视频截图，或者图片
	 */
	@SerializedName("url")
	public String url;

	/**
	 * 图片描述
	 */
	@SerializedName("describe")
	public String describe;
}
