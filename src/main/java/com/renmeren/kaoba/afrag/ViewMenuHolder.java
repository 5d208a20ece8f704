/*
 * Builds the menu view once and keeps its bank name label current. The constructor inflates the
 * layout, wires the four entries to onClick and registers an observer on type 1 library URIs; on
 * each change it re-reads the current bank on the given handler. onClick opens the chosen screen
 * for the current bank, or the bank picker when no bank is stored. The observer stays registered
 * until release is called.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;

/**
 * The study tab's side menu: the current bank's name and its statistics, ranking and users, and
 * changing the bank. It follows changes of the banks until release().
 */
public class ViewMenuHolder implements View.OnClickListener {
    private final Activity activity;
    private final View menuView;
    private final TextView libNameView;

    /**
     * Kept in a field so release can unregister the same instance that was registered.
     */
    private final DataObserver libObserver;

    public ViewMenuHolder(Activity activity, Handler handler) {
        this.activity = activity;
        menuView = LayoutInflater.from(activity).inflate(R.layout.menu, null);
        libNameView = (TextView) menuView.findViewById(R.id.tv_menu_lib_name);
        menuView.findViewById(R.id.tv_menu_stats).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_rank).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_users).setOnClickListener(this);
        menuView.findViewById(R.id.tv_menu_change).setOnClickListener(this);
        libObserver = new DataObserver(handler) {
            @Override
            public void onChange(Uri uri, Object data) {
                showLib();
            }
        };
        // Only type 1 URIs (a bank added or changed) are observed; deletions of type 2 do not
        // trigger showLib here.
        DataResolver.getInstance().registerUriObserver(UriMgr.AUTHORITY, UriMgr.getInstance().getUri(1), libObserver);
        // Called once directly so the label is filled before any change arrives.
        showLib();
    }

    private ExamLib curLib() {
        // Looked up fresh on each call, so it follows both a bank switch in preferences and edits
        // in the database; it is null when no such bank is stored.
        return ExamDbHelper.getInstance().getLibDao().getLib(PreferenceUtil.getInstance().getCurLibId());
    }

    private void showLib() {
        ExamLib lib = curLib();
        libNameView.setText(lib == null ? activity.getString(R.string.exam_no_lib) : lib.name);
    }

    public View getMenuView() {
        return menuView;
    }

    @Override
    public void onClick(View v) {
        // Changing the bank does not need a current bank, so it is handled before the lookup.
        if (v.getId() == R.id.tv_menu_change) {
            FragLibSectionList.start(activity);
            return;
        }
        ExamLib lib = curLib();
        // Without a current bank the other entries open the bank picker instead of a screen with
        // no bank.
        if (lib == null) {
            FragLibSectionList.start(activity);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_menu_stats:
                FragLibStats.start(activity, lib.lib_id);
                break;
            case R.id.tv_menu_rank:
                FragOrderdUser.launch(activity, activity.getString(R.string.exam_rank_title), lib.lib_id);
                break;
            case R.id.tv_menu_users:
                FragQbandUser.launch(activity, lib.name, lib.lib_id);
                break;
        }
    }

    public void release() {
        DataResolver.getInstance().unregisterObserver(libObserver);
    }
}
