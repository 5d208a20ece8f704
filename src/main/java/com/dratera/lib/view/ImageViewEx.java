/*
 * Plain ImageView subclass with the two standard constructors; it adds no behaviour of its own.
 */
package com.dratera.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片查看页中显示一张图片的视图
 */
public class ImageViewEx extends ImageView {

	public ImageViewEx(Context context) {
		super(context);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
