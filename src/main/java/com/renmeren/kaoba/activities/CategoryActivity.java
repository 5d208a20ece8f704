/*
 * Fills two lists from the local category store. showTops loads the root's children and, when
 * there are any, preselects the first by calling showSubs, which loads that category's children
 * into the right list. tops and subs are replaced on each load and stay index-aligned with their
 * adapters, so onItemClick can map a tapped position back to a category. If the store is empty at
 * start, one data sync runs and its success simply reruns showTops; a failed sync leaves both
 * lists empty.
 */
package com.renmeren.kaoba.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.FragLibList;
import com.renmeren.kaoba.afrag.FragLibList$CatLibListener;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Choose a category: the top categories on the left, the chosen one's sub-categories on the right;
 * a sub-category opens its bank list. Categories come from the data exchange, fetched here while
 * none is stored.
 */
public class CategoryActivity extends NonSplashBaseActivity implements AdapterView.OnItemClickListener {

    private ListView topList;
    private ListView subList;
    private List<ExamCategory> tops = new ArrayList<ExamCategory>();
    private List<ExamCategory> subs = new ArrayList<ExamCategory>();

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CategoryActivity.class));
    }

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected int layoutResId() {
        return R.layout.category;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        setTitle(R.string.exam_category_title);
        enableBackButton();
        topList = (ListView) findViewById(R.id.lv_category_top);
        subList = (ListView) findViewById(R.id.lv_category_sub);
        topList.setOnItemClickListener(this);
        subList.setOnItemClickListener(this);
        // Reads what is already stored, so cached categories appear at once without waiting for
        // the network.
        showTops();
        // Syncs only when nothing is stored; with stored data the categories are not refreshed
        // here.
        if (tops.isEmpty()) {
            KBEngineFactory.getExamApi().syncData(this, new TaskCallback<DataExchangeRsp, Failure, Object>() {
                @Override
                public void onSuccess(DataExchangeRsp result) {
                    showTops();
                }

                @Override
                public void onFailure(Failure failure) {
                }
            });
        }
    }

    private void showTops() {
        tops = CategoryDbHelper.getInstance().getCategoryDao().getSubCategories(ExamCategory.ROOT_CAT_ID);
        topList.setAdapter(new ArrayAdapter<String>(this, R.layout.category_item_left, R.id.tv_category_title, titles(tops)));
        // Always selects the first top category, so after the sync reload the right list shows
        // that category's children, not the one the user had tapped.
        if (!tops.isEmpty()) {
            showSubs(tops.get(0));
        }
    }

    private void showSubs(ExamCategory top) {
        subs = CategoryDbHelper.getInstance().getCategoryDao().getSubCategories(top.categoryId);
        subList.setAdapter(new ArrayAdapter<String>(this, R.layout.category_item, R.id.tv_category_title, titles(subs)));
    }

    /**
     * Copies titles in list order, e.g. categories [A, B] give ["A", "B"], which keeps adapter
     * positions equal to indexes in the category list.
     */
    private static List<String> titles(List<ExamCategory> categories) {
        List<String> titles = new ArrayList<String>();
        for (ExamCategory c : categories) {
            titles.add(c.title);
        }
        return titles;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A top tap only swaps the right list; a sub tap opens the bank list for that sub with an
        // empty keyword and the sub's id as the category.
        if (parent == topList) {
            showSubs(tops.get(position));
        } else {
            ExamCategory sub = subs.get(position);
            FragLibList.start(this, sub.title, new FragLibList$CatLibListener(), "", sub.categoryId);
        }
    }
}
