/*
 * Hosts a FragLibList for one publisher. The intent supplies the id and possibly the title, and a
 * missing title is fetched with getPublicDetail. The fragment learns which publisher to list from
 * a listener put into the same intent before the fragment is added.
 */
package com.renmeren.kaoba.activities.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.renmeren.kaoba.afrag.FragLibList;
import com.renmeren.kaoba.afrag.FragLibList$PublicAgencyByIdLibListener;
import com.renmeren.kaoba.dto.pub.PublicDetail;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

/**
 * A publisher's page: its name as the title and the list of its banks. Extras: "id" the
 * publisher's user id, "key_title" its name when the caller knows it.
 */
public class AgencyDetailActivity extends KBBaseActivity {

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		enableBackButton();
		// The id is -1 when the extra is absent. It is passed unchanged to both the detail request
		// and the listener.
		long id = getIntent().getLongExtra("id", -1);
		String title = getIntent().getStringExtra("key_title");
		if (title != null) {
			setTitle(title);
		} else {
			KBEngineFactory.getFindApi().getPublicDetail(this, id, new TaskCallback<PublicDetail, Failure, Object>() {
				@Override
				public void onSuccess(PublicDetail result) {
					setTitle(result.name);
				}

				@Override
				public void onFailure(Failure failure) {
				}
			});
		}
		// FragLibList reads its listener from the host's intent.
		getIntent().putExtra(FragLibList.EXTRA_LISTENER, new FragLibList$PublicAgencyByIdLibListener(id, 0, ""));
		// The listener extra is put on every create, but the fragment is added only the first
		// time. After recreation the fragment manager restores it, so adding another would stack a
		// second list.
		if (savedInstanceState == null) {
			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.content, new FragLibList());
			trans.commit();
		}
	}
}
