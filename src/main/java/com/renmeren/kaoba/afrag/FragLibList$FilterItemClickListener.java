/*
 * Handles a pick in one of FragLibList's three filter popups, told apart by the id of the anchor
 * header the popup was built for: category, year or bank type. Each pick updates the list's
 * matching filter field and header label. Only for a category listener are the filter values then
 * passed to setArgs and the list refreshed. The popup always closes.
 */
package com.renmeren.kaoba.afrag;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renmeren.kaoba.R;

class FragLibList$FilterItemClickListener implements AdapterView.OnItemClickListener {
    final FragLibList list;
    /**
     * Identifies which popup fired, since one listener class serves all three headers.
     */
    final View anchor;

    FragLibList$FilterItemClickListener(FragLibList list, View anchor) {
        this.list = list;
        this.anchor = anchor;
    }

    /**
     * position indexes the same title list the popup shows, so index 0 is always the 全部 entry.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Log.i("liblist", "POSTION  " + position);
        switch (anchor.getId()) {
            case R.id.typeView: {
                String title;
                if (position == 0) {
                    // An empty string, not null, is sent as the keyword for all categories.
                    list.keyword = "";
                    title = "全部分类";
                } else {
                    // The chosen category's title text itself is the keyword sent as a filter.
                    list.keyword = list.typeTitles.get(position);
                    title = list.keyword;
                }
                ((TextView) list.typeView.findViewById(R.id.typeTextView)).setText(title);
                break;
            }

            case R.id.yearView: {
                if (position == 0) {
                    // 0 stands for no year filter. Unlike the category header, the label still
                    // comes from yearTitles at position 0.
                    list.year = 0;
                } else {
                    // Positions after 0 hold the year strings built in onActivityCreated, parsed
                    // back to ints.
                    list.year = Integer.parseInt(list.yearTitles.get(position));
                }
                String title = list.yearTitles.get(position);
                ((TextView) list.yearView.findViewById(R.id.yearTextView)).setText(title);
                break;
            }

            case R.id.bankTypeView: {
                // The position itself is stored, so the order of bankTypeTitles decides the values
                // that setArgs receives.
                list.bankTypeIndex = position;
                String title = list.bankTypeTitles.get(position);
                ((TextView) list.bankTypeView.findViewById(R.id.bankTypeTextView)).setText(title);
                break;
            }

        }
        // Only a category listener takes filters. Other listeners just relabel the header and
        // close the popup.
        if (list.dataListener instanceof FragLibList$CatLibListener) {
            FragLibList$CatLibListener listener = (FragLibList$CatLibListener) list.dataListener;
            // categoryId is not changed here; it is passed along with the three filters this
            // listener sets.
            listener.setArgs(list.categoryId, list.keyword, list.bankTypeIndex,
                    list.year);
            // The refresh comes after setArgs so that the new query uses the updated filters.
            list.pullToRefresh();
        }
        // Closes the popup whether or not a refresh was started.
        list.popupWindow.dismiss();
    }
}
