/*
 * Whole article parsed from JSON, rendered to one HTML page string for a WebView. Both renderers
 * build the same frame: document head with a stylesheet link, a wrapper div, the first
 * recommendation, the title, a divider, the body, and a related-articles list from the footers.
 * toHtml styles the wrapper by class name and prints read, comment and forward counts. toHtmlForIm
 * styles an element id instead and uses the shorter title and recommendation forms. Every part
 * writes into the same StringBuilder, so output order equals call order.
 */
package com.dratera.lib.dto.info;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Content implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 头
	 */
	@SerializedName("title")
	public Title title;

	/**
	 * 内容部分
	 */
	@SerializedName("body")
	public Body body;

	/**
	 * 相关链接
	 */
	@SerializedName("footer")
	public Footer[] footers;
	
	/**
	 * 推广位
	 */
	@SerializedName("recommend")
	public ArrayList<Recommend> recommend;
	
	public static final String STYLE_VER = "swipess-vertical";
	public static final String STYLE_HOR = "swipess-horizontal";
	private static final String HTMLDOC = "<!DOCTYPE html PUBLIC \"-//WAPFORUM//DTD XHTML Mobile 1.0//EN\" \"http://www.wapforum.org/DTD/xhtml-mobile10.dtd\">"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">"
			+ "<head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\" />";


	/**
	 * The title argument sets the page title tag only; the heading comes from the title field, and
	 * the three counts go to Title.toHtml.
	 */
	public String toHtml(String title, int pageWidth, int pageHeight, int commentCount,int forwardCount,int readCount) {

		StringBuilder sb = new StringBuilder(HTMLDOC);
		sb.append(String.format("<title>%s</title></head>", escape(title)));
		sb.append("<link rel=\"stylesheet\" href=\"mobileinfo.css\" />");
		 sb.append("<style type=\"text/css\">\n");
		 sb.append(String.format(".%s{\n",STYLE_HOR));
		 sb.append("font-size: 100%;\n");
		 // Page size is printed in CSS pixels: pageWidth 360 gives "-webkit-column-width:360px;".
		 sb.append(String.format("-webkit-column-width:%dpx;\n",pageWidth));
		 sb.append(String.format("height:%dpx;\n",pageHeight));
		 sb.append("}\n");
		 
		 // The style block defines the horizontal class, but the wrapper below uses the vertical
		 // class, which is declared with no rules.
		 sb.append(String.format(".%s{}\n",STYLE_VER));
		 sb.append("</style>");
		sb.append("<body>");
		
		sb.append(String.format("<div class=\"%s\">",STYLE_VER));
		sb.append("<div class=\"container border-gary\"><div class=\"content\">");
		//推广位
		if (recommend != null && recommend.size() > 0) {
			// Only the first recommendation is rendered; any others in the list are ignored.
			recommend.get(0).toHtml(sb);

		}

		if (this.title != null) {
			sb = this.title.toHtml(sb,commentCount,forwardCount,readCount);
		}
		sb.append("<div class=\"boder1 clear\">&nbsp;</div>");
		if (body != null) {
			sb = body.toHtml(sb);
		}
		if (footers != null && footers.length > 0) {
			sb.append("<div class=\"related_main\">");
			sb.append("<h3>相关文章:</h3>");
			sb.append("<ul>");
			for (Footer footer : footers) {
				sb = footer.toHtml(sb);
			}
			sb.append("</ul>");
			sb.append("</div>");
		}
		// The three closing tags end the content, container and wrapper divs opened above.
		sb.append("<div style=\"height:20px\">&nbsp;</div></div></div></div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}


	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Same output as toHtml except the wrapper is styled through the id swipe-horizontal, no
	 * counts are shown, and the IM forms of title and recommendation are used.
	 */
	public String toHtmlForIm(String title, int pageWidth, int pageHeight) {

		StringBuilder sb = new StringBuilder(HTMLDOC);
		sb.append(String.format("<title>%s</title></head>", escape(title)));
		sb.append("<link rel=\"stylesheet\" href=\"mobileinfo.css\" />");
		 sb.append("<style type=\"text/css\">\n");
		 sb.append("#swipe-horizontal{\n");
		 sb.append("font-size: 100%;\n");
		 sb.append(String.format("-webkit-column-width:%dpx;\n",pageWidth));
		 sb.append(String.format("height:%dpx;\n",pageHeight));
		 sb.append("}\n");
		 sb.append("</style>");
		sb.append("<body>");
		
		sb.append("<div id=\"swipe-horizontal\">");
		sb.append("<div class=\"container border-gary\"><div class=\"content\">");
		//推广位
		if (recommend != null && recommend.size() > 0) {
			recommend.get(0).toHtmlForIm(sb);

		}

		if (this.title != null) {
			sb = this.title.toHtmlForIm(sb);
		}
		sb.append("<div class=\"boder1 clear\">&nbsp;</div>");
		if (body != null) {
			sb = body.toHtml(sb);
		}
		if (footers != null && footers.length > 0) {
			sb.append("<div class=\"related_main\">");
			sb.append("<h3>相关文章:</h3>");
			sb.append("<ul>");
			for (Footer footer : footers) {
				sb = footer.toHtml(sb);
			}
			sb.append("</ul>");
			sb.append("</div>");
		}
		sb.append("<div style=\"height:20px\">&nbsp;</div></div></div></div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
}
