/*
 * load() fetches the detail, fills the views and keeps the result in detail. The button then signs
 * up or cancels according to detail.isSigned, and a successful change calls load() again, so the
 * text and the count show the server's new state.
 */
package com.renmeren.kaoba.activities.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dto.activity.KBActivityDetail;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.util.StringUtil;

/**
 * One activity (extra "key_activity_id") with its description and the user's sign-up, which the
 * button makes or cancels.
 */
public class ActivityDetailActivity extends KBBaseActivity implements View.OnClickListener {

	private int activityId;
	private KBActivityDetail detail;
	private Button signButton;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.acitivty_detail;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		enableBackButton();
		setTitle("活动详情");
		// A missing extra gives -1, which is still passed to every request.
		activityId = getIntent().getIntExtra("key_activity_id", -1);
		signButton = (Button) findViewById(R.id.activity_sign);
		signButton.setOnClickListener(this);
		load();
	}

	private void load() {
		KBEngineFactory.getFindApi().getActivityDetail(this, activityId,
				new TaskCallback<KBActivityDetail, Failure, Object>() {
					@Override
					public void onSuccess(KBActivityDetail result) {
						// detail is set before the views, so the button works as soon as a load
						// succeeds. startTime is multiplied by 1000L, taking it as seconds and
						// formatting milliseconds; the long literal keeps large values from
						// overflowing, e.g. 2,000,000,000 s becomes 2,000,000,000,000 ms.
						detail = result;
						((TextView) findViewById(R.id.activity_title)).setText(result.title);
						((TextView) findViewById(R.id.activity_time)).setText(
								StringUtil.formatTime(result.startTime * 1000L));
						((TextView) findViewById(R.id.activity_desc)).setText(result.desc);
						((TextView) findViewById(R.id.activity_sign_count)).setText("已报名 " + result.signCount);
						signButton.setText(result.isSigned ? "取消报名" : "报名");
					}

					@Override
					public void onFailure(Failure failure) {
						DialogUtil.showFailureToast(ActivityDetailActivity.this, failure);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until a detail has loaded, since the action depends on isSigned.
		if (detail == null) {
			return;
		}
		// Shared by both actions: success reloads instead of flipping isSigned locally, and
		// failure only shows a toast and leaves the screen as it was.
		TaskCallback<Object, Failure, Object> callback = new TaskCallback<Object, Failure, Object>() {
			@Override
			public void onSuccess(Object result) {
				load();
			}

			@Override
			public void onFailure(Failure failure) {
				DialogUtil.showFailureToast(ActivityDetailActivity.this, failure);
			}
		};
		if (detail.isSigned) {
			KBEngineFactory.getFindApi().cancelActivitySign(this, activityId, callback);
		} else {
			KBEngineFactory.getFindApi().signActivity(this, activityId, callback);
		}
	}
}
