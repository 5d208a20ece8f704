/*
 * Builds title-bar buttons in code through one stateless shared instance; the framed text button
 * starts from the plain one and only adds a background, and createImageCreator gives exactly the
 * same view as createImageButton.
 */
package com.renmeren.kaoba.uiutils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;

/**
 * Makes the buttons that go into the title bar of KBBaseActivity.
 */
public class TitleCreatorFactory {

	private static final TitleCreatorFactory instance = new TitleCreatorFactory();

	public static TitleCreatorFactory getInstance() {
		return instance;
	}

	/** A text button with no frame. */
	public View createTextButton(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		// Text size is in sp so it follows the user's font scale, while the padding below is in
		// raw pixels and so looks narrower on denser screens.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setTextColor(context.getResources().getColor(R.color.kb_title_text));
		tv.setPadding(20, 0, 20, 0);
		return tv;
	}

	/** A text button drawn as a button. */
	public View createTitleButton(Context context, String text) {
		View v = createTextButton(context, text);
		v.setBackgroundResource(R.drawable.kb_title_button);
		return v;
	}

	/** An image button; text, when given, is its description. */
	public View createImageButton(Context context, String text, int resId) {
		ImageView iv = new ImageView(context);
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setPadding(20, 0, 20, 0);
		// A null text leaves the view with no content description.
		iv.setContentDescription(text);
		return iv;
	}

	public View createImageCreator(Context context, String text, int resId) {
		return createImageButton(context, text, resId);
	}
}
