/*
 * Declares the exam-bank operations: data sync, bank info, download info, searching and paging
 * banks, submitting scores, rankings and bank users, and error reports. Paged calls take a String
 * cursor maxId and return KBPageData keyed by String.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamLib.DownInfo;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.datacache.dto.KBUser;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

public interface KBExamApi {
    /**
     * The implementation reads the current bank id and the local versions itself, so only a tag
     * and a callback are passed.
     */
    public void syncData(Object tag,
            TaskCallback<DataExchangeRsp, Failure, Object> callback);

    public void getLibInfo(Object tag, long libId,
            TaskCallback<ExamLib, Failure, Object> callback);

    public void getLoadInfo(Object tag, long qbankId, long qid, int type,
            TaskCallback<DownInfo, Failure, Object> callback);

    /**
     * year is a String here but an int in getLibsByCategory; the implementation parses it and
     * treats an empty value as 0.
     */
    public void searchLib(Object tag, int page_index, int classId,
            int province, int city, String qbankName, String year,
            int page_size, TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback);

    /**
     * One page of a category's banks, narrowed by province, city, year (0 all), keyword and bank
     * type (0 all).
     */
    public void getLibsByCategory(Object tag, int classId, int province, int city, int year,
            String keyword, String maxId, int bankType,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback);

    /**
     * Submitting a score returns a page of KBOrder entries through the callback.
     */
    public void sendResult(Object tag, long bankId, float score, long time,
            TaskCallback<KBPageData<String, KBOrder>, Failure, Object> callback);

    public void getBankUser(Object tag, long qbankId, String category,
            String maxId, TaskCallback<KBPageData<String, KBUser>, Failure, Object> callback);

    public void getUserbanks(Object tag, long userId,
            String maxId,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback);

    public void getResultOrder(Object tag, long bankId,
            String maxId,
            TaskCallback<KBPageData<String, KBOrder>, Failure, Object> callback);
    
    public void searchQbankLib(Object tag, long publicId,
            int year, String keyword, String maxId,
            TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback);
    /**
     * bankId is a long, but qId is passed as a String.
     */
    public void reportError(Object tag, long bankId, int type,
            String qId, String options, String reason,
            TaskCallback<Object, Failure, Object> callback);
}
