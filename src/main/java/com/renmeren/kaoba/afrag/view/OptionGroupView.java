/*
 * Builds one TextView per option, tagged with its letter, plus a confirm button for multiple
 * choice. Taps change the selected set, and choose compares it with the correct set and reports it
 * to the OnOptionListener. refresh repaints every option from correct, selected and answerVisible,
 * so any change to them has to be followed by refresh. setOptions must run before any option can
 * be tapped.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.ExamSubject;

import java.util.HashSet;

/**
 * A subject's options, labelled A, B, C... A single choice (or true/false) is answered by one tap;
 * a multiple choice by ticking options and then the confirm button. Once the answer is visible the
 * right options are marked, and a wrong choice too.
 */
public class OptionGroupView extends LinearLayout implements View.OnClickListener {

    public interface OnOptionListener {
        void onOptionSelected(HashSet<String> selAnsSet, boolean isRight, boolean requestNext);
    }

    private final OnOptionListener listener;
    /**
     * Replaced by the set passed to setOptions and held by reference, not copied.
     */
    private HashSet<String> correct = new HashSet<String>();
    private final HashSet<String> selected = new HashSet<String>();
    private int type;
    private boolean answerVisible;
    /**
     * When false, answering leaves the answer hidden; ExamOptionGroupView turns it off.
     */
    private boolean autoShowAnswer = true;
    private TextView confirmView;

    public OptionGroupView(Context context, OnOptionListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
    }

    public void setOptions(String[] options, HashSet<String> correctAnsSet, int type) {
        // clear empties the views, the selection and the confirm button first, so nothing from the
        // previous subject lingers.
        clear();
        this.correct = correctAnsSet;
        this.type = type;
        int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
        for (int i = 0; options != null && i < options.length; i++) {
            TextView option = new TextView(getContext());
            // Labels run A, B, C by position; the tag holds the label string, which is also what
            // selected and correct contain.
            String label = String.valueOf((char) ('A' + i));
            option.setTag(label);
            option.setText(label + ". " + options[i]);
            option.setPadding(padding, padding, padding, padding);
            option.setOnClickListener(this);
            addView(option, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        // Only multiple choice gets the confirm button, and it is added last so it sits below the
        // options.
        if (type == ExamSubject.TYPE_MULTI) {
            confirmView = new TextView(getContext());
            confirmView.setText(R.string.exam_option_confirm);
            confirmView.setBackgroundResource(R.drawable.btn_exam_action);
            confirmView.setPadding(padding, padding, padding, padding);
            confirmView.setOnClickListener(this);
            addView(confirmView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == confirmView) {
            // Confirm with nothing ticked is ignored.
            if (!selected.isEmpty()) {
                choose(true);
            }
            return;
        }
        String label = (String) v.getTag();
        if (type == ExamSubject.TYPE_MULTI) {
            // remove returns false when the label was not ticked, so it is added; a second tap
            // unticks it.
            if (!selected.remove(label)) {
                selected.add(label);
            }
            refresh();
        } else {
            // Single choice replaces the selection with the tapped label and answers at once.
            selected.clear();
            selected.add(label);
            choose(true);
        }
    }

    private void choose(boolean requestNext) {
        if (autoShowAnswer) {
            answerVisible = true;
        }
        refresh();
        // The listener gets a copy, so later taps do not change the set it holds; the answer is
        // right only on an exact match, e.g. {A, C} against {A, C, D} is wrong.
        listener.onOptionSelected(new HashSet<String>(selected), selected.equals(correct), requestNext);
    }

    public void setLastChoice(HashSet<String> lastChoice) {
        selected.clear();
        // Restores a saved choice without notifying the listener and without revealing the answer.
        selected.addAll(lastChoice);
        refresh();
    }

    public void setAnswerVisible(boolean visible) {
        answerVisible = visible;
        refresh();
    }

    public void showAnswer() {
        setAnswerVisible(true);
    }

    public void setAutoShowAnswer(boolean autoShowAnswer) {
        this.autoShowAnswer = autoShowAnswer;
    }

    public void clear() {
        removeAllViews();
        selected.clear();
        confirmView = null;
        answerVisible = false;
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View option = getChildAt(i);
            // The confirm button keeps its own background.
            if (option == confirmView) {
                continue;
            }
            Object label = option.getTag();
            int res;
            // Order matters: once answers show, a correct option is marked right even if it was
            // not chosen, and a chosen option is marked wrong only if it is not correct.
            if (answerVisible && correct.contains(label)) {
                res = R.drawable.exam_option_right;
            } else if (answerVisible && selected.contains(label)) {
                res = R.drawable.exam_option_wrong;
            } else if (selected.contains(label)) {
                res = R.drawable.exam_option_selected;
            } else {
                res = R.drawable.exam_option_normal;
            }
            option.setBackgroundResource(res);
        }
    }
}
