/*
 * Coordinates bank downloads between the exam API, ZHLoadManager's download manager and the local
 * bank table. startDownload asks for the download info, deletes any old file, queues the download
 * and stores the bank with the token it got back. finishObserver, registered when the class loads,
 * later writes the finished file's path into the bank. The token links the two steps: only a
 * finish whose token equals the stored loadToken updates the bank.
 */
package com.renmeren.kaoba.afrag.file;

import android.content.Context;
import android.net.Uri;

import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamLib.DownInfo;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.LoadResolver;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.task.TaskCallback;

import java.io.File;

/**
 * Downloads banks: asks the server where a bank's file is, downloads it into FileMgr's folder and
 * keeps the bank in the user's banks with its download token. A finished download is read into the
 * database even when no screen shows it.
 */
public class KBDownMgr {

    /**
     * Held here because DataResolver keeps observers weakly.
     */
    private static final DataObserver finishObserver = new DataObserver(null) {
        @Override
        public void onChange(Uri uri, Object data) {
            // The event data must be an HttpDownloadInfo; its ownerId selects the bank to update.
            HttpDownloadInfo info = (HttpDownloadInfo) data;
            ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(info.ownerId);
            // The token check skips finishes of an older download of the same bank, e.g. one
            // started before a restart stored a new loadToken.
            if (lib != null && lib.loadToken == info.token) {
                ExamDbHelper.getInstance().getLibDao().updateLocalDir(lib.lib_id, info.filePath);
            }
        }
    };

    static {
        // Runs once when the class is first used, so the observer is in place before this class
        // starts any download.
        ZHLoadManager.getInstance().getDownloadManager().addObserver(finishObserver, LoadResolver.EVENT_FINISH);
    }

    /**
     * A default bank of the data exchange comes with its names only: its info (subject count,
     * duration, marks) is fetched first, as the detail page does for a bank chosen from a list.
     */
    public static void startDownloadWithInfo(final Context context, final ExamLib lib) {
        KBEngineFactory.getExamApi().getLibInfo(context, lib.lib_id, new TaskCallback<ExamLib, Failure, Object>() {
            @Override
            public void onSuccess(ExamLib info) {
                // The category name comes from the bank that was passed in and overrides whatever
                // the fetched info holds.
                info.sec_category_name = lib.sec_category_name;
                startDownload(context, info);
            }

            @Override
            public void onFailure(Failure failure) {
                // If the info request fails, the download still starts with the bank as given.
                startDownload(context, lib);
            }
        });
    }

    public static void startDownload(final Context context, final ExamLib lib) {
        KBEngineFactory.getExamApi().getLoadInfo(context, lib.lib_id, 0, DownInfo.LOAD_OFFLINE,
                new TaskCallback<DownInfo, Failure, Object>() {
                    @Override
                    public void onSuccess(DownInfo info) {
                        File file = FileMgr.getInstance().getLibFile(lib.lib_id + ".json");
                        // Any old file for this bank is removed first, so the new download writes
                        // to an empty path.
                        file.delete();
                        lib.downInfo = info;
                        // Cleared so the stored bank has no local file until the finish handling
                        // sets localDir.
                        lib.localDir = null;
                        lib.loadInfo = null;
                        // The token returned by addTask is stored on the bank, and finishObserver
                        // compares against it.
                        lib.loadToken = ZHLoadManager.getInstance().getDownloadManager().addTask(context, info.size, info.downUrl,
                                file.getAbsolutePath(), lib.name, lib.lib_id);
                        // The bank row is stored with its new token before the status check below,
                        // so updateLocalDir has a row to change.
                        ExamDbHelper.getInstance().getLibDao().insertLib(lib);
                        // a download that ended before the bank was stored
                        HttpDownloadInfo load = ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(lib.loadToken);
                        if (load != null && load.status == HttpDownloadInfo.STATUS_FINISHED) {
                            ExamDbHelper.getInstance().getLibDao().updateLocalDir(lib.lib_id, load.filePath);
                        }
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        DialogUtil.showFailureToast(context, failure);
                    }
                });
    }
}
