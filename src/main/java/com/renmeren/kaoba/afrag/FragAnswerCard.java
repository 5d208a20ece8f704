/*
 * Shows a finished exam's subjects as a five-column grid of numbered cells, each coloured and
 * labelled by state(): right, wrong, or no choice. launchWithSubjects opens it through
 * CommonFragActivity and adds the subject list as an extra on that same intent. onCreateView reads
 * that extra back from the host activity. Tapping a cell opens FragSubjectList with just that one
 * subject, titled by its 1-based number.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.dratera.lib.frag.FragBase;

import java.util.ArrayList;

/**
 * The answer card of a finished exam: one cell per subject, marked right, wrong or unanswered. A
 * cell opens its subject with the answer.
 */
public class FragAnswerCard extends FragBase {
    private static final String EXTRA_SUBJECTS = "ink_subjects";

    /**
     * Never null once onCreateView has run; a missing extra becomes an empty list and an empty
     * grid.
     */
    private ArrayList<ExamSubject> subjects;

    /**
     * The subjects extra rides on the CommonFragActivity intent, so the host passes it to this
     * fragment untouched.
     */
    public static void launchWithSubjects(Context context, ArrayList<ExamSubject> subjects) {
        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        params.title = "答题卡";
        params.enableBack = true;
        params.clsFrag = FragAnswerCard.class;
        Intent intent = CommonFragActivity.createIntent(context, params);
        intent.putExtra(EXTRA_SUBJECTS, subjects);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        subjects = (ArrayList<ExamSubject>) getActivity().getIntent().getSerializableExtra(EXTRA_SUBJECTS);
        if (subjects == null) {
            subjects = new ArrayList<ExamSubject>();
        }
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(5);
        grid.setAdapter(new CardAdapter());
        return grid;
    }

    /**
     * 1 right, 0 wrong, -1 not answered.
     */
    static int state(ExamSubject s) {
        // Checked before lastIsRight, so a subject with no choice counts as unanswered whatever
        // lastIsRight holds.
        if (s.lastChoice == null || s.lastChoice.isEmpty()) {
            return -1;
        }
        return s.lastIsRight ? 1 : 0;
    }

    /**
     * One click listener serves every cell; the cell's tag carries its position.
     */
    class CardAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            return subjects.size();
        }

        @Override
        public ExamSubject getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells already have the listener, so it is set only when a cell is inflated.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_card, parent, false);
                cell.setOnClickListener(this);
            }
            int state = state(getItem(position));
            // The tag is reset on every bind because a recycled cell may now stand for a different
            // position.
            cell.setTag(position);
            // Labels are 1-based: position 0 shows "1".
            cell.setText(String.valueOf(position + 1));
            // Unanswered cells keep the normal option background, so only answered subjects are
            // coloured.
            cell.setBackgroundResource(state == 1 ? R.drawable.exam_option_right
                    : state == 0 ? R.drawable.exam_option_wrong : R.drawable.exam_option_normal);
            cell.setContentDescription(getString(state == 1 ? R.string.exam_card_right
                    : state == 0 ? R.string.exam_card_wrong : R.string.exam_card_none));
            return cell;
        }

        @Override
        public void onClick(View v) {
            // The Integer set in getView; it is read at tap time, so it always matches the cell's
            // current binding.
            int position = (Integer) v.getTag();
            // A one-element list makes FragSubjectList show only the tapped subject; tapping
            // position 2 opens it titled "3".
            ArrayList<ExamSubject> one = new ArrayList<ExamSubject>();
            one.add(subjects.get(position));
            FragSubjectList.launch(getActivity(), String.valueOf(position + 1), one);
        }
    }
}
