/*
 * Implements the profile API by turning each call into a task object and handing it to TaskManager
 * through startTask, along with the Context captured when the singleton was first built. No method
 * returns a value: results and failures reach the caller only through the TaskCallback passed in.
 * The methods differ only in which task class they build and which arguments they forward, such as
 * a paging id, a user id or an IMUserDetail. Callers get the shared instance from getInstance, so
 * every request uses the same stored Context.
 */
package com.renmeren.kaoba.engine;

import android.content.Context;

import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dto.activity.KBActivity;
import com.renmeren.kaoba.dto.profile.IMUserDetail;
import com.renmeren.kaoba.dto.profile.IdTitle;
import com.renmeren.kaoba.engine.dto.KBCourseListInfo;
import com.renmeren.kaoba.engine.dto.KBVideoClassInfo;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.renmeren.kaoba.engine.task.im.GetIMUserDetailTask;
import com.renmeren.kaoba.engine.task.im.SaveAuthInfoTask;
import com.renmeren.kaoba.engine.task.profile.GetMyActivitysTask;
import com.renmeren.kaoba.engine.task.profile.GetMyCourseListTask;
import com.renmeren.kaoba.engine.task.profile.GetMyExamTask;
import com.renmeren.kaoba.im.profile.GetProvinceCityTask;
import com.renmeren.kaoba.im.profile.UpdataUserImageTask;
import com.renmeren.kaoba.im.profile.UpdateUserContactInfoTask;
import com.renmeren.kaoba.im.profile.UpdateUserTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBCourseListPageData;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.TaskManager;

import java.util.ArrayList;

/**
 * Profile相关的Engine接口实现类。
 * 
 */

public class ZHProfileImpl implements ZHProfileApi {

	/**
	 * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
	 * sees a fully constructed object.
	 */
	private static volatile ZHProfileImpl instance = null;
	private static final Object lock = new Object();
	private Context context;
	
	/**
	 * Double-checked locking: the first check skips the lock once the instance exists, and the
	 * second check, under the lock, stops two racing threads from both constructing one. Only the
	 * Context of the first call is kept; later arguments are ignored.
	 */
	protected static ZHProfileImpl getInstance(Context context) {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new ZHProfileImpl(context);
				}
			}
		}
		return instance;
	}
	
	private ZHProfileImpl(Context c) {
		context = c;
	}
	
	@Override
	public void getIdTitles(Object tag,long parentId,
			TaskCallback<ArrayList<IdTitle>, Failure, Object> callback) {
		startTask(new GetProvinceCityTask(tag, parentId, callback));
	}
	
	@Override
	public void getUserDetail(long userId,
			TaskCallback<IMUserDetail, Failure, Object> callback) {
		startTask(new GetIMUserDetailTask(context, userId, callback));
	}

	@Override
	public void refreshUserDetail(IMUserDetail imUserDetail,TaskCallback<IMUserDetail, Failure, Object> callback) {
		// This method and the next two pass null as the first task argument, whereas getIdTitles
		// and the three list methods forward the caller's tag.
		startTask(new UpdateUserTask(null,imUserDetail,callback));
	}
	
	@Override
	public void saveUserDetail(IMUserDetail userDetail,
			TaskCallback<IMUserDetail, Failure, Object> callback) {
		startTask(new UpdateUserContactInfoTask(null,userDetail,callback));
	}

	@Override
	public void submitUserDetail(IMUserDetail userDetail,
			TaskCallback<IMUserDetail, Failure, Object> callback) {
		startTask(new UpdataUserImageTask(null,userDetail,callback));
	}
	
	@Override
	public void updateProfileInfo(long userId, String opType, String authInfo, String showName,TaskCallback<Object, Failure, Object> callback) {
		startTask(new SaveAuthInfoTask(userId, opType, authInfo, showName, context, callback));
	}
	
	/**
	 * Every method here goes through this one place: the task is handed to TaskManager.addTask
	 * together with the stored Context.
	 */
	protected void startTask(final BaseTask<?, ?, ?> task) {
		TaskManager.addTask(task,context);
	}

	@Override
	public void getExamLibs(Object tag,String maxId,
			TaskCallback<KBPageData<String, ExamLib>, Failure, Object> callback) {
		startTask(new GetMyExamTask(tag,maxId, callback));
	}

	@Override
	public void getActivityPage(Object tag, String userId, int count,
			TaskCallback<KBPageData<String, KBActivity>, Failure, Object> callback) {
		startTask(new GetMyActivitysTask(tag, userId, count, callback));
	}

	@Override
	public void getCourseList(Object tag, String userId,String pageIndex,
			TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> callback) {
		startTask(new GetMyCourseListTask(tag, userId, pageIndex, callback));
	}

}
