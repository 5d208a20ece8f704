/*
 * Shows a toast from an int duration: 0 gives short, and any other value, 2 or -1 alike, gives
 * long.
 */
package com.renmeren.kaoba.uiutils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/** duration: 0 short, 1 long */
	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
