/*
 * Builds per-user storage directories under the bitmap library's root path, copies and deletes
 * files, and checks whether emotion images exist in the app's assets. The directory getters create
 * missing directories with mkdirs and ignore its result, so a returned path may still not exist.
 * Emotion lookups go from getEmotionPath, which yields an asset-relative path or null, to
 * assetExists, which opens and closes that asset.
 */
package com.dratera.improtocol.utils;

import android.content.Context;

import com.dratera.improtocol.AppPreference;
import com.dratera.lib.util.MLog;
import com.dratera.lib.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
	private final static String TAG = "FileManager";

	/**
	 * Copies until the end of the input stream. Neither stream is closed here.
	 */
	public static boolean copyStream(InputStream is, OutputStream os) {

		try {
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
			// Flushed before true is returned; any read or write failure is logged and yields
			// false instead.
			os.flush();
			return true;
		} catch (FileNotFoundException e) {
			MLog.e(TAG, "copy photo", e);
		} catch (IOException e) {
			MLog.e(TAG, "copy photo", e);
		}

		return false;
	}

	/**
	 * Example: user id 42 and session 7 give root/audio/42/7; the user id comes from
	 * AppPreference, so it must be set before the call.
	 */
	public static File getAudioDir(long sessionId) {
		String dir = com.dratera.lib.bitmap.FileManager.getRootPath() + File.separator
				+ "audio" + File.separator + AppPreference.getInstance().getUserId()
				+ File.separator + sessionId;
		File file = new File(dir);
		file.mkdirs();
		return file;
	}

	public static File getAudioRootDir() {
		String dir = com.dratera.lib.bitmap.FileManager.getRootPath() + File.separator
				+ "audio" + File.separator + AppPreference.getInstance().getUserId();
		File file = new File(dir);
		file.mkdirs();
		return file;
	}

	/**
	 * Same scheme under "private", but returns the path string instead of the File.
	 */
	public static String getPrivateDir() {
		String dirPath = com.dratera.lib.bitmap.FileManager.getRootPath()
				+ File.separator + "private" + File.separator
				+ AppPreference.getInstance().getUserId();
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dirPath;
	}

	/**
	 * Deletes the specified <code>File</code>, and its contents if it is a
	 * directory.
	 * 
	 * @param file
	 *            file or directory to delete, may be <code>null</code>
	 * @return the number of files and directories it tried to delete
	 */
	public static int deleteRecursively(File file) {
		// Example: a directory holding two files returns 3. Entries whose delete failed are
		// counted too, since the result of delete is not checked.
		int deletedCount = 0;
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] listFiles = file.listFiles();
				if (listFiles != null) {
					for (File child : listFiles) {
						deletedCount += deleteRecursively(child);
					}
				}
			}
			file.delete();
			deletedCount++;
		}
		return deletedCount;
	}
	
	public static File getDirectory(String path) {
		String dirPath = com.dratera.lib.bitmap.FileManager.getRootPath()
				+ File.separator + path;
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
	
	/**
	 * Only dir is created; filePath is appended unchanged and may itself contain separators.
	 */
	public static String getFilePath(String dir, String filePath) {
		File file = getDirectory(dir);
		return file.getAbsolutePath() + File.separator + filePath;
	}
	
	/**
	 * Example: ("smile", null) gives "big_emotion/smile.png"; ("smile", "pack") gives
	 * "custom_emotions/pack/smile.png"; a null or empty name gives null.
	 */
	public static String getEmotionPath(String emotionName, String from) {
		String emotionPath = null;
		if (!StringUtil.isNullOrEmpty(emotionName)) {
			if (StringUtil.isNullOrEmpty(from)) {
				emotionPath = "big_emotion/" + emotionName + ".png";
			} else {
				emotionPath = "custom_emotions/" + from + "/"
						+ emotionName + ".png";
			}
		}
		return emotionPath;
	}
	
	public static boolean assetExists(Context context, String path) {
		boolean success = false;
		try {
			// Opening the asset is the existence test; the stream is closed at once, and any
			// IOException counts as missing.
			context.getAssets().open(path).close();
			success = true;
		} catch (final FileNotFoundException e) {
			success = false;
		} catch (IOException e) {
			success = false;
		}
		return success;
	}
	
	public static boolean emotionAssetExists(Context context, 
			String emotionName, String pkgName) {
		String path = getEmotionPath(emotionName, pkgName);
		// The null check keeps an empty name from reaching assetExists.
		return path != null && assetExists(context, path);
	}
}
