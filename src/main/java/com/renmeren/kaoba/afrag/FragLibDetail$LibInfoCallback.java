/*
 * Handles the fetched library detail. On success it merges local download state from the DAO's
 * cached copy, or stores a library not seen before, then binds it into FragLibDetail and ends the
 * pull-to-refresh. A failure only ends the refresh.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * Result of getLibDetail.
 */
class FragLibDetail$LibInfoCallback extends TaskCallback<ExamLib, Failure, Object> {
	final FragLibDetail outer;

	FragLibDetail$LibInfoCallback(final FragLibDetail detail) {
		super();
		this.outer = detail;
	}

	@Override
	public void onFailure(Failure failure) {
		outer.pullProxy.onRefreshComplete();
	}

	@Override
	public void onSuccess(ExamLib lib) {
		if (lib != null) {
			// If a stored copy exists, its local download fields are refreshed and carried over to
			// the fetched object.
			ExamLib stored = ExamDbHelper.getInstance().getLibDao().getLibArray().get(lib.lib_id);
			if (stored != null) {
				stored.refreshLoadInfo();
				// The fetched object replaces the stored one on screen, so its local directory and
				// token must be copied over or a downloaded library would look undownloaded.
				lib.copyLocalFieldFrom(stored);

			} else {
				ExamDbHelper.getInstance().getLibDao().insertLib(lib);
			}
			// Replacing outer.lib changes the object whose loadToken DownloadObserver compares
			// against.
			outer.lib = lib;
			outer.bindLib(outer.lib);
			outer.pullProxy.onRefreshComplete();
		}

	}

}
