/*
 * Loads the first page of courses from the find API for the current bank. A tap fetches that
 * course's chapter videos and offers them in a picker dialog, whose choice goes to the play API.
 * courses and the adapter are filled in the same loop, so each list position matches a course
 * index. Both network steps report failures as toasts and change nothing else.
 */
package com.renmeren.kaoba.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.engine.KBFindApi;
import com.renmeren.kaoba.engine.dto.KBCourseListInfo;
import com.renmeren.kaoba.engine.dto.KBOtherVideoPlayInfo;
import com.renmeren.kaoba.engine.dto.KBVideoClassInfo;
import com.renmeren.kaoba.engine.dto.KBVideoPlayInfo;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBChapterVideoPageData;
import com.dratera.lib.list.KBCourseListPageData;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

/**
 * The courses of a publisher ("public_id", 0 for all) for the current bank: videos when
 * "is_shipin" is 1, trial lessons when 0. A tapped course lists its chapter's videos; a tapped
 * video plays.
 */
public class CourseListActivity extends KBBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to adapter: entry i is the course whose name is row i; in this class it is only
	 * appended to, never cleared.
	 */
	private final ArrayList<KBCourseListInfo> courses = new ArrayList<KBCourseListInfo>();
	private ArrayAdapter<String> adapter;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.course_list;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		enableBackButton();
		// Defaults to 1, so an intent without the extra lists video courses.
		int isShipin = getIntent().getIntExtra("is_shipin", 1);
		setTitle(isShipin == 1 ? "视频课程" : "试听课程");
		ListView list = (ListView) findViewById(R.id.course_list);
		adapter = new ArrayAdapter<String>(this, R.layout.course_list_item, R.id.course_name);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		// Defaults to 0 when absent; it is sent with START_PAGE, the shipin flag and the current
		// bank id as a string.
		long publicId = getIntent().getLongExtra("public_id", 0);
		KBEngineFactory.getFindApi().getCourseList(this, publicId, KBFindApi.START_PAGE, isShipin, 0, 0,
				String.valueOf(PreferenceUtil.getInstance().getCurLibId()), null,
				new TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object>() {
					@Override
					public void onSuccess(KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo> result) {
						// A null data list leaves the list empty without an error.
						if (result.data != null) {
							for (KBCourseListInfo course : result.data) {
								courses.add(course);
								adapter.add(course.name);
							}
						}
					}

					@Override
					public void onFailure(Failure failure) {
						DialogUtil.showFailureToast(CourseListActivity.this, failure);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// course is final so the callback can still use its name as the dialog title after the
		// request returns.
		final KBCourseListInfo course = courses.get(position);
		KBEngineFactory.getFindApi().getChapterVideoInfo(this, course.id,
				new TaskCallback<KBChapterVideoPageData<KBVideoPlayInfo, KBOtherVideoPlayInfo<KBVideoPlayInfo>>, Failure, Object>() {
					@Override
					public void onSuccess(KBChapterVideoPageData<KBVideoPlayInfo, KBOtherVideoPlayInfo<KBVideoPlayInfo>> result) {
						showVideos(course.name, result);
					}

					@Override
					public void onFailure(Failure failure) {
						DialogUtil.showFailureToast(CourseListActivity.this, failure);
					}
				});
	}

	private void showVideos(String title, KBChapterVideoPageData<KBVideoPlayInfo, KBOtherVideoPlayInfo<KBVideoPlayInfo>> chapter) {
		// Puts the chapter's own videos first and the other list after them, and the dialog's
		// which indexes this combined list; e.g. 3 data videos and 2 others give indexes 0–2, then
		// 3–4.
		final ArrayList<KBVideoPlayInfo> videos = new ArrayList<KBVideoPlayInfo>();
		if (chapter.data != null) {
			videos.addAll(chapter.data);
		}
		if (chapter.other != null && chapter.other.list != null) {
			videos.addAll(chapter.other.list);
		}
		// Titles follow the same order as videos; an empty chapter still shows a dialog with only
		// its title.
		String[] names = new String[videos.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = videos.get(i).title;
		}
		new AlertDialog.Builder(this).setTitle(title).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				KBEngineFactory.getPlayApi().playVideo(CourseListActivity.this, videos.get(which).url);
			}
		}).show();
	}
}
