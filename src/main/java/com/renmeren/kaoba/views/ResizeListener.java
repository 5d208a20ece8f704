/*
 * Callback that a resizing view calls with its old and new width and height.
 */
package com.renmeren.kaoba.views;

import android.view.View;

public interface ResizeListener {
	void onSizeChanged(View v, int oldWidth, int oldHeight, int newWidth, int newHeight);
}
