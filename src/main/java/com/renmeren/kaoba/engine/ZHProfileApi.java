/*
 * Declares the profile operations: id/title lists, a user's activity and course pages, bank lists,
 * and reading, saving, refreshing, submitting and updating user details. Results arrive through a
 * TaskCallback; the instance comes from KBEngineFactory.getProfileApi, which needs a Context.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dto.activity.KBActivity;
import com.renmeren.kaoba.dto.profile.IMUserDetail;
import com.renmeren.kaoba.dto.profile.IdTitle;
import com.renmeren.kaoba.engine.dto.KBCourseListInfo;
import com.renmeren.kaoba.engine.dto.KBVideoClassInfo;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBCourseListPageData;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

public interface ZHProfileApi {
    public void getIdTitles(Object tag, long parentId,
           TaskCallback<ArrayList<IdTitle>, Failure, Object> callback);

    /**
     * userId is a String here, while getUserDetail and updateProfileInfo take a long.
     */
    public void getActivityPage(Object tag,
            String userId, int count,
            TaskCallback<KBPageData<String, KBActivity>, Failure, Object> callback);

    /**
     * The user-detail calls take no tag, unlike the list calls in this interface.
     */
    public void getUserDetail(long uid,
            TaskCallback<IMUserDetail, Failure, Object> callback);

    public void saveUserDetail(IMUserDetail detail,
            TaskCallback<IMUserDetail, Failure, Object> callback);

    public void refreshUserDetail(IMUserDetail detail,
            TaskCallback<IMUserDetail, Failure, Object> callback);

	/**
	 * One page of the current user's banks after the cursor maxId.
	 */
	void getExamLibs(Object tag, String maxId,
			TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback);
	
	/**
	 * pageIndex is passed as a String, not an int page.
	 */
	void getCourseList(Object tag, String userId,String pageIndex,
			TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> callback);

	void submitUserDetail(IMUserDetail detail, TaskCallback<IMUserDetail, Failure, Object> callback);

	/**
	 * opType, authInfo and showName are all Strings; on success the callback carries an untyped
	 * Object.
	 */
	void updateProfileInfo(long userId, String opType,
            String authInfo, String showName,
            TaskCallback<Object, Failure, Object> callback);
}
