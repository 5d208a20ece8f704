/*
 * Caches the txtTitle view of a simple text row, so FragLibList$TitleAdapter can reuse the row and
 * set each title without looking the view up again.
 */
package com.renmeren.kaoba.afrag;

import android.view.View;
import android.widget.TextView;

import com.renmeren.kaoba.R;

final class FragLibList$Holder {
    private TextView nameView;

    public FragLibList$Holder(View convertView) {
        nameView = (TextView) convertView.findViewById(R.id.txtTitle);
    }

    public void setName(String name) {
        this.nameView.setText(name);
    }

}
