/*
 * Adds one fit-centred ImageView to rootLayout, since no body layout is given. It then asks the
 * image worker to load the placeholder and then the source picture into that same view.
 */
package com.renmeren.kaoba.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.dratera.lib.bitmap.ImageWorkFactory;

/**
 * Shows one picture ("sourcePath") full screen, with "phPath" shown until it has loaded.
 */
public class PhotoViewActivity extends KBBaseActivity {

	@Override
	protected void continueCreate(Bundle savedInstanceState) {
		super.continueCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		rootLayout.addView(image);
		String placeholder = getIntent().getStringExtra("phPath");
		// Skipped when no phPath is passed; the source load runs either way.
		if (placeholder != null) {
			ImageWorkFactory.getImageWorker().loadImage(placeholder, image);
		}
		ImageWorkFactory.getImageWorker().loadImage(getIntent().getStringExtra("sourcePath"), image);
	}
}
