/*
 * Persisted state for a file upload sent in blocks of blockSize bytes. It tracks curBlock of
 * totalBlocks together with the file's size, hash and extension. toString shows the token, status,
 * path and block progress.
 */
package com.dratera.lib.load;

/**
 * 按blockSize分块上传文件的信息
 */
public class HttpNewUploadInfo extends Load {
    public String hashcode;
    public int type;
    public String ext;
    public long time;
    public int curBlock;
    public int totalBlocks;
    public int blockSize;
    public long size;

    @Override
    public String toString() {
        return "HttpNewUploadInfo [token=" + token + ", status=" + status + ", filePath=" + filePath + ", block "
                + curBlock + "/" + totalBlocks + ", size=" + size + "]";
    }
}
