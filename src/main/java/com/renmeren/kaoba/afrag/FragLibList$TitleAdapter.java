/*
 * Shows filter titles as simple text rows inside the popup that FragLibList.showPopup builds. Each
 * row reuses the FragLibList$Holder kept in its tag.
 */
package com.renmeren.kaoba.afrag;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renmeren.kaoba.R;
import com.dratera.lib.list.BaseListAdapter;

import java.util.List;

class FragLibList$TitleAdapter extends
        BaseListAdapter<String> {

    final FragLibList owner;

    /**
     * showPopup passes a null handler here.
     */
    public FragLibList$TitleAdapter(FragLibList owner, Handler handler, AbsListView list, List titles) {
        super(handler, list);
        this.owner = owner;
        // Uses the caller's list as data without copying, so positions match the lists
        // FragLibList$FilterItemClickListener indexes into.
        this.data = titles;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FragLibList$Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_simp_txt, null);
            holder = new FragLibList$Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FragLibList$Holder) convertView.getTag();
        }

        holder.setName(getItem(position));

        return convertView;
    }

    @Override
    protected void recycleView(View itemView) {
    }
}
