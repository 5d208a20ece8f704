/*
 * Runs a timed mock exam over the subjects produced by a serialized SubjectDataListener, for the
 * ExamLib passed alongside it. onCreate builds one SubjectView and starts a once-per-second tick
 * on the main-thread Handler. The prev and next buttons and onNextRequested move index. submit can
 * be reached from the button or from the tick when the limit runs out. It stops the tick, tallies
 * the subjects' lastChoice and lastIsRight, saves and sends the score, opens the result screen and
 * finishes. The submitted flag keeps that sequence to a single run.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.view.OnSubListener;
import com.renmeren.kaoba.afrag.view.SubjectView;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.renmeren.kaoba.engine.KBEngineFactory;

import java.util.ArrayList;

/**
 * A mock exam: the listener's subjects under the bank's time limit. Submitting, or the time running
 * out, scores the answers by the subjects' marks, records the result and shows it.
 */
public class ExamFragActivity extends FragmentActivity implements OnSubListener, View.OnClickListener {
    private static final String EXTRA_LIB = "ink_lib";
    private static final String EXTRA_LISTENER = "ink_listener";

    /**
     * lib.duration is compared with elapsed(), so it is a count of seconds.
     */
    private ExamLib lib;
    private ArrayList<ExamSubject> subjects;
    /**
     * Position of the subject currently bound into subjectView; it stays within 0..size-1 once a
     * subject is shown.
     */
    private int index;
    private SubjectView subjectView;
    private TextView timerView;
    /**
     * Wall-clock milliseconds at creation; elapsed() turns the difference into whole seconds.
     */
    private long startTime;
    /**
     * Stops a second submit, such as a button press that races the timeout, from saving and
     * sending the score twice.
     */
    private boolean submitted;
    private final Handler handler = new Handler();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // a bank with no known time limit (duration 0) counts the time up
            long left = lib.duration > 0 ? lib.duration - elapsed() : elapsed();
            // On timeout the runnable returns without re-posting itself, so the tick ends here.
            if (lib.duration > 0 && left <= 0) {
                submit();
                return;
            }
            // With a duration of 1800 and 75 s elapsed, left is 1725 and the timer reads 28:45.
            // Minutes are not wrapped, so 7200 seconds shows as 120:00.
            timerView.setText(String.format("%02d:%02d", left / 60, left % 60));
            // Re-posts itself every second until submit or onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    public static void launch(Context context, ExamLib lib, FragSubjectList.SubjectDataListener listener) {
        Intent intent = new Intent(context, ExamFragActivity.class);
        intent.putExtra(EXTRA_LIB, lib);
        intent.putExtra(EXTRA_LISTENER, listener);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lib = (ExamLib) getIntent().getSerializableExtra(EXTRA_LIB);
        FragSubjectList.SubjectDataListener listener = (FragSubjectList.SubjectDataListener) getIntent()
                .getSerializableExtra(EXTRA_LISTENER);
        // Both extras are required; without either one there is nothing to run.
        if (lib == null || listener == null) {
            finish();
            return;
        }
        // getSubjects is called once, so the subject list and its order stay fixed for the whole
        // exam.
        subjects = listener.getSubjects();
        setContentView(R.layout.simulation_exam_layout);
        timerView = (TextView) findViewById(R.id.tv_exam_timer);
        subjectView = new SubjectView(this, this, true);
        subjectView.setIsExam();
        ((ViewGroup) findViewById(R.id.exam_container)).addView(subjectView);
        findViewById(R.id.btn_exam_prev).setOnClickListener(this);
        findViewById(R.id.btn_exam_next).setOnClickListener(this);
        findViewById(R.id.btn_exam_submit).setOnClickListener(this);
        startTime = System.currentTimeMillis();
        // An empty list shows no subject, but the timer still runs and submitting then records a
        // score of 0.
        if (!subjects.isEmpty()) {
            show(0);
        }
        handler.post(tick);
    }

    private long elapsed() {
        return (System.currentTimeMillis() - startTime) / 1000;
    }

    private void show(int i) {
        index = i;
        subjectView.bind(subjects.size(), i, subjects.get(i), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exam_prev:
                // Already on the first subject, prev does nothing.
                if (index > 0) {
                    show(index - 1);
                }
                break;
            case R.id.btn_exam_next:
                onNextRequested();
                break;
            case R.id.btn_exam_submit:
                submit();
                break;
        }
    }

    /**
     * Nothing is tallied per answer; submit reads every subject's lastChoice and lastIsRight at
     * the end.
     */
    @Override
    public void onAnswered(ExamSubject subject, boolean isRight) {
    }

    @Override
    public void onNextRequested() {
        // On the last subject, next does nothing; submitting stays an explicit action or the
        // timeout.
        if (index < subjects.size() - 1) {
            show(index + 1);
        }
    }

    void submit() {
        if (submitted) {
            return;
        }
        submitted = true;
        handler.removeCallbacks(tick);
        // Time reported is capped at the limit. For example, a timeout tick seen at 1802 s with a
        // duration of 1800 reports 1800.
        long time = lib.duration > 0 ? Math.min(elapsed(), lib.duration) : elapsed();
        float score = 0;
        int answered = 0;
        for (ExamSubject s : subjects) {
            // Only a non-empty lastChoice counts as answered. For example, with marks 2, 2 and 1
            // answered right, wrong and not at all, answered is 2 and score is 2.
            if (s.lastChoice != null && !s.lastChoice.isEmpty()) {
                answered++;
                if (s.lastIsRight) {
                    score += s.score;
                }
            }
        }
        // The score is saved locally and sent before the result screen opens, and this activity
        // then finishes, so back does not return to the exam.
        ExamDbHelper.getInstance().getLibDao().addExamScore(lib.lib_id, score);
        KBEngineFactory.getExamApi().sendResult(this, lib.lib_id, score, time, null);
        FragExamResult.start(this, lib.name, answered, time, score, subjects);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending tick so it cannot call submit or touch views after destruction.
        handler.removeCallbacks(tick);
        super.onDestroy();
    }
}
