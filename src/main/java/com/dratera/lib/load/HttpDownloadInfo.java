/*
 * Persisted download state: the source url, title and owner id, plus the bytes done (endIndex)
 * against totalSize, which is -1 while unknown. endIndex is also the offset for the next Range
 * request.
 */
package com.dratera.lib.load;

/**
 * 下载信息: endIndex是已下载的字节数，totalSize未知时为-1
 */
public class HttpDownloadInfo extends Load {
    public String url;
    public String title;
    public long ownerId;
    public long totalSize = -1;
    public long endIndex;

    @Override
    public String toString() {
        return "HttpDownloadInfo [token=" + token + ", status=" + status + ", url=" + url + ", filePath="
                + filePath + ", " + endIndex + "/" + totalSize + "]";
    }
}
