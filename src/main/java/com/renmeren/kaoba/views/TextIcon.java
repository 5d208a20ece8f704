/*
 * A TextRow whose right view is an ImageView; setIcon loads its image from a resource, and the
 * getters return the label and the icon view.
 */
package com.renmeren.kaoba.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A settings row with an icon on the right.
 */
public class TextIcon extends TextRow<ImageView> {

	public TextIcon(Context context) {
		super(context, new ImageView(context));
	}

	public TextView getTitleView() {
		return textView;
	}

	public ImageView getRightView() {
		return rightView;
	}

	public void setIcon(int resId) {
		rightView.setImageResource(resId);
	}
}
