/*
 * Lists the exam libs stored in the database, grouped by category, in an expandable list.
 * `loadNormal` rebuilds the sections from the lib DAO. A DataObserver registered on two lib URIs
 * calls it again whenever either URI reports a change. If the saved current lib id has no row, the
 * screen opens CategoryActivity and runs a sync, which starts downloading the default banks the
 * first time it succeeds. Rows are bound through LibSectionHolder: in edit mode they offer
 * deletion and open the detail screen, and otherwise a tap makes the lib current and goes to the
 * home tab.
 */
package com.renmeren.kaoba.afrag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.datacache.dto.DefaultQbanksItem;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.engine.KBEngineFactory;
import com.renmeren.kaoba.afrag.file.KBDownMgr;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.lib.async.Failure;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.data.DataObserver;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.frag.FragPullSectionList;
import com.dratera.lib.list.BaseSectionListAdapter;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.util.DensityUtil;

import java.util.ArrayList;

public class FragLibSectionList extends
        FragPullSectionList<String, ExamCategory, ExamLib> {

    /**
     * Rebuilds the list on any change to the URIs registered in `onActivityCreated`. It is
     * unregistered in `onDestroy`.
     */
    private DataObserver libObserver = new DataObserver(handler) {

        @Override
        public void onChange(Uri uri, Object data) {
            loadNormal();
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, FragLibSectionListActivity.class));
    }

    /**
     * Call this before `createAdapter` runs. The adapter copies the flag only at creation, and
     * holders use that copy to decide whether to attach the delete and context-menu listeners.
     */
    public void enableEditMode() {
        editMode = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All libs are loaded at once, so pull-up and load-more are disabled.
        pullView.disablePullUp();
        pullView.disableLoadMore();

        pullProxy.setBackground(R.color.background3);
        // A transparent divider with the module_interval height spaces the groups without drawing
        // a line between them.
        internalView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
        internalView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.module_interval));
        internalView.setFooterDividersEnabled(false);
        DataResolver.getInstance().registerUriObserver(UriMgr.AUTHORITY,
                UriMgr.getInstance().getUri(1), libObserver);
        DataResolver.getInstance().registerUriObserver(UriMgr.AUTHORITY,
                UriMgr.getInstance().getUri(2), libObserver);

        // no usable current lib yet: let the user pick a category
        if (ExamDbHelper.getInstance().getLibDao().getLib(PreferenceUtil.getInstance().getCurLibId()) == null) {
            CategoryActivity.launch(getActivity());
            syncCategoryData();
        }
    }

    @Override
    public void onDestroy() {
        DataResolver.getInstance().unregisterObserver(libObserver);
        super.onDestroy();
    }

    boolean editMode = false;

    @Override
    public void loadNormal() {
        // The adapter is cleared first so that sections from an earlier load are not kept when
        // `setSections` supplies the new list.
        adapter.clear();

        setSections(ExamDbHelper.getInstance().getLibDao().getLibSections());
        pullProxy.onRefreshComplete();
    }

    private void syncCategoryData() {

        // Asks the exam API for the default question banks and starts a download for each one the
        // response lists.
        KBEngineFactory.getExamApi().syncData(this, new TaskCallback<DataExchangeRsp, Failure, Object>() {
            @Override
            public void onSuccess(DataExchangeRsp data) {
                Log.w("devlog", "syncCategoryData onSuccess");
                // The downLib flag is set before checking the list and acts as a one-time gate. A
                // later success returns here, and an empty response still sets the flag.
                if (!PreferenceUtil.getInstance().isDownLib()) {
                    PreferenceUtil.getInstance().setDownLib(true);
                } else {
                    return;
                }

                if (data.default_qbanks == null || data.default_qbanks.size() == 0) {
                    return;
                }

                for (DefaultQbanksItem tmp : data.default_qbanks) {
                    try {
                        // `parseLong` throws on a non-numeric id. The catch is per item, so only
                        // that bank is skipped and the loop continues.
                        long id = Long.parseLong(tmp.lib_id);
                        // Only the category, id, name, description and cover url are filled; the
                        // download manager receives this partial lib.
                        ExamLib lib = new ExamLib();
                        lib.sec_category_id = tmp.category_id;
                        lib.sec_category_name = tmp.title;
                        lib.lib_id = id;
                        lib.name = tmp.name;
                        lib.desc = tmp.desc;
                        lib.url = tmp.url;
                        KBDownMgr.startDownloadWithInfo(getActivity(), lib);
                        Log.w("devlog",
                                "syncCategoryData onSuccess" + tmp.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Failure failure) {
                Log.w("devlog", "syncCategoryData onFailure");
            }
        });
    }

    @Override
    protected BaseSectionListAdapter<ExamCategory, ExamLib> createAdapter(AbsListView listView) {
        // The adapter starts with no sections; `loadNormal` supplies them. The edit flag is copied
        // at this moment.
        LibSectionAdapter adapter = new LibSectionAdapter(this, getActivity(), internalView, null);
        if (editMode) {
            adapter.enableEditMode();
        }
        return adapter;
    }

    /**
     * Holds the views of one lib row and handles its clicks and context menu. It is created once
     * per inflated row and kept in the row's tag.
     */
    static class LibSectionHolder implements MenuItem.OnMenuItemClickListener,
            View.OnClickListener, View.OnCreateContextMenuListener {
        final FragLibSectionList owner;

        public LibSectionHolder(FragLibSectionList owner, View v, boolean editMode) {
            this.owner = owner;

            v.setOnClickListener(this);

            iconView = (ImageView) v.findViewById(R.id.iv_lib_cover);
            nameView = (TextView) v.findViewById(R.id.tv_lib_title);
            descView = (TextView) v.findViewById(R.id.tv_lib_desc);
            deleteButton = (Button) v.findViewById(R.id.btn_lib_delete);

            v.setOnClickListener(this);

            // The editMode argument comes from the adapter and only controls which listeners are
            // attached. `bind` rechecks `owner.editMode` for the button's visibility.
            if (editMode) {
                v.setOnCreateContextMenuListener(this);
                deleteButton.setOnClickListener(this);
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            // Rows always hide the description and let the name wrap to at most two lines.
            descView.setVisibility(View.GONE);
            nameView.setSingleLine(false);
            nameView.setMaxLines(2);
        }

        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        private Button deleteButton;
        ExamLib lib;

        /**
         * A null lib returns early and leaves the previous lib and views in place.
         */
        public void bind(ExamLib lib) {
            if (lib == null)
                return;
            this.lib = lib;
            nameView.setText(lib.name);
            descView.setText(lib.desc);
            ImageWorkFactory.getImageWorker().loadImage(lib.url, iconView);
            // Rows are recycled, so the delete button's visibility is worked out again on every
            // bind against the current lib id.
            if (owner.editMode) {
                // the lib currently in use cannot be deleted
                if (lib.lib_id == PreferenceUtil.getInstance().getCurLibId()) {
                    deleteButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.VISIBLE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

        /**
         * Clears the cover image and the lib reference.
         */
        public void unbind() {
            iconView.setImageBitmap(null);
            this.lib = null;
        }

        @Override
        public void onClick(View v) {
            // Deletion goes through a confirm dialog and runs only when the positive button is
            // pressed. Reloading the list is left to `libObserver`.
            if (v == deleteButton) {
                DialogUtil.createConfirmDialog(owner.getActivity(),
                        String.format("确定删除<%s>?", lib.name),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ExamDbHelper.getInstance().getLibDao().deleteLib(lib.lib_id);
                                }
                            }
                        }).show();

            } else {
                // In edit mode a tap opens the lib detail. Otherwise the lib is saved as the
                // current one before the home tab opens.
                if (owner.editMode) {
                    FragLibDetail.start(v.getContext(), lib);
                } else {
                    PreferenceUtil.getInstance().saveCurLib(lib);
                    // 跳转到主页
                    HomeTabActivity.lunch(owner.getActivity());
                }
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            // For the current lib no menu items are added and only a toast is shown, so it cannot
            // be deleted from here.
            if (lib.lib_id == PreferenceUtil.getInstance().getCurLibId()) {
                DialogUtil.showToast(v.getContext(), "当前使用的题库不能被删除");
            } else {
                menu.clear();
                menu.setHeaderTitle("操作");
                // Item id 1 is delete and id 2 is cancel. `onMenuItemClick` acts only on id 1.
                menu.add(0, 1, 0, "删除").setOnMenuItemClickListener(this);
                menu.add(0, 2, 0, "取消").setOnMenuItemClickListener(this);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case 1:
                    DialogUtil.createConfirmDialog(owner.getActivity(),
                            String.format("确定删除<%s>?", lib.name),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ExamDbHelper.getInstance().getLibDao()
                                                .deleteLib(lib.lib_id);
                                    }
                                }
                            }).show();
                    break;
                default:
                    break;
            }
            // Returns true for every item, so the menu click counts as handled even for cancel.
            return true;
        }
    }

    /**
     * Expandable adapter: each group is a category header and each child is a lib row.
     */
    static class LibSectionAdapter extends BaseSectionListAdapter<ExamCategory, ExamLib> {
        final FragLibSectionList owner;
        private boolean editMode = false;

        public LibSectionAdapter(FragLibSectionList owner, Context context,
                                 ExpandableListView listView, ArrayList<ExamCategory> sections) {
            super(context, listView, sections);
            this.owner = owner;
        }

        public void enableEditMode() {
            editMode = true;
        }

        @Override
        public void configureHeader(View groupView) {
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            // A row is inflated only when no recycled view is given, and its holder is stored as
            // the tag. Reused rows just rebind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.exm_lib, null);
                convertView.setTag(new LibSectionHolder(owner, convertView,
                        editMode));
            }

            LibSectionHolder holder = (LibSectionHolder) convertView.getTag();
            holder.bind(this.getChild(groupPosition, childPosition));
            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            TextView textView;
            // Group headers are plain TextViews built in code, with a gray background and 5dp
            // padding on every side.
            if (convertView == null) {
                textView = new TextView(context);
                textView.setBackgroundResource(R.color.remind_bar_gray);
                textView.setPadding(DensityUtil.dip2px(5.0F), DensityUtil.dip2px(5.0F),
                        DensityUtil.dip2px(5.0F), DensityUtil.dip2px(5.0F));
            } else {
                textView = (TextView) convertView;
            }

            textView.setText(getSection(groupPosition).getTitle());
            return textView;
        }

    }

}
