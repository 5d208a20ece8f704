/*
 * Recommendation banner parsed from JSON, rendered either as a full block with logo, name and text
 * or, for IM pages, as a single name span.
 */
package com.dratera.lib.dto.info;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.dratera.lib.StaticWrapper;

import java.io.Serializable;
import java.util.Random;

public class Recommend implements Serializable {

	@SerializedName("uid")
	public long uid;
	
	@SerializedName("name")
	public String name;

	@SerializedName("logo")
	public String logo;

	@SerializedName("title")
	public String title;
	
	@SerializedName("text")
	public String text;

	public StringBuilder toHtml(StringBuilder sb) {
		if (null == sb) {
			sb = new StringBuilder();
		}
		// RANDOM.nextInt(3) returns 0 to 2, picking one of the three COLORS entries, so the banner
		// colour can change with each rendering.
		sb.append("<div class=\"referee_main\" style=\"background:" + COLORS[RANDOM.nextInt(3)] + "\">");
		sb.append(String.format("<div class=\"referee_head\"><img src=\"%s\" border=\"0\"> </div>", escape(logo)));
		sb.append("<div class=\"referr_content\"><a href=\"" + StaticWrapper.getAppName() + ":\\\\recommend\">");
		sb.append(String.format("<div class=\"detail\"><span>推荐人：%s</span><strong>【点击查看】</strong></div>", escape(name)));
		sb.append(String.format("<p>推荐语：%s</p>", escape(text)));
		sb.append("</a></div></div>");
		return sb;
	}

	//for im
	public StringBuilder toHtmlForIm(StringBuilder sb) {
		if (null == sb) {
			sb = new StringBuilder();
		}
		sb.append(String.format("<span class=\"tuijian\">推荐人：%s</span>", escape(name)));
		return sb;
	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	private static final long serialVersionUID = 1L;

    private static final String[] COLORS = {"#eac461", "#7dbff1", "#a3ca60"};
    /**
     * Seeded from uptime at class load, so the colour sequence differs from one process start to
     * the next.
     */
    private static final Random RANDOM = new Random(SystemClock.uptimeMillis());
    
    public static final String HOST = "recommend";
}
