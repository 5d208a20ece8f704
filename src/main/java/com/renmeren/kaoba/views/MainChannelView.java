/*
 * Inflates a titled block into the given parent with one clickable row per recommendation, and
 * stores each RecData in its row's tag so one click listener can serve every row. setData must run
 * before any tap, since onClick reads the type it saved. A tap hands the row's url to UriMgr to
 * open; for a type 1 block with no url, it hands over a built bank-card uri instead.
 */
package com.renmeren.kaoba.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.banner.RecData;
import com.renmeren.kaoba.utils.UriMgr;
import com.dratera.lib.util.StringUtil;

import java.util.ArrayList;

/**
 * One block of recommendations under the dashboard's channels: a title and a row per item; a tap
 * opens the item's link. Type 1 holds banks, whose link defaults to the bank's card.
 */
public class MainChannelView implements View.OnClickListener {

    private final Context context;
    private final LinearLayout parent;
    private int type;

    public MainChannelView(Context context, LinearLayout parent) {
        this.context = context;
        this.parent = parent;
    }

    public void setData(String title, int type, ArrayList<RecData> list) {
        // The type is saved even for an empty list, but then nothing is added to the parent, so no
        // empty block appears.
        this.type = type;
        if (list == null || list.isEmpty()) {
            return;
        }
        // Inflated without attaching, and added to the parent only at the end, once every row is
        // in place.
        View block = LayoutInflater.from(context).inflate(R.layout.main_channel_item, parent, false);
        ((TextView) block.findViewById(R.id.channel_title)).setText(title);
        LinearLayout items = (LinearLayout) block.findViewById(R.id.channel_items);
        for (RecData rec : list) {
            TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.main_channel_row, items, false);
            row.setText(rec.title);
            row.setTag(rec);
            row.setOnClickListener(this);
            items.addView(row);
        }
        parent.addView(block);
    }

    @Override
    public void onClick(View v) {
        RecData rec = (RecData) v.getTag();
        String url = rec.url;
        // Only a missing or empty url on a type 1 block is replaced; other types pass the empty
        // url on unchanged.
        if (StringUtil.isNullOrEmpty(url) && type == 1) {
            url = UriMgr.getInstance().buildUri(rec.id, UriMgr.bankVcardType);
        }
        UriMgr.getInstance().openUri(context, url);
    }
}
