/*
 * Template for the app's screens. onCreate sets the shared frame, shows or hides the title bar
 * from titleType(), inflates layoutResId() into rootLayout, and only then calls continueCreate, so
 * subclasses find their views ready. Title buttons are added to the left or right bar with an int
 * tag, and every click comes back through onTitleClicked, which closes the screen for TITLE_BACK.
 * It also wraps a single tagged waiting dialog, an alert dialog, cancelling the tasks tagged with
 * this activity, and a handler built with this activity as its listener.
 */
package com.renmeren.kaoba.activities;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.dialog.AlertDialogFragment;
import com.renmeren.kaoba.dialog.ProgressDialogFragment;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;
import com.renmeren.kaoba.utils.MyHandler;
import com.renmeren.kaoba.utils.MyHandler.HandlerListener;
import com.dratera.lib.async.ThreadManager;

/**
 * Base of the app's screens: a title bar (titleType 1) over rootLayout, which holds the layout of
 * layoutResId() and the fragment container R.id.content. Subclasses build in continueCreate.
 */
public class KBBaseActivity extends FragmentActivity implements HandlerListener {

	/** tag of the back button that enableBackButton adds */
	public static final int TITLE_BACK = 602;

	private static final String TAG_WAITING = "kb_waiting";

	/**
	 * Created at construction with this activity as its listener; the base handleMessage consumes
	 * nothing and returns false.
	 */
	public MyHandler handler = new MyHandler(this);

	protected ViewGroup rootLayout;
	private View titleBar;
	private TextView titleView;
	private LinearLayout titleLeft;
	private LinearLayout titleRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_base);
		rootLayout = (ViewGroup) findViewById(R.id.root_layout);
		titleBar = findViewById(R.id.kb_title_bar);
		titleView = (TextView) findViewById(R.id.kb_title_text);
		titleLeft = (LinearLayout) findViewById(R.id.kb_title_left);
		titleRight = (LinearLayout) findViewById(R.id.kb_title_right);
		titleBar.setVisibility(titleType() == 1 ? View.VISIBLE : View.GONE);
		// getTitle() here is the title before continueCreate sets its own; later setTitle calls
		// reach the bar through onTitleChanged.
		titleView.setText(getTitle());
		// 0 means no body layout, so rootLayout is left empty for subclasses to fill, as
		// PhotoViewActivity does.
		if (layoutResId() != 0) {
			getLayoutInflater().inflate(layoutResId(), rootLayout);
		}
		// Called last so overrides can use rootLayout, the title bar and the inflated body views.
		continueCreate(savedInstanceState);
	}

	protected void continueCreate(Bundle savedInstanceState) {
	}

	/** 1: with a title bar; any other value: none. */
	protected int titleType() {
		return 0;
	}

	/** the body layout, 0 for none */
	protected int layoutResId() {
		return 0;
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Guards title changes that arrive before onCreate has looked up titleView; that case is
		// covered by the setText(getTitle()) in onCreate.
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void enableBackButton() {
		addLeftTitleButton(TitleCreatorFactory.getInstance().createImageButton(this, getString(R.string.kb_back),
				R.drawable.kb_title_back), TITLE_BACK);
	}

	public void addLeftTitleButton(View v, int tag) {
		addTitleButton(titleLeft, v, tag);
	}

	public void addRightTitleButton(View v, int tag) {
		addTitleButton(titleRight, v, tag);
	}

	/** An image button whose tag is its normal image's id. */
	public void addRightTitleButton(int normalResId, int pressedResId) {
		addRightTitleButton(TitleCreatorFactory.getInstance().createImageButton(this, null, normalResId), normalResId);
	}

	private void addTitleButton(LinearLayout parent, View v, final int tag) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onTitleClicked(view, tag);
			}
		});
		// Each button takes its natural width and the bar's full height, and is appended after any
		// buttons already added.
		parent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void onTitleClicked(View v, int tag) {
		if (tag == TITLE_BACK) {
			finish();
		}
	}

	public void showWaitingDialog(String msg) {
		// Dismisses an earlier waiting dialog first, so repeated calls replace it rather than
		// stacking dialogs under the same tag.
		hideWaitingDialog();
		ProgressDialogFragment.newInstance(null, msg).show(getSupportFragmentManager(), TAG_WAITING);
	}

	public void hideWaitingDialog() {
		Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_WAITING);
		// The instanceof check also covers null, when no waiting dialog is showing.
		if (f instanceof ProgressDialogFragment) {
			((ProgressDialogFragment) f).dismiss();
		}
	}

	public void showAlertDialog(String msg) {
		AlertDialogFragment.newInstance(getString(R.string.app_name), msg).show(getSupportFragmentManager(), "kb_alert");
	}

	/** cancels the tasks started with this activity as their tag */
	public void cancelTask() {
		ThreadManager.getInstance().cancelTasks(this, true);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
