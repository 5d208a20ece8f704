/*
 * Hosts a FragLibSectionList in edit mode under R.id.root_layout. It is added only on first
 * creation, so a restored fragment is not duplicated.
 */
package com.renmeren.kaoba.afrag;

import android.os.Bundle;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.NonSplashBaseActivity;

/**
 * Manage my banks: the banks by category with a delete button on each (not on the current one); a
 * tap opens the bank's details.
 */
public class ActLibManage extends NonSplashBaseActivity {

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setTitle(R.string.exam_lib_manage_title);
        enableBackButton();
        if (savedInstanceState == null) {
            FragLibSectionList frag = new FragLibSectionList();
            // Edit mode is switched on before the transaction, so the fragment is in edit mode
            // from its first view.
            frag.enableEditMode();
            getSupportFragmentManager().beginTransaction().add(R.id.root_layout, frag).commit();
        }
    }
}
