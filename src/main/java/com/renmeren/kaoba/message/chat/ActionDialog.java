/*
 * Builds the whole layout in code in onCreate: a vertical white column, padded at the bottom,
 * holding the optional title and message, one clickable row per item and an optional close button.
 * Every click dismisses the dialog before it calls the listener, so the listener never needs to
 * dismiss it. A null listener still lets clicks close the dialog.
 */
package com.renmeren.kaoba.message.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog of actions: an optional title and message, one row per item (the listener gets the
 * item's index) and a button that closes it (index -1).
 */
public class ActionDialog extends Dialog {

	private final String title;
	private final String message;
	private final String negBtnText;
	/**
	 * A null or empty list gives no item rows.
	 */
	private final List<String> items;
	private final DialogInterface.OnClickListener listener;
	/**
	 * Bottom padding in pixels, since setPadding takes pixels.
	 */
	private final int paddingBottom;

	public ActionDialog(Context context, int theme, String title, String message, String negBtnText,
			List<String> items, DialogInterface.OnClickListener listener, int paddingBottom) {
		super(context, theme);
		this.title = title;
		this.message = message;
		this.negBtnText = negBtnText;
		this.items = items;
		this.listener = listener;
		this.paddingBottom = paddingBottom;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);
		root.setPadding(0, 0, 0, paddingBottom);
		// The title and message rows are not clickable. Title, message and item text are 18, 14
		// and 16 sp, as setTextSize(int) uses sp.
		if (title != null) {
			root.addView(text(title, 18, false, 0));
		}
		if (message != null) {
			root.addView(text(message, 14, false, 0));
		}
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				root.addView(text(items.get(i), 16, true, i));
			}
		}
		if (negBtnText != null) {
			Button b = new Button(getContext());
			b.setText(negBtnText);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						// BUTTON_POSITIVE is -1, which cannot collide with an item index because
						// indexes start at 0.
						listener.onClick(ActionDialog.this, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			root.addView(b);
		}
		setContentView(root);
	}

	/**
	 * index is final so the click listener can capture it. For rows that are not clickable it is
	 * ignored.
	 */
	private TextView text(String s, int size, boolean clickable, final int index) {
		TextView tv = new TextView(getContext());
		tv.setText(s);
		tv.setTextSize(size);
		tv.setGravity(Gravity.CENTER);
		// The padding is 24 px on every side, whatever the screen density.
		tv.setPadding(24, 24, 24, 24);
		if (clickable) {
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					if (listener != null) {
						listener.onClick(ActionDialog.this, index);
					}
				}
			});
		}
		return tv;
	}
}
