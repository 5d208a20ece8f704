/*
 * Watches download notifications for the library shown in FragLibDetail. It keeps actionButton's
 * text and status tag in step with the download manager's event for that URI: start, finish,
 * failure or pause. On finish it records where the library file now lives, clears the load token,
 * saves the directory through the lib DAO and notifies observers of the library's own URI. Events
 * whose token differs from outer.lib.loadToken are ignored, as are events when no library is
 * bound.
 */
package com.renmeren.kaoba.afrag;

import android.net.Uri;
import android.os.Handler;

import com.renmeren.kaoba.afrag.file.FileMgr;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.Load;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;

import java.io.File;

/**
 * Download observer that keeps the action button in step with the shown library's download.
 */
class FragLibDetail$DownloadObserver extends DataObserver {
	final FragLibDetail outer;

	FragLibDetail$DownloadObserver(final FragLibDetail detail, Handler handler) {
		super(handler);
		this.outer = detail;
	}

	@Override
	public void onChange(Uri uri, Object data) {
		// The last path segment is the download token; a non-numeric segment throws
		// NumberFormatException.
		long token = Long.parseLong(uri.getLastPathSegment());

		// Ignores other downloads and the case where no library is bound.
		if (outer.lib == null || token != outer.lib.loadToken) {
			return;
		}

		// 下载的token与FragLibDetail中的一致，才处理，否则不处理
		if (ZHLoadManager.getInstance()
				.getDownloadManager()
				.matchesStatus(uri, LoadResolver.EVENT_START)) {

			// Each text and tag pair must match a status that onClick handles.
			outer.actionButton.setText("暂停下载");
			outer.actionButton
					.setTag(Load.STATUS_LOADING);

		} else if (ZHLoadManager.getInstance()
				.getDownloadManager()
				.matchesStatus(uri, LoadResolver.EVENT_FINISH)) {// 下载结束
			// 查询并更新此题库的下载状态

			HttpDownloadInfo downloadInfo = (HttpDownloadInfo) ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(token);

			File file = new File(downloadInfo.filePath);

			// The finished file is located in FileMgr by its file name.
			File dest = FileMgr.getInstance().getLibFile(file.getName());

			// localDir is set on the shown object before the token is cleared, so both fields
			// change together for bindLib.
			outer.lib.localDir = dest.getAbsolutePath();
			// Clearing the token makes bindLib treat the library as downloaded. The directory is
			// saved to the DB and other observers are notified.
			outer.lib.loadToken = 0;
			ExamDbHelper.getInstance().getLibDao().updateLocalDir(outer.lib.lib_id, outer.lib.localDir);

			// Observers of this library's URI receive the updated ExamLib object itself as the
			// data.
			Uri u = UriMgr.getInstance().getUri(1, outer.lib.lib_id);
			DataResolver.getInstance().notifyObservers(u, outer.lib);
			// The finished tag and label replace any pause or failure state left from earlier
			// events.
			outer.actionButton.setText("进入题库");
			outer.actionButton.setTag(Load.STATUS_FINISHED);

		} else if (ZHLoadManager.getInstance()
				.getDownloadManager()
				.matchesStatus(uri, LoadResolver.EVENT_FAIL)) {// 下载失败
			// Tag 20 makes onClick start a new download.
			outer.actionButton.setText("重新下载");
			outer.actionButton
					.setTag(Load.STATUS_FAILED);
		} else if (ZHLoadManager
				.getInstance()
				.getDownloadManager()
				.matchesStatus(uri, LoadResolver.EVENT_PAUSE)) {
			// Paused shows a resume label; the paused tag lets onClick resume.
			outer.actionButton.setText("继续下载");
			outer.actionButton
					.setTag(Load.STATUS_PAUSED);
		}
	}
};
