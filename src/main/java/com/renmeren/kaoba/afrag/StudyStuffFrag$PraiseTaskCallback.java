/*
 * Callback for a praise request on one study item: on success it flips that item's praised state
 * and count and redraws the list, and on failure it shows a toast.
 */
package com.renmeren.kaoba.afrag;

import com.renmeren.kaoba.dialog.DialogUtil;
import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;
import com.dratera.lib.async.Failure;
import com.dratera.lib.task.TaskCallback;

class StudyStuffFrag$PraiseTaskCallback extends TaskCallback {
    private final KBStudyStuffInfo stuff;

    StudyStuffFrag$PraiseTaskCallback(StudyStuffFrag fragment, int position) {
        super();
        frag = fragment;
        // The item is taken now, so a refresh before the answer cannot move the toggle to another row.
        this.stuff = fragment.adapter.getItem(position);
    }

    @Override
    public void onSuccess(Object result) {
        // The toggle follows the request: a praised item with 5 praises becomes unpraised with 4,
        // and an unpraised one with 5 becomes praised with 6.
        if (stuff.isPraised) {
            stuff.isPraised = false;
            stuff.praise--;
        } else {
            stuff.isPraised = true;
            stuff.praise++;
        }
        frag.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(Object failData) {
        // Expects a Failure; the cast throws for any other type.
        Failure failure = (Failure) failData;
        showError(failure);
    }

    public void showError(Failure failure) {
        DialogUtil.showFailureToast(frag.getActivity(), failure);
    }

    final StudyStuffFrag frag;

}
