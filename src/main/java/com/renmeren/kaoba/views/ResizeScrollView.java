/*
 * Records each height change and the current height in public fields, and forwards the change to
 * an optional listener so a screen can react when the view shrinks or grows.
 */
package com.renmeren.kaoba.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its size changes (the soft keyboard rising or falling) to a listener.
 */
public class ResizeScrollView extends ScrollView {

	/** new height minus old height of the last change */
	public int heightChange;
	public int currentHeight;
	private ResizeListener listener;

	public ResizeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(ResizeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		heightChange = h - oldh;
		currentHeight = h;
		// The first layout has an old height of 0; skipping it keeps the initial sizing from being
		// reported as a change.
		if (listener != null && oldh != 0) {
			listener.onSizeChanged(this, oldw, oldh, w, h);
		}
	}
}
