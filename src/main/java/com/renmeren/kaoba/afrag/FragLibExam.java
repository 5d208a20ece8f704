/*
 * Shows the mock-exam entry screen for one ExamLib and launches the exam from it. `start`
 * serializes the lib into the intent that opens CommonFragActivity, and `onAttach` reads it back
 * before `onCreateView` fills in the views. If the lib is missing, the host activity is finished.
 * Tapping the sequential or random button launches ExamFragActivity with a listener chosen from
 * the lib's examType, and this screen then closes itself.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.frag.FragPullScrollView;

public class FragLibExam extends FragPullScrollView implements View.OnClickListener {
    /**
     * Intent extra key; `start` writes the lib under it and `onAttach` reads it back.
     */
    private static final String EXTRA_LIB_DATA = "ink_lib_data";
    private ExamLib lib;

    private ImageView coverView;
    private TextView userNameView;
    private TextView libNameView;
    private TextView questionCountView;
    private TextView durationView;
    private TextView fullMarksView;
    private TextView passMarksView;
    private TextView seqExamView;
    private TextView randomExamView;

    /**
     * The params tell CommonFragActivity which fragment class to host and which title to show. The
     * lib must be Serializable, because `onAttach` reads it with `getSerializableExtra`.
     */
    public static void start(Context context, ExamLib lib) {
        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        params.title = "模拟考试";
        params.enableBack = true;
        params.clsFrag = FragLibExam.class;
        Intent intent = CommonFragActivity.createIntent(context, params);
        intent.putExtra(EXTRA_LIB_DATA, lib);

        context.startActivity(intent);
    }

    /**
     * `onAttach` runs before `onCreateView`, so `lib` is already set, or known to be null, when
     * the views are filled in.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Intent intent = activity.getIntent();
        lib = (ExamLib) intent.getSerializableExtra(EXTRA_LIB_DATA);
        if (lib == null) {
            activity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The content is a fixed description, so pull-to-refresh is turned off.
        pullProxy.disablePullDown();
        pullProxy.setBackground(R.color.background2);
        View descView = inflater.inflate(R.layout.exm_exam, null);
        ((ScrollView) internalView).addView(descView);
        coverView = (ImageView) descView.findViewById(R.id.iv_cover);
        userNameView = (TextView) descView.findViewById(R.id.tv_user_name);
        libNameView = (TextView) descView.findViewById(R.id.tv_lib_name);
        questionCountView = (TextView) descView.findViewById(R.id.tv_question_count);
        durationView = (TextView) descView.findViewById(R.id.tv_duratrino);
        fullMarksView = (TextView) descView.findViewById(R.id.tv_full_marks);
        passMarksView = (TextView) descView.findViewById(R.id.tv_pass_marks);
        seqExamView = (TextView) descView.findViewById(R.id.btn_seq_exam);
        randomExamView = (TextView) descView.findViewById(R.id.btn_random_exam);

        seqExamView.setOnClickListener(this);
        randomExamView.setOnClickListener(this);

        // The user photo and account name come from preferences and are shown even when no lib was
        // passed.
        ImageWorkFactory.getImageWorker().loadImage(PreferenceUtil.getUserPhoto(),
                coverView, R.drawable.exm_user_default_head);
        userNameView.setText(PreferenceUtil.getInstance().getAccountName());

        // the activity is already finishing when no lib was passed
        if (lib == null) {
            return view;
        }

        libNameView.setText(lib.name);
        questionCountView.setText(lib.count_of_subject + "题");
        // Duration is divided by 60 to show minutes; for example, 5400 is shown as "90分钟".
        durationView.setText(lib.duration / 60 + "分钟");
        fullMarksView.setText(lib.full_marks + "分");
        passMarksView.setText(lib.pass_marks + "分");

        // The sequential-exam button appears only for an examType above 0. The random button is
        // always shown.
        if (lib.examType > 0) {
            seqExamView.setVisibility(View.VISIBLE);
        } else {
            seqExamView.setVisibility(View.GONE);
        }
        return view;
    }


    /**
     * There is nothing to reload, so this only ends the refresh indicator.
     */
    @Override
    public void loadNormal() {
        pullProxy.onRefreshComplete();
    }

    @Override
    public void loadMore(Object param) {
        onLoadMore((String) param);
    }

    public void onLoadMore(String param) {
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_seq_exam:
                ExamFragActivity.launch(getActivity(), lib,
                        new FragSubjectList.SeqDataListener(lib.lib_id));
                break;
            case R.id.btn_random_exam:
                // An examType of 0 picks the Random0 listener; any other value picks Random1. Each
                // listener gets the lib id.
                if (lib.examType == 0) {
                    ExamFragActivity.launch(getActivity(), lib,
                            new FragLibExam$Random0ExamSubListener(lib.lib_id));
                } else {
                    ExamFragActivity.launch(getActivity(), lib,
                            new FragLibExam$Random1ExamSubListener(lib.lib_id));
                }
                break;
            default:
                break;
        }
        // Every click ends here, so the host activity finishes once the exam has been launched and
        // this entry screen does not stay in the back stack.
        getActivity().finish();
    }

}
