package com.renmeren.kaoba.activities.fragment;

import com.renmeren.kaoba.activities.KBBaseActivity;

/**
 * Base of the screens that host fragments in R.id.content or R.id.root_layout.
 */
public class FragBaseActivity extends KBBaseActivity {
}
