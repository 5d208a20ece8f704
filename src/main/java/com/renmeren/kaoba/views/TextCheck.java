/*
 * A TextRow whose right view is a new CheckBox, with getters named for the label and the box.
 */
package com.renmeren.kaoba.views;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * A settings row with a check box on the right.
 */
public class TextCheck extends TextRow<CheckBox> {

	public TextCheck(Context context) {
		super(context, new CheckBox(context));
	}

	public TextView getLabelView() {
		return textView;
	}

	public CheckBox getCheckView() {
		return rightView;
	}
}
