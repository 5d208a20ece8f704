/*
 * A request task that uploads one file, as the avatar part, to m_user/update_avatar.json and reads
 * the reply as a ZHResponse carrying an IMUserDetail. The file path is read from the detail when
 * startRequest runs, not when the task is built. So detail.avatarPath must name a file that has
 * already been written by the time the request starts.
 */
package com.renmeren.kaoba.im.profile;

import com.google.gson.reflect.TypeToken;
import com.renmeren.kaoba.dto.profile.IMUserDetail;
import com.renmeren.kaoba.engine.task.BaseTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHResponse;

import java.io.File;
import java.lang.reflect.Type;

/**
 * Uploads the image at detail.avatarPath as the user's avatar; the answer carries its new url.
 */
public class UpdataUserImageTask extends BaseTask<IMUserDetail, Failure, Object> {

	private final IMUserDetail detail;

	public UpdataUserImageTask(Object groupTag, IMUserDetail detail, TaskCallback<IMUserDetail, Failure, Object> callback) {
		super(groupTag, callback);
		this.detail = detail;
	}

	@Override
	public void startRequest() {
		File file = new File(detail.avatarPath);
		// The whole file is sent, from offset 0 to its current length.
		execute(addFileParam(null, "avatar", file, 0, (int) file.length()), null);
	}

	@Override
	protected String getApiPath() {
		return "m_user/update_avatar.json";
	}

	@Override
	protected Type getResponseType() {
		return new TypeToken<ZHResponse<IMUserDetail>>() {
		}.getType();
	}
}
