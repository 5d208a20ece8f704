/*
 * Chooses its mode once from origin_type (default 1). Mode 2 hides the search bar and loads the
 * given url; any other value keeps the search bar and loads the configured exam relation page. The
 * search button reads the keyword and opens the bank list filtered by it.
 */
package com.renmeren.kaoba.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.FragLibList;
import com.renmeren.kaoba.afrag.FragLibList$CatLibListener;
import com.renmeren.kaoba.app.Configuration;
import com.renmeren.kaoba.dialog.DialogUtil;

/**
 * Exam related pages. origin_type 1: search the banks by keyword (an empty keyword is refused),
 * above the exam relation page; origin_type 2: a study material page, extra "url".
 */
public class ExamRelatedActivity extends NonSplashBaseActivity implements View.OnClickListener {

    private EditText keywordView;

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected int layoutResId() {
        return R.layout.search_condition;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        enableBackButton();
        // Any value other than 2 takes the search mode, not only 1.
        int origin = getIntent().getIntExtra("origin_type", 1);
        keywordView = (EditText) findViewById(R.id.et_search_keyword);
        findViewById(R.id.btn_search).setOnClickListener(this);
        WebView web = (WebView) findViewById(R.id.wv_exam_related);
        if (origin == 2) {
            setTitle(R.string.exam_related_title);
            findViewById(R.id.ll_search_bar).setVisibility(View.GONE);
            web.loadUrl(getIntent().getStringExtra("url"));
        } else {
            setTitle(R.string.exam_search_title);
            web.loadUrl(Configuration.getExamRelationUrl());
        }
    }

    @Override
    public void onClick(View v) {
        // The keyword is trimmed first, so one made only of spaces counts as empty and is refused.
        String keyword = keywordView.getText().toString().trim();
        if (keyword.length() == 0) {
            DialogUtil.showToast(this, getString(R.string.exam_search_empty));
            return;
        }
        // The keyword serves both as the list's title and as its search text, with category 0.
        FragLibList.start(this, keyword, new FragLibList$CatLibListener(), keyword, 0);
    }
}
