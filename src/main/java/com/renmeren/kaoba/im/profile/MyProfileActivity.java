/*
 * On create, loads the current user's detail behind a waiting dialog. fill puts that detail into
 * the editors and keeps it in detail, which save and the avatar upload then change in place. save
 * checks the nickname, copies every editor back into detail, and chains refreshUserDetail and then
 * saveUserDetail. An avatar pick copies the content to a cache file and sends it with
 * submitUserDetail. Every successful path ends in Saved, which refills the form from the server's
 * answer.
 */
package com.renmeren.kaoba.im.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dto.profile.IMUserDetail;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.engine.ZHProfileApi;
import com.renmeren.kaoba.uiutils.KBUIUtils;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;
import com.renmeren.kaoba.views.RoundedImageView;
import com.dratera.improtocol.AppPreference;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The logged-in user's profile: shown from the server, edited and saved (basic fields, then the
 * contact fields); tapping the avatar picks an image and uploads it.
 */
public class MyProfileActivity extends KBBaseActivity implements View.OnClickListener {

	/**
	 * The tag of the save title button, matched in onTitleClicked.
	 */
	private static final int TAG_SAVE = 100;
	private static final int REQUEST_PICK_AVATAR = 1;

	private RoundedImageView avatarView;
	private EditText nicknameEditor;
	private RadioGroup genderGroup;
	private EditText titleEditor;
	private EditText signatureEditor;
	private EditText mobileEditor;
	private EditText emailEditor;

	/**
	 * Stays null until the first load succeeds, and save and avatar picks do nothing before then.
	 */
	private IMUserDetail detail;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.im_profile_me;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle(getString(R.string.kb_profile));
		enableBackButton();
		addRightTitleButton(TitleCreatorFactory.getInstance().createTextButton(this, getString(R.string.kb_save)),
				TAG_SAVE);
		avatarView = (RoundedImageView) findViewById(R.id.profile_avatar);
		avatarView.setOnClickListener(this);
		nicknameEditor = (EditText) findViewById(R.id.profile_nickname);
		genderGroup = (RadioGroup) findViewById(R.id.profile_gender);
		titleEditor = (EditText) findViewById(R.id.profile_title);
		signatureEditor = (EditText) findViewById(R.id.profile_signature);
		mobileEditor = (EditText) findViewById(R.id.profile_mobile);
		emailEditor = (EditText) findViewById(R.id.profile_email);

		showWaitingDialog(getString(R.string.loading));
		api().getUserDetail(AppPreference.getInstance().getUserId(), new TaskCallback<IMUserDetail, Failure, Object>() {
			@Override
			public void onSuccess(IMUserDetail result) {
				hideWaitingDialog();
				fill(result);
			}

			@Override
			public void onFailure(Failure failure) {
				hideWaitingDialog();
				DialogUtil.showFailureToast(MyProfileActivity.this, failure);
			}
		});
	}

	private ZHProfileApi api() {
		return KBEngineFactory.getProfileApi(getApplicationContext());
	}

	final void fill(IMUserDetail d) {
		// Replaces detail with the given object, so later edits change the last copy the server
		// returned.
		detail = d;
		KBUIUtils.loadImage(d.avatar_url, avatarView, R.drawable.avatar_default);
		nicknameEditor.setText(d.nickname);
		// Gender 0 checks male and 1 checks female. Any other value passes -1, which clears the
		// radio group's selection.
		genderGroup.check(d.gender == 0 ? R.id.profile_male : d.gender == 1 ? R.id.profile_female : -1);
		titleEditor.setText(d.title);
		signatureEditor.setText(d.signature);
		mobileEditor.setText(d.mobile);
		emailEditor.setText(d.email);
	}

	@Override
	public void onTitleClicked(View v, int tag) {
		// Other tags, such as the back button, go to the base class.
		if (tag == TAG_SAVE) {
			save();
		} else {
			super.onTitleClicked(v, tag);
		}
	}

	private void save() {
		if (detail == null) {
			return;
		}
		// The nickname is trimmed first, so a nickname of only spaces counts as empty and blocks
		// the save.
		String nickname = nicknameEditor.getText().toString().trim();
		if (nickname.length() == 0) {
			DialogUtil.showToast(this, getString(R.string.kb_profile_nickname_empty));
			return;
		}
		detail.nickname = nickname;
		int checked = genderGroup.getCheckedRadioButtonId();
		// No checked button (id -1) stores 2, the reverse of fill, so a gender of 2 stays
		// unchanged through a save.
		detail.gender = checked == R.id.profile_male ? 0 : checked == R.id.profile_female ? 1 : 2;
		detail.title = titleEditor.getText().toString().trim();
		detail.signature = signatureEditor.getText().toString().trim();
		detail.mobile = mobileEditor.getText().toString().trim();
		detail.email = emailEditor.getText().toString().trim();
		showWaitingDialog(getString(R.string.kb_saving));
		// The anonymous subclass replaces onSuccess, so the waiting dialog stays up and the form
		// is not refilled until the second call finishes. A failure in either call reaches
		// Saved.onFailure, which hides the dialog.
		api().refreshUserDetail(detail, new Saved() {
			@Override
			public void onSuccess(IMUserDetail result) {
				// Sends the edited detail field, not the result of the first call.
				api().saveUserDetail(detail, new Saved());
			}
		});
	}

	/** Shows what the server saved; the IM side fetches the user's own card again. */
	class Saved extends TaskCallback<IMUserDetail, Failure, Object> {
		@Override
		public void onSuccess(IMUserDetail result) {
			hideWaitingDialog();
			fill(result);
			// The broadcast is local, so only receivers inside this app get it.
			LocalBroadcastManager.getInstance(MyProfileActivity.this).sendBroadcast(new Intent(
					"com.renmeren.kaoba.intent.action.GET_USER_VCARD").putExtra("uid", AppPreference.getInstance().getUserId()));
			DialogUtil.showToast(MyProfileActivity.this, getString(R.string.kb_saved));
		}

		@Override
		public void onFailure(Failure failure) {
			hideWaitingDialog();
			DialogUtil.showFailureToast(MyProfileActivity.this, failure);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the avatar view registers this listener, so every click here starts an avatar pick.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK_AVATAR);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and picks made before the profile has loaded are
		// all ignored.
		if (requestCode == REQUEST_PICK_AVATAR && resultCode == RESULT_OK && data != null && data.getData() != null
				&& detail != null) {
			// The picked content is read through the content resolver and copied into a file,
			// because detail.avatarPath holds a file path.
			File file = copyToCache(data.getData());
			if (file == null) {
				DialogUtil.showToast(this, getString(R.string.zh_failed_operation));
				return;
			}
			detail.avatarPath = file.getPath();
			showWaitingDialog(getString(R.string.kb_saving));
			api().submitUserDetail(detail, new Saved());
		}
	}

	/**
	 * Each pick overwrites the same cache file, avatar_upload. The copy ends when read returns 0
	 * or -1. Any exception, including one from a null stream, returns null, which the caller
	 * reports as a failed operation.
	 */
	private File copyToCache(Uri uri) {
		try {
			File file = new File(getCacheDir(), "avatar_upload");
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}
}
