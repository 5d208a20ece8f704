/*
 * Lazily creates one holder of the bank folder; the synchronized getter keeps two threads from
 * each building an instance.
 */
package com.renmeren.kaoba.afrag.file;

import com.renmeren.kaoba.app.KBApplication;

import java.io.File;

/**
 * Where downloaded bank files are kept: the app's files directory, folder qbank.
 */
public class FileMgr {
    private static FileMgr instance;

    private final File libDir;

    private FileMgr() {
        libDir = new File(KBApplication.appContext.getFilesDir(), "qbank");
        libDir.mkdirs();
    }

    public static synchronized FileMgr getInstance() {
        if (instance == null) {
            instance = new FileMgr();
        }
        return instance;
    }

    public File getLibFile(String name) {
        // Only builds the path inside the folder; the file does not need to exist.
        return new File(libDir, name);
    }
}
