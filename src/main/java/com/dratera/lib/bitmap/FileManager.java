/*
 * Finds the app's storage root and builds folder and file paths under it, creating the folders on
 * each call. The root is a folder named by AppStyle on external storage when storage is mounted
 * and a name is set; otherwise it is the app's private files dir. copyFile copies one file, and on
 * an I/O error it logs and returns false.
 */
package com.dratera.lib.bitmap;

import android.os.Environment;

import com.dratera.lib.StaticWrapper;
import com.dratera.lib.ZHApplication;
import com.dratera.lib.util.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用在外部存储上的目录(根目录名由AppStyle给出)
 */
public class FileManager {

    /**
     * 外部存储不可用时使用应用的私有目录
     */
    public static String getRootPath() {
        // Covers the Application not being created yet or giving no AppStyle; both lead to the
        // private dir.
        String rootDir = ZHApplication.instance == null || ZHApplication.instance.getAppStyle() == null ? null
                : ZHApplication.instance.getAppStyle().getRootDir();
        File root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && rootDir != null)
            root = new File(Environment.getExternalStorageDirectory(), rootDir);
        else
            root = StaticWrapper.appContext.getFilesDir();
        root.mkdirs();
        return root.getAbsolutePath();
    }

    public static File getDir(String name) {
        File dir = new File(getRootPath(), name);
        dir.mkdirs();
        return dir;
    }

    public static String getFilePath(String dir, String fileName) {
        return new File(getDir(dir), fileName).getAbsolutePath();
    }

    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1; FileOutputStream creates the target or
            // truncates it.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            MLog.e("FileManager", "copy " + from + " to " + to, e);
            return false;
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
