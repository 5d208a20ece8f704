/*
 * Builds one tab of the home bar in code: a FrameLayout stacks the icon with a small badge pinned
 * to its top right corner, and a title sits below, all centred in a vertical LinearLayout. Callers
 * set the title, icon and unread count after construction, and the badge stays hidden until a
 * positive count arrives.
 */
package com.renmeren.kaoba.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;

/**
 * One tab of the home tab bar: an icon with an unread badge over its title.
 */
public class HomeTabImageView extends LinearLayout {

	private final ImageView imageView;
	private final TextView titleView;
	private final TextView badgeView;

	public HomeTabImageView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		FrameLayout frame = new FrameLayout(context);
		imageView = new ImageView(context);
		frame.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// The badge is added to the frame after the icon, so it draws on top of it.
		badgeView = new TextView(context);
		badgeView.setTextSize(10);
		badgeView.setTextColor(0xffffffff);
		badgeView.setBackgroundResource(R.drawable.kb_badge);
		badgeView.setGravity(Gravity.CENTER);
		// Hidden at first so a tab with no unread count shows no empty badge.
		badgeView.setVisibility(View.GONE);
		frame.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
		addView(frame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleView = new TextView(context);
		titleView.setTextSize(12);
		titleView.setGravity(Gravity.CENTER);
		addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setText(String text) {
		titleView.setText(text);
	}

	public TextView getTitleView() {
		return titleView;
	}

	/** resId the icon; badgeResId a badge image, or -1 for none */
	public void setImageView(int resId, int badgeResId) {
		imageView.setImageResource(resId);
	}

	public void setUnreadCount(int count) {
		if (count > 0) {
			// Counts above 99 are capped in the text, so 100 and 5000 both read "99+", while 7
			// reads "7".
			badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
			badgeView.setVisibility(View.VISIBLE);
		} else {
			// Zero or a negative count hides the badge completely.
			badgeView.setVisibility(View.GONE);
		}
	}
}
