/*
 * Sends feedback from a title-bar button. send reads the trimmed opinion, refuses it when empty,
 * and otherwise posts the opinion and contact through the engine API behind a waiting dialog. On
 * success a toast is shown and the screen closes. On failure the screen stays open with the text
 * intact, so the user can send again.
 */
package com.renmeren.kaoba.activities.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Sends the user's opinion and contact to the server (SendFeedbackTask).
 */
public class FeedBackAcitivy extends KBBaseActivity {

	/**
	 * onTitleClicked uses this tag to tell the send button apart from the base class's title
	 * buttons.
	 */
	private static final int TAG_SEND = 100;

	private EditText opinionEditor;
	private EditText contactEditor;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.feed_back_layout;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle(getString(R.string.kb_feedback));
		enableBackButton();
		addRightTitleButton(TitleCreatorFactory.getInstance().createTextButton(this, getString(R.string.kb_send)),
				TAG_SEND);
		opinionEditor = (EditText) findViewById(R.id.feedback_opinion);
		contactEditor = (EditText) findViewById(R.id.feedback_contact);
	}

	@Override
	public void onTitleClicked(View v, int tag) {
		if (tag == TAG_SEND) {
			send();
		} else {
			// Other tags, such as the back button enabled above, keep the base behavior.
			super.onTitleClicked(v, tag);
		}
	}

	private void send() {
		String opinion = opinionEditor.getText().toString().trim();
		if (opinion.length() == 0) {
			DialogUtil.showToast(this, getString(R.string.kb_feedback_empty));
			return;
		}
		showWaitingDialog(getString(R.string.kb_sending));
		// The contact is optional and may be sent as an empty string.
		KBEngineFactory.getEngineApi().sendFeedback(this, opinion, contactEditor.getText().toString().trim(),
				new TaskCallback<Object, Failure, Object>() {
					@Override
					public void onSuccess(Object result) {
						hideWaitingDialog();
						DialogUtil.showToast(FeedBackAcitivy.this, getString(R.string.kb_feedback_done));
						finish();
					}

					@Override
					public void onFailure(Failure failure) {
						hideWaitingDialog();
						DialogUtil.showFailureToast(FeedBackAcitivy.this, failure);
					}
				});
	}
}
