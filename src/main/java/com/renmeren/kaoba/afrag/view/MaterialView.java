/*
 * A MediaTextView on a gray rounded background, used for shared reading material.
 */
package com.renmeren.kaoba.afrag.view;

import android.content.Context;

import com.renmeren.kaoba.R;

/**
 * The reading material several subjects share, shown above the question.
 */
public class MaterialView extends MediaTextView {

    public MaterialView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.fill_solid_gray_half_radius);
    }

    public void setMaterial(String material) {
        // Goes through MediaTextView's String setter, so HTML is rendered and null shows nothing.
        setText(material);
    }
}
