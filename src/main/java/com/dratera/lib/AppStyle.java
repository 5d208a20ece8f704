/*
 * Holds the app's colors and the folder name for its external storage root; rootDir is null until
 * setRootDir is called.
 */
package com.dratera.lib;

/**
 * 应用的颜色和外部存储根目录名
 */
public class AppStyle {
    public int primaryColor;
    public int accentColor;
    private String rootDir;

    public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    public String getRootDir() {
        return rootDir;
    }
}
