/*
 * Shows answer and exam statistics for one lib. `start` passes only the lib id, and `onAttach`
 * loads the lib from the database, finishing the host activity if there is no row. `onCreateView`
 * adds the stats layout and injects its TextViews, and `onActivityCreated` fills them from the
 * record DAO counts and the lib's exam fields. That order matters: the lib and the injected views
 * must both exist before `onActivityCreated` writes text.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.frag.FragPullScrollView;

public class FragLibStats extends FragPullScrollView {
    /**
     * Intent extra key; `start` writes the lib id under it and `onAttach` reads it.
     */
    private static final String EXTRA_LIB_ID = "ink_lib_id";
    private ExamLib lib;

    /**
     * Only the id is sent; the lib is read fresh from the database, so the stats reflect its
     * stored state.
     */
    public static void start(Context context, long libId) {
        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        params.title = "题库详情";
        params.clsFrag = FragLibStats.class;
        params.enableBack = true;
        Intent intent = CommonFragActivity.createIntent(context, params);
        intent.putExtra(EXTRA_LIB_ID, libId);

        context.startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        // A missing extra gives id 0, and the `getLib` result for that id decides whether the
        // activity finishes.
        long libId = intent.getLongExtra(EXTRA_LIB_ID, 0);
        lib = ExamDbHelper.getInstance().getLibDao().getLib(libId);
        if (lib == null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View statsView = inflater.inflate(R.layout.exam_lib_stats, null);
        ((ScrollView) internalView).addView(statsView);
        // Injection must follow the inflate, because the ids are looked up inside statsView.
        ButterKnife.inject(this, statsView);
        pullProxy.setBackground(R.color.background2);
        pullProxy.disablePullDown();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @InjectView(R.id.tv_titile)
    TextView tvTitle;

    @InjectView(R.id.tv_count)
    TextView tvCount;

    @InjectView(R.id.tv_right)
    TextView tvRight;

    @InjectView(R.id.tv_times)
    TextView tvTimes;

    @InjectView(R.id.tv_max)
    TextView tvMax;

    @InjectView(R.id.tv_min)
    TextView tvMin;

    @InjectView(R.id.tv_avg)
    TextView tvAvg;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // the activity is already finishing when the lib was not found
        if (lib == null) {
            return;
        }
        // Answered share of all questions in the lib; for example, 30 answered of 120 gives
        // 30*100/120 = 25.00, shown as "25.00%". The "%" is appended after formatting, so it needs
        // no escaping.
        long practicedCount = ExamDbHelper.getInstance().getRecordDao().getAnsweredCount(lib.lib_id);
        tvCount.setText(Html.fromHtml(String.format("您已经做过%d题，占总题数的%.2f",
                practicedCount,
                (float) (practicedCount * 100) / lib.count_of_subject) + "%"));

        // The correct rate is also taken over the lib's total question count, not the answered
        // count: 15 correct of 120 gives 12.50%.
        long correctCount = ExamDbHelper.getInstance().getRecordDao().getCorrectCount(lib.lib_id);
        tvRight.setText(String.format("您共做对了%d题，正确率%.2f",
                correctCount,
                (float) (correctCount * 100) / lib.count_of_subject) + "%");

        tvTitle.setText(lib.name);
        tvTimes.setText(String.format("您共进行了%d次模拟考试", lib.examTimes));
        tvMax.setText(String.format("最高成绩%.1f分", lib.examMaxScore));
        tvMin.setText(String.format("最低成绩%.1f分", lib.examMinScore));

        // The average appears only after at least one exam. For example, totalScore 255 over 3
        // exams gives 85.0; with no exams a fixed message is shown instead.
        if (lib.examTimes > 0) {
            tvAvg.setText(String.format("平均成绩%.1f分", lib.totalScore / lib.examTimes));
        } else {
            tvAvg.setText("您还没有平均成绩");
        }

    }

    @Override
    public void loadNormal() {
        pullProxy.onRefreshComplete();
    }

    @Override
    public void loadMore(Object param) {
        // The param is cast to String, so any other type throws ClassCastException.
        onLoadMore((String) param);
    }

    public void onLoadMore(String param) {
    }
}
