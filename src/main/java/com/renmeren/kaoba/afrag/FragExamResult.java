/*
 * Displays an exam's result summary (title, question count, time used and score) and links to the
 * answer card and the ranking list. start packs these values into the intent that launches
 * CommonFragActivity hosting this fragment, and onActivityCreated reads them back from the host
 * activity's intent, so the fragment only has data when opened through start. onCreateView adds
 * the result layout to the pull-to-refresh scroll view built by the superclass. loadNormal ends a
 * refresh at once and turns off pull-up, so pulling never fetches anything.
 */
package com.renmeren.kaoba.afrag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.dratera.lib.frag.FragPullScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果
 */
public class FragExamResult extends FragPullScrollView implements
		View.OnClickListener {

	/**
	 * Intent extra keys; start writes them and onActivityCreated and onClick read them back, so
	 * both sides must use these constants.
	 */
	private static final String EXTRA_TITLE = "ink_title";
	private static final String EXTRA_COUNT = "ink_count";
	private static final String EXTRA_TIME = "ink_time";
	private static final String EXTRA_SCORE = "ink_score";
	private static final String EXTRA_SUBJECTS = "ink_subjects";

	private TextView titleView;
	private TextView countView;
	private TextView timeView;
	private TextView scoreView;
	private TextView answerCardButton;
	private TextView rankButton;

	@Override
	protected int layoutResource() {
		return R.layout.layout_frag_scrollview;
	}

	@Override
	public void loadNormal() {
		// No data is fetched: the refresh is closed right away and pull-up is disabled, so
		// loadMore is not reached through pulling.
		pullProxy.onRefreshComplete();
		pullProxy.disablePullUp();

	}

	@Override
	public void loadMore(Object param) {
		// The cast requires a String parameter; any other type throws ClassCastException.
		onLoadMore((String) param);
	}

	public void onLoadMore(String maxId) {
	}

	/**
	 * duration is treated as seconds by the display code, and lstSubjects is cast to Serializable,
	 * which throws ClassCastException if the runtime list class does not implement it (ArrayList
	 * does).
	 */
	public static void start(FragmentActivity activity, String title,
			int questionCount, long duration, float score,
			List<ExamSubject> lstSubjects) {
		CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
		// The host's title bar always shows this fixed text; the exam's own title travels in
		// EXTRA_TITLE and is shown in the body.
		params.title = "考试结果";
		params.enableBack = true;
		params.clsFrag = FragExamResult.class;

		Intent intent = CommonFragActivity.createIntent(activity, params);
		intent.putExtra(EXTRA_COUNT, questionCount);
		intent.putExtra(EXTRA_SCORE, score);
		intent.putExtra(EXTRA_SUBJECTS, (Serializable) lstSubjects);
		intent.putExtra(EXTRA_TIME, duration);
		intent.putExtra(EXTRA_TITLE, title);

		activity.startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass call creates pullProxy and internalView, so it must come before either is
		// used below.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The two buttons belong to the outer layout v, not to the inflated result view v1.
		answerCardButton = (TextView) v.findViewById(R.id.answerCardButton);
		rankButton = (TextView) v.findViewById(R.id.rankButton);

		pullProxy.setBackground(R.color.sty_shape_create_que_page_bg_fff0);

		// 将v1添加进来
		View v1 = inflater.inflate(R.layout.frag_exam_result, null);
		((ScrollView) internalView).addView(v1);

		titleView = (TextView) v1.findViewById(R.id.title);
		countView = (TextView) v1.findViewById(R.id.count);
		timeView = (TextView) v1.findViewById(R.id.time);
		scoreView = (TextView) v1.findViewById(R.id.score);

		answerCardButton.setOnClickListener(this);
		rankButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		titleView.setText(getActivity().getIntent().getStringExtra(EXTRA_TITLE));
		countView.setText("答题数量   "
				+ getActivity().getIntent().getIntExtra(EXTRA_COUNT, 0) + "题");
		// Missing extras fall back to 0, which displays as 0 minutes 0 seconds; for example 125
		// seconds gives 125 / 60 = 2 minutes and 125 % 60 = 5 seconds.
		long time = getActivity().getIntent().getLongExtra(EXTRA_TIME, 0);
		timeView.setText(String.format("答题用时    %d分%d秒", time / 60, time % 60));
		// %.1f always prints one decimal place, so a score of 90 shows as 90.0.
		scoreView.setText(String.format(
				"考试成绩    %.1f分",
				getActivity().getIntent().getFloatExtra(EXTRA_SCORE, 0)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.answerCardButton: {
			// getSerializableExtra returns null when the extra is absent, so the answer card can
			// be launched with a null list.
			@SuppressWarnings("unchecked")
			ArrayList<ExamSubject> subjects = (ArrayList<ExamSubject>) getActivity()
					.getIntent().getSerializableExtra(EXTRA_SUBJECTS);
			FragAnswerCard.launchWithSubjects(getActivity(), subjects);
		}

			break;

		case R.id.rankButton:
			// The ranking is keyed by the current library id from preferences, not by anything
			// passed in with the exam result.
			FragOrderdUser.launch(getActivity(), "排行榜",
					PreferenceUtil.getInstance().getCurLibId());
			break;

		default:
			break;
		}

	}
}
