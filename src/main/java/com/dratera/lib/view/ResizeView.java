/*
 * LinearLayout that forwards every size change, with both the old and new sizes, to one
 * ResizeListener.
 */
package com.dratera.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸改变时通知ResizeListener的布局(如软键盘弹出使窗口变矮)
 */
public class ResizeView extends LinearLayout {

	public interface ResizeListener {
		void onResize(int w, int h, int oldW, int oldH);
	}

	private ResizeListener listener;

	public ResizeView(Context context) {
		super(context);
	}

	public ResizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, size changes go unreported. On the first layout, the old width and
		// height passed on are 0.
		if (listener != null) {
			listener.onResize(w, h, oldw, oldh);
		}
	}
}
