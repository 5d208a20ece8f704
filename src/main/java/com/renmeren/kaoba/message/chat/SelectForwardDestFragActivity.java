/*
 * Hosts SelectForwardDestFragment under a title with a back button. The fragment does the picking
 * and sets the result.
 */
package com.renmeren.kaoba.message.chat;

import android.os.Bundle;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;

/**
 * Picks where to forward or share to. The result carries "selected_dest_id" and
 * "selected_dest_is_group"; the "auto_finish" extra (default true) skips the confirm dialog.
 */
public class SelectForwardDestFragActivity extends KBBaseActivity {

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setTitle(R.string.chat_select_forward_title);
        enableBackButton();
        // On recreation the fragment manager restores the existing fragment, so adding it only on
        // a fresh start keeps it from being added twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, new SelectForwardDestFragment()).commit();
        }
    }
}
