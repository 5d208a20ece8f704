/*
 * List adapter for study materials. getView builds a row holder or reuses one, binds the title,
 * time and praise count, and attaches a praise click listener for the row's position. The owning
 * StudyStuffFrag is kept in frag and passed to each holder and listener.
 */
package com.renmeren.kaoba.afrag;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;
import com.dratera.lib.list.BaseListAdapter;
import com.dratera.lib.util.StringUtil;

class StudyStuffFrag$KBStudyStuffAdapter extends BaseListAdapter<KBStudyStuffInfo> {

    public StudyStuffFrag$KBStudyStuffAdapter(StudyStuffFrag fragment, Handler handler, AbsListView targetView) {
        super(handler, targetView);
        frag = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        final StudyStuffFrag$StuffHolder holder;
        // A new row is inflated and its views are cached in a holder stored as the view tag; a
        // recycled row reads the holder back instead of calling findViewById again.
        if (convertView == null) {
            view = inflater.inflate(R.layout.study_stuff_item, null);
            holder = new StudyStuffFrag$StuffHolder(frag);
            holder.titleView = (TextView) view.findViewById(R.id.stuff_title);
            holder.timeView = (TextView) view.findViewById(R.id.stuff_time);
            holder.praiseView = (TextView) view.findViewById(R.id.praise_icon);
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (StudyStuffFrag$StuffHolder) view.getTag();

        }

        // set on every bind so a recycled row praises the item it currently shows
        holder.praiseView.setOnClickListener(new StudyStuffFrag$KBStudyStuffAdapter$PraiseClickListener(this, position));

        KBStudyStuffInfo stuff = getItem(position);
        holder.titleView.setText(stuff.title);
        // The stored time is multiplied by 1000 as a long to give milliseconds, so 1500000000
        // becomes 1500000000000 instead of wrapping an int.
        holder.timeView.setText(StringUtil.formatTime(stuff.time * 1000L));
        // Appending to an empty string turns the praise count into text, so setText does not
        // receive an int.
        holder.praiseView.setText(stuff.praise + "");
        return view;
    }

    @Override
    protected void recycleView(View view) {
        
    }

    final StudyStuffFrag frag;
}
