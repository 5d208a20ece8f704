package com.renmeren.kaoba.activities.main;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;

/** 通知消息Activity */
public class MessageActivity extends KBBaseActivity {
	/**
	 * Puts a new MessageFrag into R.id.content on a first create; a recreated one keeps the restored
	 * fragment.
	 */
	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		setTitle("我是MessageFrag");
		if (savedInstanceState == null) {
			MessageFrag frag = new MessageFrag();
			FragmentTransaction trans = getSupportFragmentManager()
					.beginTransaction();

			trans.add(R.id.content, frag);
			trans.commit();
		}
	}
	
	@Override
	protected int titleType() {
		return 1;
	}
	@Override
	public void onBackPressed() {
		// When hosted inside a parent activity, back is passed to the parent to handle.
		if(getParent()!=null){
			getParent().onBackPressed();
		}else {
			super.onBackPressed();
		}
	}
}
