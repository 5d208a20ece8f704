/*
 * Shows one exam question in a vertical scrolling column: a header, optional material, the
 * question text, a divider, the option group, statistics and an explanation. A caller builds the
 * view once and then calls bind for each subject. When the user answers, the option group calls
 * back through onOptionSelected, which updates the bound subject's counters and last choice.
 * Outside exam mode that path also saves the subject and notifies the OnSubListener. examMode
 * decides which option group is created and whether statistics and explanation can ever appear.
 * clear drops the subject, so no option callback may arrive before the next bind.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.dratera.lib.util.DensityUtil;

import java.util.HashSet;

public class SubjectView extends ScrollView implements OptionGroupView.OnOptionListener {
    /**
     * The subject last passed to bind. onOptionSelected writes lastChoice, lastIsRight and the
     * right/wrong counters directly into this object, and clear sets it to null.
     */
    private ExamSubject subject;
    private MediaTextView explainView;
    private TextView statsView;
    private MediaTextView questionView;
    private OptionGroupView optionGroupView;
    private MaterialView materialView;
    private LinearLayout layout;

    private HeadHolder headHolder;

    private final OnSubListener listener;

    /**
     * createOptionGroup reads this during initViews, so the constructor must set it first.
     * setIsExam can turn it on later but does not replace the option group that already exists.
     */
    private boolean examMode = false;

    public SubjectView(Context context, OnSubListener listener, boolean examMode) {
        super(context);
        this.examMode = examMode;
        this.listener = listener;
        initViews(context);
    }

    /**
     * Creates the child views once, in display order from top to bottom. questionView and
     * explainView come from the same factory; only the explanation gets the gray rounded
     * background.
     */
    private void initViews(Context context) {
        layout = new LinearLayout(context);
        addView(layout);
        layout.setOrientation(LinearLayout.VERTICAL);

        headHolder = new HeadHolder(context);
        layout.addView(headHolder.getView());

        materialView = createMaterialView(context);
        layout.addView(materialView);

        questionView = createExplainView(context);
        layout.addView(questionView);

        View divider = createDivider(context);
        layout.addView(divider);

        optionGroupView = createOptionGroup(context);
        layout.addView(optionGroupView);

        statsView = createStatsView(context);
        layout.addView(statsView);

        explainView = createExplainView(context);
        explainView.setBackgroundResource(R.drawable.fill_solid_gray_half_radius);
        layout.addView(explainView);
    }

    /**
     * Fills every child from the subject. The answer string is split on commas into the set of
     * correct keys, so "A,C" gives {A, C}. Answer visibility is applied before a stored lastChoice
     * is replayed, so a previously answered subject shows its earlier selection under the chosen
     * visibility.
     */
    public void bind(int totalCount, int currentIdx, ExamSubject subject,
            boolean isAnswerVisible) {
        this.subject = subject;
        headHolder.update(totalCount, currentIdx, subject.typeString());

        questionView.setText(subject.question);

        String[] answerStrArray = subject.answer.split(",");
        HashSet<String> correctAnsSet = new HashSet<String>();
        for (String str : answerStrArray) {
            correctAnsSet.add(str);
        }

        optionGroupView.setOptions(subject.options, correctAnsSet, subject.type);

        statsView.setText(subject.statsString());

        explainView.setText(subject.explainWithTitle());

        if (TextUtils.isEmpty(subject.material)) {
            materialView.setVisibility(View.GONE);
        } else {
            materialView.setVisibility(View.VISIBLE);
            materialView.setMaterial(subject.material);
        }

        setAnswerVisible(isAnswerVisible);

        // A null or empty lastChoice means nothing was stored, so no earlier selection is
        // replayed.
        if (subject.lastChoice != null && subject.lastChoice.size() > 0) {
            optionGroupView.setLastChoice(subject.lastChoice);
        }
    }

    /**
     * Statistics and explanation follow the answer visibility, but setStatsVisible keeps them
     * hidden in exam mode whatever is passed here.
     */
    public void setAnswerVisible(boolean visible) {
        optionGroupView.setAnswerVisible(visible);
        setStatsVisible(visible);
    }

    /**
     * 让answer显示出来
     */
    public void revealAnswer() {
        // This can only show the answer. In exam mode setStatsVisible still keeps the stats and
        // explanation hidden.
        optionGroupView.showAnswer();
        setStatsVisible(true);
    }

    public void clear() {
        subject = null;
        headHolder.clear();
        questionView.clear();
        optionGroupView.clear();
        explainView.clear();
        materialView.clear();
        setStatsVisible(false);
    }

    /**
     * Only turns auto-show-answer off on the existing option group; the option group class chosen
     * at construction stays the same.
     */
    public void setIsExam() {
        examMode = true;
        optionGroupView.setAutoShowAnswer(!examMode);
    }

    @Override
    public void onOptionSelected(HashSet<String> selAnsSet, boolean isRight, boolean requestNext) {
        if (examMode) {
            subject.lastChoice = selAnsSet;
            subject.lastIsRight = isRight;
            if (requestNext) {
                listener.onNextRequested();
            }
            return;
        }
        // 判断是否要显示解释和统计
        if (subject.lastChoice != null && subject.lastChoice.size() > 0 && !isRight) {
            setStatsVisible(true);
        }

        // 答错了就显示统计
        if (isRight) {
            subject.rightTimes++;
        } else {
            subject.wrongTimes++;
            setStatsVisible(true);
            // The text is refreshed after the increment, so the shown counts include this wrong
            // answer.
            statsView.setText(subject.statsString());
        }

        // 记录最后一次的答案
        subject.lastChoice = selAnsSet;
        subject.lastIsRight = isRight;
        // The subject is saved through the subject DAO before listener.onAnswered is called.
        ExamDbHelper.getInstance().getSubjectDao().update(subject);

        listener.onAnswered(subject, isRight);
        if (isRight) {
            if (requestNext) {
                listener.onNextRequested();
            }
        }
    }

    /**
     * Hides both panels whenever exam mode is on, whatever visible says; in practice mode they
     * follow visible.
     */
    private void setStatsVisible(boolean visible) {
        if (examMode || !visible) {
            explainView.setVisibility(View.GONE);
            statsView.setVisibility(View.GONE);
        } else {
            if (visible) {
                explainView.setVisibility(View.VISIBLE);
                statsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Exam mode gets an ExamOptionGroupView, otherwise a plain OptionGroupView; both report back
     * to this view as their OnOptionListener.
     */
    private OptionGroupView createOptionGroup(Context context) {
        OptionGroupView optionGroup;
        if (examMode) {
            optionGroup = new ExamOptionGroupView(context, this);
        } else {
            optionGroup = new OptionGroupView(context, this);
        }
        optionGroup.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return optionGroup;
    }

    private MaterialView createMaterialView(Context context) {
        materialView = new MaterialView(context);
        int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
        materialView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        materialView.setLayoutParams(params);
        return materialView;
    }

    /**
     * Used for both the question and the explanation. The padding has no top, so the text sits
     * directly under the view above it.
     */
    private MediaTextView createExplainView(Context context) {
        MediaTextView explainView = new MediaTextView(context);
        int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
        explainView.setPadding(padding, 0, padding, padding);
        explainView.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        return explainView;
    }

    private View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundResource(R.color.KBDivider);
        divider.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.list_divider_height)));
        return divider;
    }

    private TextView createStatsView(Context context) {
        TextView statsView = new TextView(context);
        statsView.setTextColor(getResources().getColor(R.color.KBTextSecondary));
        statsView.setTextSize(16);
        int padding = getResources().getDimensionPixelOffset(R.dimen.common_padding);
        // The vertical padding is 5 dp converted to pixels; the horizontal padding is the shared
        // common_padding dimension.
        statsView.setPadding(padding, DensityUtil.dip2px(5), padding, DensityUtil.dip2px(5));
        return statsView;
    }



}
