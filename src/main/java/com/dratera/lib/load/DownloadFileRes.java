/*
 * Result of a finished download, holding the local file path.
 */
package com.dratera.lib.load;

/**
 * 下载完成的结果
 */
public class DownloadFileRes {
    public String filePath;
}
