/*
 * Composes a feed for the current bank. The text comes from contentInput and an optional photo
 * path from the intent or the gallery picker. The send button hands both to PostFeedMgr.post. On
 * success the screen closes; on failure it shows a toast and keeps the input.
 */
package com.renmeren.kaoba.activity.feed;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.PostFeedMgr;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Writes a feed for the current bank, with a picture picked from the gallery if wanted.
 */
public class PostFeedActivity extends KBBaseActivity implements View.OnClickListener {

	/**
	 * Lets a caller open the screen with a picture already chosen.
	 */
	public static final String EXTRA_PHOTO_PATH = "photo_path";
	private static final int TAG_SEND = 100;
	private static final int REQ_PICK = 1;

	private EditText contentInput;
	private TextView photoView;
	private String photoPath;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.post;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		enableBackButton();
		setTitle("发表");
		addRightTitleButton(TitleCreatorFactory.getInstance().createTextButton(this, "发送"),
				TAG_SEND);
		contentInput = (EditText) findViewById(R.id.post_content);
		photoView = (TextView) findViewById(R.id.post_photo);
		photoView.setOnClickListener(this);
		setPhoto(getIntent().getStringExtra(EXTRA_PHOTO_PATH));
	}

	/**
	 * The label shows only the file name. For "/sdcard/a/b.jpg", lastIndexOf('/') + 1 starts after
	 * the last slash and gives "b.jpg". A path without a slash gives -1 + 1 = 0, so the whole path
	 * is shown.
	 */
	private void setPhoto(String path) {
		photoPath = path;
		photoView.setText(path == null ? "添加图片" : path.substring(path.lastIndexOf('/') + 1));
	}

	@Override
	public void onClick(View v) {
		// The photo label is the only view with this listener, so any click here opens the gallery
		// picker.
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the current photo unchanged.
		if (requestCode == REQ_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Uri uri = data.getData();
			// The URI's own path is the fallback when the media query returns no cursor or no row.
			String path = uri.getPath();
			// MediaStore's DATA column holds the on-disk file path for a content URI.
			Cursor c = getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					path = c.getString(0);
				}
				// The cursor is closed whether or not a row was found.
				c.close();
			}
			setPhoto(path);
		}
	}

	@Override
	public void onTitleClicked(View v, int tag) {
		if (tag != TAG_SEND) {
			super.onTitleClicked(v, tag);
			return;
		}
		// photoPath may be null for a text-only feed. The bank id is read at send time, so it is
		// whichever bank is current then.
		PostFeedMgr.getInstance().post(this, PreferenceUtil.getInstance().getCurLibId(),
				contentInput.getText().toString(), photoPath, new TaskCallback<GroupFeed, Failure, Object>() {
					@Override
					public void onSuccess(GroupFeed result) {
						finish();
					}

					@Override
					public void onFailure(Failure failure) {
						DialogUtil.showFailureToast(PostFeedActivity.this, failure);
					}
				});
	}
}
