/*
 * Implements the exam API by turning each call into one task started through execute. Most methods
 * forward their arguments unchanged. syncData first gathers local state: the current bank id from
 * preferences, that bank's version from the exam database, and the city and category versions from
 * the category database. searchLib converts its page and year arguments into the form that the
 * shared SearchLibTask takes.
 */
package com.renmeren.kaoba.engine;

import android.text.TextUtils;

import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamLib.DownInfo;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.datacache.dto.KBUser;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.renmeren.kaoba.engine.task.exam.GetBankUserTask;
import com.renmeren.kaoba.engine.task.exam.GetLibInfoTask;
import com.renmeren.kaoba.engine.task.exam.GetLoadInfoTask;
import com.renmeren.kaoba.engine.task.exam.GetResultOrderTask;
import com.renmeren.kaoba.engine.task.exam.GetUserbanksTask;
import com.renmeren.kaoba.engine.task.exam.ReportErrorTask;
import com.renmeren.kaoba.engine.task.exam.SearchLibTask;
import com.renmeren.kaoba.engine.task.exam.SearchQbankLibTask;
import com.renmeren.kaoba.engine.task.exam.SendResultTask;
import com.renmeren.kaoba.engine.task.exam.SyncDataTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

public class KBExamApiImpl implements KBExamApi {

    /**
     * Created lazily on first call through the holder class, then shared by all callers.
     */
    public static KBExamApiImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final KBExamApiImpl INSTANCE = new KBExamApiImpl();
    }

    KBExamApiImpl() {

    }

    /**
     * Every method here starts its task through this hook, so an override can intercept all of
     * them.
     */
    protected void execute(BaseTask<?, ?, ?> task) {
        task.execute();
    }

    @Override
    public void syncData(Object tag,
            TaskCallback<DataExchangeRsp, Failure, Object> callback) {
        // These lookups run on the calling thread before the task is built, so the preferences and
        // databases are read each time syncData is called.
        long libId = PreferenceUtil.getInstance().getCurLibId();
        String version = null;
        // A negative id skips the lookup. version also stays null when no bank row exists for the
        // id, and in both cases the task receives null.
        if (libId >= 0) {
            ExamLib lib = ExamDbHelper.getInstance().getLibDao().getLib(libId);
            if (lib != null)
                version = lib.version;
        }
        // The city and category versions are taken separately from their own DAOs and passed
        // before the bank id and version.
        execute(new SyncDataTask(tag, CategoryDbHelper.getInstance().getCityDao()
                .getVersion(), CategoryDbHelper.getInstance().getCategoryDao().getVersion(), libId, version, callback));

    }

    @Override
    public void getLibInfo(Object tag, long libId,
            TaskCallback<ExamLib, Failure, Object> callback) {
        execute(new GetLibInfoTask(tag, libId, callback));
    }

    @Override
    public void getLoadInfo(Object tag, long qbankId, long qid, int type,
            TaskCallback<DownInfo, Failure, Object> callback) {
        execute(new GetLoadInfoTask(tag, qbankId, qid, type,
                callback));
    }

    @Override
    public void searchLib(Object tag, int page_index, int classId,
            int province, int city, String qbankName, String year,
            int page_size, TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        // An empty or null year becomes 0; otherwise Integer.parseInt runs here, so "2015" gives
        // 2015 and a non-numeric year throws NumberFormatException before any task exists.
        // page_index goes into the cursor slot as text, so 2 is sent as "2", and the bank type is
        // fixed at 0.
        execute(new SearchLibTask(tag, classId, province, city,
                TextUtils.isEmpty(year) ? 0 : Integer.parseInt(year), qbankName, String.valueOf(page_index), 0, callback));
    }

    @Override
    public void getLibsByCategory(Object tag, int classId, int province, int city, int year,
            String keyword, String maxId, int bankType,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        // Same task as searchLib, but year, cursor and bank type come straight from the caller.
        execute(new SearchLibTask(tag, classId, province, city, year, keyword, maxId, bankType, callback));
    }

    @Override
    public void sendResult(Object tag, long qbankId, float score, long time,
            TaskCallback<KBPageData<String, KBOrder>, Failure, Object> callback) {
        execute(new SendResultTask(tag, qbankId, score, time, callback));
    }

    @Override
    public void getBankUser(Object tag, long qbankId, String category,
            String maxId, TaskCallback<KBPageData<String, KBUser>, Failure, Object> callback) {
        execute(new GetBankUserTask(tag, qbankId, category,
                maxId, callback));
    }

    @Override
    public void getUserbanks(Object tag, long userId, String maxId,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        execute(new GetUserbanksTask(tag, userId, maxId,
                callback));
    }

    @Override
    public void getResultOrder(Object tag, long qbankId, String maxId,
            TaskCallback<KBPageData<String, KBOrder>, Failure, Object> callback) {
        execute(new GetResultOrderTask(tag, qbankId,
                maxId, callback));
    }

    @Override
    public void searchQbankLib(Object tag, long publicId, int year,
            String keyword, String maxId,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
        execute(new SearchQbankLibTask(tag, publicId, year,
                keyword, maxId, callback));

    }

    @Override
    public void reportError(Object tag, long qbankId, int type,
            String qId, String options, String reason,
            TaskCallback<Object, Failure, Object> callback) {
        execute(new ReportErrorTask(tag, qbankId, type, qId,
                options, reason, callback));
    }

}
