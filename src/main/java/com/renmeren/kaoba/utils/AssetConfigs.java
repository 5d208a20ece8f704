/*
 * Reads and writes the asset-import flag through the KBPreference singleton, so the value is
 * shared with anything else using that preference.
 */
package com.renmeren.kaoba.utils;

import android.content.Context;

import com.renmeren.kaoba.app.KBPreference;

/**
 * Whether the data shipped in assets has been imported; kept in KBPreference.
 */
public class AssetConfigs {

	public static boolean isCopied(Context context) {
		return KBPreference.getInstance().isAssetCopied();
	}

	public static void setCopied(Context context, boolean copied) {
		KBPreference.getInstance().setAssetCopied(copied);
	}
}
