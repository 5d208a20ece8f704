/*
 * Shows a list of exam subjects one at a time and lets the user step through them, mark them and
 * report them. launch puts a serializable SubjectDataListener into the intent of a
 * CommonFragActivity, and onCreateView reads it back, asks it once for the subjects and shows the
 * first. The subjects list and index are the state shared by all handlers: show is the only writer
 * of index, and the buttons and onNextRequested keep it within 0..size-1.
 */
package com.renmeren.kaoba.afrag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.view.OnSubListener;
import com.renmeren.kaoba.afrag.view.SubjectView;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.dratera.lib.async.Failure;
import com.dratera.lib.frag.FragBase;
import com.dratera.lib.task.TaskCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Practice: the subjects a SubjectDataListener gives, one at a time, each answer checked and
 * recorded on the subject. A subject can be marked as favourite and reported as wrong.
 */
public class FragSubjectList extends FragBase implements OnSubListener, View.OnClickListener {

    /**
     * launch writes the listener under this key and onCreateView reads it back with the same key.
     */
    private static final String EXTRA_LISTENER = "ink_subject_listener";

    /**
     * Gives the subjects of a practice or an exam; it travels in the intent.
     */
    public interface SubjectDataListener extends Serializable {
        /**
         * Called once each time the fragment's view is created; the returned list becomes the
         * fragment's state and is indexed directly.
         */
        ArrayList<ExamSubject> getSubjects();
    }

    /**
     * All subjects of a bank in section order.
     */
    public static class SeqDataListener implements SubjectDataListener {
        private static final long serialVersionUID = 1L;
        /**
         * Package-visible so RandomDataListener can reuse it; it is the only field written into
         * the intent.
         */
        final long libId;

        public SeqDataListener(long libId) {
            this.libId = libId;
        }

        @Override
        public ArrayList<ExamSubject> getSubjects() {
            // Reads the local database on each call, so a recreated view sees the subjects stored
            // at that moment.
            return ExamDbHelper.getInstance().getSubjectDao().getSubjects(libId);
        }
    }

    /**
     * All subjects of a bank in random order.
     */
    public static class RandomDataListener extends SeqDataListener {
        private static final long serialVersionUID = 1L;

        public RandomDataListener(long libId) {
            super(libId);
        }

        @Override
        public ArrayList<ExamSubject> getSubjects() {
            // Takes the sequential list and shuffles it in place, so each call draws a new order.
            ArrayList<ExamSubject> subjects = super.getSubjects();
            Collections.shuffle(subjects);
            return subjects;
        }
    }

    static class ListDataListener implements SubjectDataListener {
        private static final long serialVersionUID = 1L;
        /**
         * The whole list is serialized with the listener, so the intent grows with the number of
         * subjects.
         */
        final ArrayList<ExamSubject> subjects;

        ListDataListener(ArrayList<ExamSubject> subjects) {
            this.subjects = subjects;
        }

        @Override
        public ArrayList<ExamSubject> getSubjects() {
            return subjects;
        }
    }

    /**
     * Opens a CommonFragActivity that hosts this fragment with the given title and a back button.
     */
    public static void launch(Context context, String title, SubjectDataListener listener) {
        CommonFragActivity.CommonFragParams params = new CommonFragActivity.CommonFragParams();
        params.title = title;
        params.enableBack = true;
        params.clsFrag = FragSubjectList.class;
        Intent intent = CommonFragActivity.createIntent(context, params);
        intent.putExtra(EXTRA_LISTENER, listener);
        context.startActivity(intent);
    }

    /**
     * Convenience for a ready list; it wraps the subjects in a ListDataListener.
     */
    public static void launch(Context context, String title, ArrayList<ExamSubject> subjects) {
        launch(context, title, new ListDataListener(subjects));
    }

