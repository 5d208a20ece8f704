/*
 * Small UI helpers: image loading through Universal Image Loader with one placeholder for the
 * loading, empty and failed states, a URL check, the home-tab link and an error toast.
 */
package com.renmeren.kaoba.uiutils;

import android.content.Context;
import android.widget.ImageView;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.utils.UriMgr;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class KBUIUtils {

	/** Image options with resId shown while loading, for an empty url and on failure; cached in memory and on disc. */
	public static DisplayImageOptions createDisplayOptions(int resId) {
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static void loadImage(String url, ImageView view, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, view, createDisplayOptions(defaultResId));
	}

	public static boolean isValidUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/** The in-app link that opens the home screen on the given tab. */
	public static String getRedirectUri(long tabId) {
		return UriMgr.getInstance().buildUri(tabId, UriMgr.homeType);
	}

	public static void ShowErrorInToast(Context context, int code) {
		// The code is formatted into the kb_error_code string and shown as a short toast, since 0
		// means short in ToastUtils.
		ToastUtils.show(context, context.getString(R.string.kb_error_code, code), 0);
	}
}
