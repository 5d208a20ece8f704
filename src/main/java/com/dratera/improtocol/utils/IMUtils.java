/*
 * Derives and caches identifiers for this install: a client id, a device id and the app version.
 * getDeviceId tries a static cache, then the saved preference. Only then does it hash the Wi-Fi
 * MAC address, or a random UUID in its place, with the package name, and save the result.
 * initVersion reads the version name once and packs its first two numbers into versionCode, which
 * getVersionCode returns after calling initVersion. The remaining helpers compare and escape
 * strings and check whether a user is a service account.
 */
package com.dratera.improtocol.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.UserDao;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.util.MD5;
import com.dratera.lib.util.StringUtil;

import java.util.Locale;
import java.util.UUID;

public class IMUtils {
	private static final String DUMMY_UUID = "550e8400-e29b-41d4-a716-446655440000";
	private static String macAddress = null;
	private static String deviceId = null;
	private static String versionName = null;
	private static short versionCode = 0;

	public static String getClientId() {
		String clientId = AppPreference.getInstance().getClientId();
		// When no client id is stored, one is computed from the device id and account on each
		// call; it is not saved here.
		if (StringUtil.isNullOrEmpty(clientId))
			clientId = MD5.getMD5(getDeviceId() + AppPreference.getInstance().getAccount())
					.toLowerCase(Locale.getDefault());
		return clientId;
	}

	public static String getDeviceId() {
		// The static cache makes every later call in this process return the same id without
		// reading preferences.
		if (deviceId == null) {
			deviceId = AppPreference.getInstance().getDeviceId();
			if (deviceId == null) {
				if (macAddress == null) {
					WifiManager wifiManager = (WifiManager) IMService.context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					macAddress = wifiInfo.getMacAddress();
					// With no MAC address, or the fixed placeholder that newer systems give every
					// app, a random UUID is used. Saving the result keeps the id stable across
					// launches.
					if (macAddress == null || "02:00:00:00:00:00".equals(macAddress)) {
						macAddress = UUID.randomUUID().toString();
					}
				}
				if (macAddress != null) {
					deviceId = MD5.getMD5(macAddress
							+ IMService.context.getPackageName());
					AppPreference.getInstance().setDeviceId(deviceId);
				}
			}
		}
		return deviceId;
	}

	// build version
	public static String initVersion() {
		if (versionName != null)
			return versionName;
		PackageManager pm = IMService.context.getPackageManager();
		PackageInfo pInfo;
		try {
			pInfo = pm.getPackageInfo(IMService.context.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Example: "3.12" gives (3 << 8) | 12 = 780. Parts after the second are ignored, and the
		// name needs at least two numeric parts.
		String[] pieces = versionName.split("\\.");
		// major version in the high byte, minor version in the low byte
		versionCode = (short) ((Integer.valueOf(pieces[0]) << 8)
                | (Integer.valueOf(pieces[1])) & 0xffff);
		return versionName;
	}

	public static short getVersionCode() {
		initVersion();
		return versionCode;
	}
	
	/**
	 * Null and empty count as equal, so ("", null) is true; a non-empty a is compared with equals.
	 */
	public static boolean equalsNullSafe(String a, String b) {
		if (StringUtil.isNullOrEmpty(a)) {
			return StringUtil.isNullOrEmpty(b);
		} else {
			return a.equals(b);
		}
	}

	public static String escapeString(String value) {
		return StringUtil.escape(value);
	}
	
	public static String unescapeString(String escaped) {
        return StringUtil.unescape(escaped);
	}
	
	/**
	 * Unknown users, or a missing user DAO, give false.
	 */
	public static boolean isServiceUser(long uid) {
		boolean result = false;
		UserDao userDao = DatabaseHelper.getHelper().getUserDao();
		if (userDao != null) {
			IMUser user = userDao.getUserById(uid);
			if (user != null) {
				result = user.isService();
			}
		}
		return result;
	}
}