    /**
     * Filled in onCreateView; when it is empty no subject is shown and every button does nothing.
     */
    private ArrayList<ExamSubject> subjects;
    private int index;
    private SubjectView subjectView;
    private TextView favView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_subject_layout, container, false);
        subjectView = new SubjectView(getActivity(), this, false);
        ((ViewGroup) v.findViewById(R.id.subject_container)).addView(subjectView);
        favView = (TextView) v.findViewById(R.id.btn_subject_fav);
        favView.setOnClickListener(this);
        v.findViewById(R.id.btn_subject_prev).setOnClickListener(this);
        v.findViewById(R.id.btn_subject_next).setOnClickListener(this);
        v.findViewById(R.id.btn_subject_report).setOnClickListener(this);

        SubjectDataListener listener = (SubjectDataListener) getActivity().getIntent().getSerializableExtra(EXTRA_LISTENER);
        // A missing extra gives an empty list rather than null, so getCurrent and the buttons can
        // check isEmpty.
        subjects = listener == null ? new ArrayList<ExamSubject>() : listener.getSubjects();
        // With no subjects only a toast appears; show is skipped because subjects.get(0) would
        // throw.
        if (subjects.isEmpty()) {
            DialogUtil.showToast(getActivity(), getString(R.string.exam_no_subject));
        } else {
            show(0);
        }
        return v;
    }

    private void show(int i) {
        index = i;
        // Throws IndexOutOfBoundsException for i outside 0..size-1, so callers check the bounds
        // first.
        ExamSubject subject = subjects.get(i);
        subjectView.bind(subjects.size(), i, subject, false);
        // The label follows this subject's stored flag, so moving between subjects shows each
        // one's own state.
        favView.setText(subject.faved ? R.string.exam_unfav : R.string.exam_fav);
    }

    public ExamSubject getCurrent() {
        return subjects.isEmpty() ? null : subjects.get(index);
    }

    @Override
    public void onClick(View v) {
        // Returning early makes every button a no-op when the list is empty.
        ExamSubject subject = getCurrent();
        if (subject == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_subject_prev:
                // At the first subject Prev does nothing; there is no wrap-around.
                if (index > 0) {
                    show(index - 1);
                }
                break;
            case R.id.btn_subject_next:
                onNextRequested();
                break;
            case R.id.btn_subject_fav:
                // Flips the flag on the in-memory subject, writes it to the database, then
                // relabels, so the screen and the database agree.
                subject.faved = !subject.faved;
                ExamDbHelper.getInstance().getSubjectDao().update(subject);
                favView.setText(subject.faved ? R.string.exam_unfav : R.string.exam_fav);
                break;
            case R.id.btn_subject_report:
                showReportDialog(subject);
                break;
        }
    }

    @Override
    public void onAnswered(ExamSubject subject, boolean isRight) {
    }

    @Override
    public void onNextRequested() {
        // Stops at the last subject: with 10 subjects, index 9 stays at 9 because 9 < 9 is false.
        if (index < subjects.size() - 1) {
            show(index + 1);
        }
    }

    private void showReportDialog(final ExamSubject subject) {
        // Inflated without a parent because setView attaches it to the dialog.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.report_error, null);
        final Spinner typeView = (Spinner) v.findViewById(R.id.report_type);
        final EditText reasonView = (EditText) v.findViewById(R.id.report_reason);
        // The spinner's entries come from jiucuo_leix_all, and the selected position is what
        // reportError sends as the type.
        typeView.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.jiucuo_leix_all,
                android.R.layout.simple_spinner_item));
        new AlertDialog.Builder(getActivity()).setTitle(R.string.exam_report_title).setView(v)
                .setPositiveButton(R.string.exam_report_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The spinner and text field are read only when Send is pressed, so the
                        // latest input is sent; the negative button has no listener and only
                        // closes.
                        reportError(subject, typeView.getSelectedItemPosition(), reasonView.getText().toString());
                    }
                }).setNegativeButton(R.string.exam_cancel, null).show();
    }

    private void reportError(ExamSubject subject, int type, String reason) {
        // The context is captured before the request, so the callback uses it instead of calling
        // getActivity() later.
        final Context context = getActivity();
        // The last choice is joined with commas, e.g. labels A and C give "A,C" in the
        // collection's iteration order; with no choice an empty string is sent.
        String choice = subject.lastChoice == null ? "" : TextUtils.join(",", subject.lastChoice);
        // subject_id is sent as a string; success shows a confirmation toast and failure a toast
        // built from the Failure.
        KBEngineFactory.getExamApi().reportError(context, subject.lib_id, type, String.valueOf(subject.subject_id),
                choice, reason, new TaskCallback<Object, Failure, Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        DialogUtil.showToast(context, context.getString(R.string.exam_report_done));
                    }

                    @Override
                    public void onFailure(Failure failure) {
                        DialogUtil.showFailureToast(context, failure);
                    }
                });
    }
}
