/*
 * Binds one ExamLib to a row of the library list and keeps the row's widgets in step with that
 * library's download state: remote, downloading, paused or failed, or local. bind picks the state
 * from loadToken and localDir. Later, FragLibList$LibListAdapter pushes progress through
 * updateDownloadState to the holder whose getLoadToken matches. The holder also handles taps
 * (resume, pause, open detail) and, when enabled, a long-press menu whose delete item asks for
 * confirmation. recycle unbinds the library, after which getLoadToken returns -1.
 */
package com.renmeren.kaoba.afrag;

import android.net.Uri;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.file.FileMgr;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dialog.DialogUtil;
import com.dratera.lib.bitmap.ImageWorkFactory;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.Load;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.util.StringUtil;
import com.dratera.lib.view.CircleImageView;

import java.io.File;

class FragLibList$LibHolder implements MenuItem.OnMenuItemClickListener,
        View.OnClickListener, View.OnCreateContextMenuListener {

    private View itemView;
    private CircleImageView coverImage;
    private ImageView badgeView;
    private ImageView pauseButton;
    private ImageView cancelButton;
    private TextView nameView;
    private TextView descView;
    private TextView localTag;
    private ProgressBar progressBar;
    private TextView downloadCountView;
    private TextView priceFreeView;
    private TextView questionCountView;
    private TextView priceView;

    /**
     * The row's current library. It is null until bind receives a non-null lib, and null again
     * after recycle. The click, menu and download handlers all read it.
     */
    ExamLib lib;

    /**
     * Looks each widget up once. The row, the pause button and the cancel button all go to
     * onClick, which tells them apart by view id. The long-press menu is attached only when
     * contextMenuEnabled is true.
     */
    public FragLibList$LibHolder(View convertView, boolean contextMenuEnabled) {
        this.itemView = convertView;

        coverImage = (CircleImageView) convertView
                .findViewById(R.id.coverImage);

        badgeView = (ImageView) convertView.findViewById(R.id.ivNewDot);

        pauseButton = (ImageView) convertView
                .findViewById(R.id.pauseButton);
        cancelButton = (ImageView) convertView
                .findViewById(R.id.cancelButton);
        nameView = (TextView) convertView.findViewById(R.id.nameView);
        descView = (TextView) convertView.findViewById(R.id.tvSubTitle);
        localTag = (TextView) convertView.findViewById(R.id.localTag);
        progressBar = (ProgressBar) convertView
                .findViewById(R.id.progressBar);

        downloadCountView = (TextView) convertView
                .findViewById(R.id.downloadCountView);

        priceFreeView = (TextView) convertView.findViewById(R.id.priceTextView);

        questionCountView = (TextView) convertView.findViewById(R.id.questionCountView);

        priceView = (TextView) convertView.findViewById(R.id.tvLabel);

        itemView.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (contextMenuEnabled) {
            itemView.setOnCreateContextMenuListener(this);
        }

    }

    public void bind(ExamLib lib) {
        // A null lib leaves the row's previous content and state as they were.
        if (lib != null) {

            this.lib = lib;

            nameView.setText(lib.name);

            descView.setText(lib.desc);

            downloadCountView.setText(String.format("%d人次下载", lib.downloaded_usercount));

            // A pay_fee of 0 shows the free label and hides priceView. Any other value, for
            // example 5, shows "5￥" in priceView and hides the free label, so only one of the two
            // is ever visible.
            if (this.lib.pay_fee == 0) {
                priceFreeView.setText("免费");
                priceFreeView.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.GONE);
            } else {
                priceView.setText(String.valueOf(this.lib.pay_fee) + "￥");
                priceView.setVisibility(View.VISIBLE);
                priceFreeView.setVisibility(View.GONE);
            }

            questionCountView.setText("题目" + this.lib.all_subject_num);

            ImageWorkFactory.getImageWorker()
                    .loadImage(lib.url, this.coverImage, R.drawable.icon_default);

            // A positive loadToken means a download is tracked. Its info is fetched from the
            // download manager once and cached on the lib. If the manager returns null, the state
            // widgets keep whatever visibility the reused row had.
            if (this.lib.loadToken > 0) {
                if (this.lib.loadInfo == null) {
                    this.lib.loadInfo = (HttpDownloadInfo) ZHLoadManager
                            .getInstance()
                            .getDownloadManager()
                            .getLoadInfo(this.lib.loadToken);
                }
                if (this.lib.loadInfo != null) {
                    this.updateDownloadState(this.lib.loadInfo);
                }
            } else if (!StringUtil.isNullOrEmpty(this.lib.localDir)) {
                this.showLocalState();
            } else {
                this.showRemoteState();
            }
            // This runs after the state branch, so descView ends up hidden in every state, even
            // where showLocalState or showRemoteState made it visible.
            descView.setVisibility(View.GONE);
            nameView.setSingleLine(false);
            nameView.setMaxLines(2);

        }
    }

    public long getLoadToken() {
        // A value of -1 when nothing is bound means a recycled holder never matches a positive
        // token in refreshDownload.
        return this.lib == null ? -1 : this.lib.loadToken;
    }

    /**
     * Caches loadInfo on the lib, then switches the row's widgets by status. It needs a bound lib
     * and a non-null loadInfo. Any status other than the four handled leaves the widgets
     * unchanged.
     */
    public void updateDownloadState(HttpDownloadInfo loadInfo) {
        this.lib.loadInfo = loadInfo;
        int p;
        switch (loadInfo.status) {
            // While loading, the bar shows progress and the cancel button (which pauses) replaces
            // the other controls.
            case Load.STATUS_LOADING:
                p = progressPercent(loadInfo);
                this.progressBar.setProgress(p);
                this.progressBar.setVisibility(View.VISIBLE);
                this.descView.setVisibility(View.GONE);
                this.badgeView.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.GONE);
                this.cancelButton.setVisibility(View.VISIBLE);
                this.localTag.setVisibility(View.GONE);
                break;
            // Paused and failed downloads look the same: the progress is kept and the pause button
            // (which resumes) is shown.
            case Load.STATUS_PAUSED:
            case Load.STATUS_FAILED:
                p = progressPercent(loadInfo);
                this.progressBar.setProgress(p);
                this.progressBar.setVisibility(View.VISIBLE);
                this.descView.setVisibility(View.GONE);
                this.badgeView.setVisibility(View.GONE);
                this.pauseButton.setVisibility(View.VISIBLE);
                this.cancelButton.setVisibility(View.GONE);
                this.localTag.setVisibility(View.GONE);
                break;
            case Load.STATUS_FINISHED:
                // 下载完成
                File file = new File(loadInfo.filePath);
                File dest = FileMgr.getInstance().getLibFile(
                        file.getName());
                this.lib.localDir = dest.getAbsolutePath();
                this.lib.loadToken = 0;

                // Persisting localDir means the row stays local when it is reloaded from the
                // database.
                ExamDbHelper.getInstance().getLibDao()
                        .updateLocalDir(this.lib.lib_id, this.lib.localDir);
                // Notifying the type-1 URI makes FragLibList$LibUriObserver reload this row from the database.
                Uri uri = UriMgr.getInstance().getUri(
                        1, this.lib.lib_id);
                DataResolver.getInstance().notifyObservers(uri, this.lib);

                this.showLocalState();
                break;
            default:
                break;
        }
    }

    /**
     * Maps downloaded bytes onto 0 to 80 of the bar. For example, endIndex 500 of totalSize 1000
     * gives 500*80/1000 = 40, and endIndex equal to totalSize gives 80. The long multiply keeps
     * large files from overflowing int. A null info, or a totalSize of 0 or less, gives 0.
     */
    private int progressPercent(HttpDownloadInfo loadInfo) {
        int p = 0;
        if (loadInfo != null && loadInfo.totalSize > 0) {
            p = (int) (loadInfo.endIndex * 80L / loadInfo.totalSize);
        }

        return p;
    }

    /**
     * Not downloaded: no progress bar, download buttons or local tag, and the badge is shown.
     */
    private void showRemoteState() {
        this.progressBar.setVisibility(View.GONE);
        this.descView.setVisibility(View.VISIBLE);
        this.pauseButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.localTag.setVisibility(View.GONE);
        this.badgeView.setVisibility(View.VISIBLE);
    }

    /**
     * Downloaded: the bar is set to 100 before being hidden, and the local tag takes the badge's
     * place.
     */
    private void showLocalState() {
        this.progressBar.setProgress(100);
        this.progressBar.setVisibility(View.GONE);
        this.descView.setVisibility(View.VISIBLE);
        this.pauseButton.setVisibility(View.GONE);
        this.cancelButton.setVisibility(View.GONE);
        this.localTag.setVisibility(View.VISIBLE);
        this.badgeView.setVisibility(View.GONE);

    }

    /**
     * Clears the cover bitmap and drops the library. FragLibList$LibListAdapter.recycleView calls
     * this after it stops tracking the holder.
     */
    public void recycle() {
        this.coverImage.setImageBitmap(null);
        this.lib = null;
    }

    /**
     * pauseButton resumes the download and cancelButton pauses it. Any other click opens the
     * library detail.
     */
    @Override
    public void onClick(View v) {
        // Both download buttons act on lib.loadToken. The row itself has neither id, so it falls
        // through to the default branch.
        switch (v.getId()) {
            case R.id.pauseButton: {
                ZHLoadManager.getInstance().getDownloadManager()
                        .resume(v.getContext(), this.lib.loadToken);
                break;
            }
            case R.id.cancelButton: {
                ZHLoadManager.getInstance().getDownloadManager()
                        .pause(this.lib.loadToken);
                break;
            }
            default:
                FragLibDetail.start(v.getContext(), this.lib);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The library whose id matches PreferenceUtil's current library id gets a toast and an
        // empty menu. Any other library gets item 1 (delete) and item 2 (cancel), both answered by
        // onMenuItemClick.
        if (this.lib.lib_id == PreferenceUtil.getInstance()
                .getCurLibId()) {
            DialogUtil.showToast(v.getContext(), "当前使用的题库不能被删除");
        } else {
            menu.clear();
            menu.setHeaderTitle("操作");
            menu.add(0, 1, 0, "删除").setOnMenuItemClickListener(
                    this);
            menu.add(0, 2, 0, "取消").setOnMenuItemClickListener(
                    this);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only item 1 opens the confirm dialog; item 2 just lets the menu close. Every click
        // returns true, marking it handled.
        if (item.getItemId() == 1) {
            DialogUtil.createConfirmDialog(itemView.getContext(),
                    String.format("确定删除<%s>?", this.lib.name), new FragLibList$LibHolder$DeleteConfirmListener(this))
                    .show();
        }

        return true;
    }
}
