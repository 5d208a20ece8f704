/*
 * Adds the title bar and back button and, on a fresh start, one FragLibDetail into
 * R.id.root_layout.
 */
package com.renmeren.kaoba.activities.bank;

import android.os.Bundle;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.fragment.FragBaseActivity;
import com.renmeren.kaoba.afrag.FragLibDetail;

/**
 * Hosts FragLibDetail, which reads the bank from this activity's extra "ink_lib".
 */
public class KBLibDetailActivity extends FragBaseActivity {

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setTitle(R.string.exam_lib_detail_title);
        enableBackButton();
        // Skipped after recreation because the fragment manager restores the fragment already
        // added, which would otherwise appear twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_layout, new FragLibDetail()).commit();
        }
    }
}
