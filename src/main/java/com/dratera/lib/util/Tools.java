/*
 * Checks network connectivity and writes a byte array to a file; neither method throws on the
 * usual failures.
 */
package com.dratera.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 网络状态和文件写入
 */
public class Tools {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the lack of an active network both count as
        // unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 把data写入dir下的fileName，目录不存在时创建
     */
    public static boolean writeFile(String dir, String fileName, byte[] data) {
        File d = new File(dir);
        // The result of mkdirs is not checked. If the directory cannot be made, opening the file
        // fails and the method returns false.
        d.mkdirs();
        FileOutputStream out = null;
        try {
            // Opening the stream replaces any existing file of that name.
            out = new FileOutputStream(new File(d, fileName));
            out.write(data);
            return true;
        } catch (IOException e) {
            MLog.e("Tools", "write " + fileName, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
