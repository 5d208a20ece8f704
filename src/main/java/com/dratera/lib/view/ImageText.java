/*
 * Vertical, centred layout with an ImageView above a TextView. Both views are created in code and
 * exposed as public fields for callers to configure.
 */
package com.dratera.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 上图下文的按钮
 */
public class ImageText extends LinearLayout {

	public final ImageView imageView;
	public final TextView textView;

	public ImageText(Context context) {
		this(context, null);
	}

	public ImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		imageView = new ImageView(context);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// Both children start at wrap-content size until setImageView changes the image size.
		addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * @param size 图片边长(像素)，小于0时按图片自身大小
	 */
	public void setImageView(int resId, int size) {
		imageView.setImageResource(resId);
		// The cast relies on the constructor having added imageView with
		// LinearLayout.LayoutParams.
		LayoutParams params = (LayoutParams) imageView.getLayoutParams();
		// A size of 0 or more is used for both width and height, so the image box is square; for
		// example, 48 gives 48×48.
		params.width = size < 0 ? LayoutParams.WRAP_CONTENT : size;
		params.height = size < 0 ? LayoutParams.WRAP_CONTENT : size;
		imageView.setLayoutParams(params);
	}

	public void setText(CharSequence text) {
		textView.setText(text);
	}
}
