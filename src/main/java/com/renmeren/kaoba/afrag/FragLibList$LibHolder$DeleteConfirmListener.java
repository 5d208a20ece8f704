/*
 * Handles the buttons of the confirm dialog for deleting a library row; the holder supplies the
 * lib_id to remove.
 */
package com.renmeren.kaoba.afrag;

import android.content.DialogInterface;

import com.renmeren.kaoba.datacache.ExamDbHelper;

class FragLibList$LibHolder$DeleteConfirmListener implements DialogInterface.OnClickListener {
    final FragLibList$LibHolder holder;

    FragLibList$LibHolder$DeleteConfirmListener(FragLibList$LibHolder holder) {
        this.holder = holder;
    }

    /**
     * Any button closes the dialog. The library is deleted from the local database only for the
     * positive button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the database row is deleted here; this method does not touch the adapter or the
            // list on screen.
            ExamDbHelper.getInstance().getLibDao()
                    .deleteLib(holder.lib.lib_id);
        }
    }
}
