/*
 * Builds the settings screen's rows and the views that show them, as static helpers with no
 * instance state. buildRowGroups makes six groups of SettingRow entries, stores them in the static
 * rowGroups field and returns them; each call replaces the stored list. createGroupLayout makes a
 * vertical container for one group, and createDivider and createInsetDivider make thin separators
 * between rows. createRow turns one SettingRow into a TextIcon or TextCheck view, chosen by its
 * type, and applies the shared padding and text size.
 */
package com.renmeren.kaoba.contacts;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.message.chat.SettingRow;
import com.renmeren.kaoba.views.TextCheck;
import com.renmeren.kaoba.views.TextIcon;
import com.renmeren.kaoba.views.TextRow;
import com.dratera.lib.util.DensityUtil;

import java.util.ArrayList;

public class SettingPage {
    /**
     * Row ids passed to the SettingRow factories below; each of the twelve values is different.
     */
    public static final int PRIVACY = 0x1;
    public static final int MSG_SETTINGS = 0x2;
    public static final int CHECK_UPDATE = 0x4;
    public static final int ABOUT = 0x6;
    public static final int HOTLINE = 0x8;

    public static final int NETWORK_TEST = 0x9;
    public static final int CLEAR_CACHE = 10;
    public static final int CLEAR_SEARCH_HISTORY = 11;
    public static final int MOBILE_REPORT = 12;
    public static final int CLEAR_CHATS = 13;
    public static final int WE_PLUS = 14;

    public static final int RECEIVE_REPORT = 15;
    /**
     * Static and overwritten on every buildRowGroups call, so it always holds the most recent
     * build.
     */
    static ArrayList<ArrayList<SettingRow>> rowGroups;

    /**
     * A row group is a group of rows.
     */
    public static ArrayList<ArrayList<SettingRow>> buildRowGroups() {
        rowGroups = new ArrayList<ArrayList<SettingRow>>();
        ArrayList<SettingRow> group = new ArrayList<SettingRow>();
        // message settings
        group.add(SettingRow.createIconRow(SettingPage.MSG_SETTINGS, "消息设置",
                R.drawable.common_icon_arrow));
        // privacy
        group.add(SettingRow.createIconRow(SettingPage.PRIVACY, "隐私",
                R.drawable.common_icon_arrow));

        rowGroups.add(group);

        // group1
        // about us
        group = new ArrayList<SettingRow>();
        // When the app is already the latest version the row is text only; otherwise it shows an
        // extra icon.
        if (PreferenceUtil.isLatestVersion()) {
            group.add(SettingRow.createTextRow(SettingPage.CHECK_UPDATE, "检查新版本"));
        } else {
            group.add(SettingRow.createIconRow(SettingPage.CHECK_UPDATE, "检查新版本",
                    R.drawable.drag_handle_icon));
        }

        // Html.fromHtml turns the label into styled text rather than a plain String.
        group.add(SettingRow.createTextRow(SettingPage.HOTLINE,
                Html.fromHtml("客服热线： 400-000-0000")));

        group.add(SettingRow.createIconRow(SettingPage.ABOUT, "关于",
                R.drawable.common_icon_arrow));
        rowGroups.add(group);
        // group2
        group = new ArrayList<SettingRow>();
        group.add(SettingRow.createIconRow(SettingPage.MOBILE_REPORT, "手机报",
                R.drawable.common_icon_arrow));
        // A check row, so createRow builds a TextCheck for it.
        group.add(SettingRow.createCheckRow(SettingPage.RECEIVE_REPORT,"接收手机报彩信"));
        rowGroups.add(group);

        group = new ArrayList<SettingRow>();
        group.add(SettingRow.createIconRow(SettingPage.WE_PLUS, "We+公约(试行)",
                R.drawable.common_icon_arrow));
        rowGroups.add(group);

        group = new ArrayList<SettingRow>();
        group.add(SettingRow.createIconRow(SettingPage.NETWORK_TEST, "网络检测",
                R.drawable.common_icon_arrow));
        rowGroups.add(group);

        group = new ArrayList<SettingRow>();
        // The clearing actions are plain text rows with no icons.
        group.add(SettingRow.createTextRow(SettingPage.CLEAR_CACHE, "清除缓存"));
        group.add(SettingRow.createTextRow(SettingPage.CLEAR_SEARCH_HISTORY, "清除搜索历史"));
        group.add(SettingRow.createTextRow(SettingPage.CLEAR_CHATS, "清除所有私信聊天记录"));
        rowGroups.add(group);

        return rowGroups;
    }

    public static ViewGroup createGroupLayout(Context ctx) {
        ViewGroup currentGroupLayout = new LinearLayout(ctx);
        ((LinearLayout) currentGroupLayout).setOrientation(LinearLayout.VERTICAL);
        currentGroupLayout.setBackgroundResource(R.color.light_blue);
        currentGroupLayout.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20dp bottom margin leaves a gap between one group and the next.
        params.bottomMargin = DensityUtil.dip2px(20);
        currentGroupLayout.setLayoutParams(params);
        return currentGroupLayout;
    }

    public static View createDivider(Context ctx) {
        View divider = new View(ctx);
        divider.setBackgroundResource(R.color.light_gray);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(0.6f));
        // These margins are 1 raw pixel each, not converted from dp.
        dividerParams.leftMargin = 1;
        dividerParams.rightMargin = 1;
        divider.setLayoutParams(dividerParams);
        return divider;
    }

    public static View createInsetDivider(Context ctx) {
        View divider = new View(ctx);
        divider.setBackgroundResource(R.color.light_gray);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(0.6f));
        // The 10dp left inset matches the 10dp left padding that createRow gives each row, so the
        // line starts under the label text.
        dividerParams.leftMargin = DensityUtil.dip2px(10);
        divider.setLayoutParams(dividerParams);
        return divider;
    }

    public static TextRow<?> createRow(Context ctx, SettingRow row) {
        TextRow<?> textRow = null;
        // Type 0 is a TextIcon with its right view hidden, 1 is a TextIcon showing row.icon, and 2
        // is a TextCheck; any other type leaves textRow null.
        switch (row.type) {
            case 0:
                textRow = new TextIcon(ctx);
                ((TextIcon) textRow).getRightView().setVisibility(View.GONE);
                break;
            case 1:
                textRow = new TextIcon(ctx);
                ((TextIcon) textRow).setIcon(row.icon);
                break;
            case 2:
                textRow = new TextCheck(ctx);
                break;
        }

        // When the type is unknown, styling is skipped and null is returned to the caller.
        if (textRow != null) {
            textRow.setBackgroundResource(R.drawable.setting_cell_bg);
            textRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            // 10dp horizontal padding with none vertical, so the row's height comes from its
            // content and the background.
            textRow.setPadding(DensityUtil.dip2px(10), 0, DensityUtil.dip2px(10), 0);
            ((TextView) textRow.getTextView()).setText(row.label);
            ((TextView) textRow.getTextView()).setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    18);
            textRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return textRow;
    }

}
