/*
 * Hosts FragLibSectionList in its layout and adds a title button that opens CategoryActivity to
 * add a lib. Leaving the screen, whether through the title back button or the system back key, is
 * allowed only when the saved current lib id still has a database row. Otherwise CategoryActivity
 * opens instead, so the user cannot leave without a usable lib.
 */
package com.renmeren.kaoba.afrag;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.uiutils.TitleCreatorFactory;

public class FragLibSectionListActivity extends NonSplashBaseActivity {
    /**
     * Action code given to `addRightTitleButton` and matched in `onTitleClicked`.
     */
    private static final int ACTION_ADD_LIB = 100;

	@Override
	protected int titleType() {
		return 1;
	}

	@Override
	protected int layoutResId() {
		return R.layout.frag_lib_section_list;
	}
    @Override
    protected void continueCreate(Bundle savedInstanceState) {
    	super.continueCreate(savedInstanceState);
        
        setTitle(this.getString(R.string.exam_title_lib));
        enableBackButton();
        addRightTitleButton(TitleCreatorFactory.getInstance().createTextButton(this, getString(R.string.exam_title_lib_creator)), ACTION_ADD_LIB);

        // `enableEditMode` is not called, so the list opens in pick mode, where tapping a lib
        // makes it current.
        FragLibSectionList fragList = new FragLibSectionList();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.rl_fragment, fragList);
        transaction.commit();
    }

    @Override
    public void onTitleClicked(View v, int action) {

        switch (action) {
            case ACTION_ADD_LIB: {
                CategoryActivity.launch(this);
                break;
            }
            // back button of the title bar
            case TITLE_BACK: {
                // Same check as `onBackPressed`: the user leaves only when the current lib still
                // exists, and is otherwise sent to pick a category.
                ExamLib item = ExamDbHelper.getInstance().getLibDao().getLib(PreferenceUtil.getInstance().getCurLibId());
                if (item != null) {
                    finish();
                } else {
                    CategoryActivity.launch(this);
                }
                break;
            }
            // Any other title action goes to the base activity.
            default: {
                super.onTitleClicked(v, action);
            }
        }
    }

    @Override
    public void onBackPressed() {

        ExamLib item = ExamDbHelper.getInstance().getLibDao().getLib(PreferenceUtil.getInstance().getCurLibId());
        if (item != null) {
            super.onBackPressed();
        } else {
            CategoryActivity.launch(this);
        }
    }
}
