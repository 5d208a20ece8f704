/*
 * Uploads cached crash reports one at a time: startRequest sends the cached crash's content as
 * "excep", and each success deletes that crash and starts the next. Static fields carry the crash
 * time and the running task between requests.
 */
package com.renmeren.kaoba.engine.task;

import com.renmeren.kaoba.datacache.KBCrashInfo;
import com.renmeren.kaoba.datacache.KVCacheUtil;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.dratera.lib.task.TaskCallback;

public class UploadCrashTask extends BaseTask<Object, Failure, Object> {

	static long crashTime;
	static UploadCrashTask current=null;
	public UploadCrashTask(Object groupTag) {
		super(groupTag, new TaskCallback<Object, Failure, Object> () {

			// A failure leaves the crash cached and does not call startRequest again, so the chain
			// stops.
			@Override
			public void onFailure(Failure t) {
			}

			// drop the uploaded crash and send the next cached one
			@Override
			public void onSuccess(Object t) {
				KVCacheUtil.deleteCrashInfo(crashTime);
				current.startRequest();
			}
			
		});
	}

	@Override
	protected String getApiPath() {
		return "m_other/catch_exception.json";
	}
	
	@Override
	public void startRequest(){
		KBCrashInfo ci = KVCacheUtil.getCrashInfo();
		if(ci!=null){
			crashTime=ci.time;
			current=this;
			RequestParams para = addParam(null,"excep",ci.content);
			execute(para, null);
		}else{
			// No crash is left, so the chain ends and current is cleared.
			current=null;
		}
	}

}
