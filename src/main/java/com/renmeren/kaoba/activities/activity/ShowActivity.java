/*
 * Reuses the course_list layout with an activity_item row and runs GetActivitysTask for the first
 * page. Each returned activity is appended to activities and its title to the adapter in one loop,
 * so a tapped row index is the index of its activity. A tap starts ActivityDetailActivity with
 * that activity's id.
 */
package com.renmeren.kaoba.activities.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.dto.activity.KBActivity;
import com.renmeren.kaoba.engine.KBFindApi;
import com.renmeren.kaoba.engine.task.activity.GetActivitysTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;

/**
 * The activities of the publisher whose id is extra "key_activity", of the link's "key_type"; a
 * tapped one opens its detail.
 */
public class ShowActivity extends KBBaseActivity implements AdapterView.OnItemClickListener {

	private final ArrayList<KBActivity> activities = new ArrayList<KBActivity>();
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
		setTitle("活动");
		ListView list = (ListView) findViewById(R.id.course_list);
		adapter = new ArrayAdapter<String>(this, R.layout.activity_item, R.id.activity_title);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Missing extras become -1 for the id and 0 for the type, and are passed on without
		// checks.
		long id = getIntent().getLongExtra("key_activity", -1);
		new GetActivitysTask(this, id, getIntent().getIntExtra("key_type", 0), KBFindApi.START_PAGE,
				new TaskCallback<KBPageData<String, KBActivity>, Failure, Object>() {
					@Override
					public void onSuccess(KBPageData<String, KBActivity> result) {
						// A null page leaves the list empty; failures only show a toast.
						if (result.data != null) {
							for (KBActivity a : result.data) {
								activities.add(a);
								adapter.add(a.title);
							}
						}
					}

					@Override
					public void onFailure(Failure failure) {
						DialogUtil.showFailureToast(ShowActivity.this, failure);
					}
				}).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ActivityDetailActivity.class);
		// Sends the id under key_activity_id, the extra that ActivityDetailActivity reads.
		intent.putExtra("key_activity_id", activities.get(position).id);
		startActivity(intent);
	}
}
