/*
 * Lays out a label and a caller-supplied right view side by side; subclasses pick the right view's
 * type and expose both through the protected fields.
 */
package com.renmeren.kaoba.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a label on the left and a view of type T on the right.
 */
public class TextRow<T extends View> extends LinearLayout {

	protected final TextView textView;
	protected final T rightView;

	public TextRow(Context context, T rightView) {
		super(context);
		setOrientation(HORIZONTAL);
		textView = new TextView(context);
		// Width 0 with weight 1 lets the label take all the space the right view leaves, which
		// pushes that view to the right edge.
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		this.rightView = rightView;
		addView(rightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getTextView() {
		return textView;
	}
}
