/*
 * Hosts a UserListFragment in R.id.content and sets the title bar from the user_list_type intent
 * extra, which is 1 when absent. Types 1 and 4 get a right-hand add button; tapping it opens the
 * add-friends screen for type 1 and does nothing for type 4.
 */
package com.renmeren.kaoba.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.fragment.FragBaseActivity;
import com.renmeren.kaoba.afrag.CommonFragActivity;
import com.renmeren.kaoba.afrag.CommonFragActivity.CommonFragParams;
import com.renmeren.kaoba.afrag.FragAddFriends;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;

/**
 * 通讯录
 */
public class UserListFragActivity extends FragBaseActivity {

	/**
	 * Id passed with the add button so onTitleClicked can recognise it.
	 */
	private static final int RIGHT_BUTTON_ID = 201;

	public static final String ABILITY_ITEM_KEY = "ability_item";
	private UserListFragment listFragment;
	/**
	 * Read in onCreate, passed to the fragment, and checked again in onTitleClicked.
	 */
	private int listType = 1;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listType = getIntent().getIntExtra("user_list_type", 1);


		switch (listType) {
		case 1:
			setTitle("通讯录");
			enableBackButton();
			addRightTitleButton(TitleCreatorFactory.getInstance().createImageButton(this, null,
					R.drawable.btn_add_selector), RIGHT_BUTTON_ID);
			break;
		case 2:
			setTitle("黑名单");
			enableBackButton();
			break;
		case 3:
			setTitle("选择好友");
			enableBackButton();
			break;
		case 4:
			setTitle("公众账号");
			enableBackButton();
			addRightTitleButton(TitleCreatorFactory.getInstance().createImageButton(this, null,
					R.drawable.btn_add_selector), RIGHT_BUTTON_ID);
			break;
		default:
			// Unknown types get a generic title and no back button.
			setTitle("好友");
			break;

		}
		
		FragmentTransaction trans = getSupportFragmentManager()
                .beginTransaction();
		// A recreated activity keeps the list fragment restored from its saved state.
		listFragment = (UserListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
		if (listFragment == null) {
			listFragment = new UserListFragment();
			trans.add(R.id.content, listFragment);
		}
		// Set on both new and restored fragments before the transaction is committed.
		listFragment.setListType(listType);
		trans.commit();
	}

	@Override
	public void onTitleClicked(View v, int id) {
		switch (id) {
		case RIGHT_BUTTON_ID:
			if (listType == 1 || listType == 3) {
				CommonFragParams params = new CommonFragParams();
				params.enableBack = true;
				params.title = "添加好友";
				params.clsFrag = FragAddFriends.class;
				Intent intent = CommonFragActivity.createIntent(this, params);
				startActivity(intent);
			} else if (listType == 4) {
			}
			break;
		}
		super.onTitleClicked(v, id);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the list fragment, and super is not called.
        listFragment.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // When this activity is embedded in a parent activity, the parent handles back.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
