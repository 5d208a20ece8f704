/*
 * Runs an update check through the UpdateManager library and, when a release is offered, shows a
 * dialog whose buttons report back through Callback. checkUpdate handles the check result and
 * calls showUpdate; showUpdate can also be called on its own, and the ignore button records info.a
 * in GlobalStateMgr.
 */
package com.renmeren.kaoba.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dianxinos.appupdate.UpdateArchiveInfo;
import com.dianxinos.appupdate.UpdateManager;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.uiutils.ToastUtils;

/**
 * Asks the update service for a newer release and offers it.
 */
public class UpdateHelper {

	public interface Callback {
		/** updateType of the offered release (-1 when none was offered); cancelled when the user let it pass */
		void onUpdateShown(int updateType, boolean cancelled);
	}

	public static void checkUpdate(final Activity activity, final Callback callback) {
		UpdateManager.a(activity).checkUpdate(new UpdateManager.CheckListener() {
			@Override
			public void onChecked(UpdateArchiveInfo info, boolean failed) {
				// The result arrives later, so a finishing activity is skipped, since showing a
				// dialog on it would fail.
				if (activity.isFinishing()) {
					return;
				}
				// A failed check only shows a toast; the callback is not called in that case.
				if (failed) {
					ToastUtils.show(activity, activity.getString(R.string.kb_update_failed), 0);
				} else if (info == null) {
					ToastUtils.show(activity, activity.getString(R.string.kb_update_latest), 0);
					callback.onUpdateShown(-1, false);
				} else {
					showUpdate(activity, true, callback);
				}
			}
		});
	}

	/**
	 * Offers the release found by the last check. allowIgnore adds a button that stops offering this
	 * release again at start; a forced release (type 2) can only be taken or left with the app.
	 */
	public static void showUpdate(final Activity activity, boolean allowIgnore, final Callback callback) {
		// A null result shows nothing and calls no callback.
		final UpdateArchiveInfo info = UpdateManager.a(activity).q();
		if (info == null) {
			return;
		}
		// The dialog cannot be dismissed by back or by an outside touch, so it closes only through
		// a button, and each button reports to the callback.
		AlertDialog.Builder b = new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.kb_update_title, info.b)).setMessage(info.d)
				.setCancelable(false)
				.setPositiveButton(R.string.kb_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// info.e is parsed as a URI and opened with ACTION_VIEW before the
						// callback runs with cancelled false.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.e)));
						callback.onUpdateShown(info.c, false);
					}
				}).setNegativeButton(R.string.kb_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Later stores nothing in GlobalStateMgr.
						callback.onUpdateShown(info.c, true);
					}
				});
		if (allowIgnore && info.c != 2) {
			b.setNeutralButton(R.string.kb_update_ignore, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					GlobalStateMgr.getInstance().setStoredVersionCode(activity, info.a);
					callback.onUpdateShown(info.c, true);
				}
			});
		}
		b.show();
	}
}
