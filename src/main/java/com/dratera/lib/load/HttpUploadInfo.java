/*
 * Persisted state for a block-wise upload addressed to a receiving user, carrying message text,
 * title and thumbnail alongside block progress and total size. Besides token and status, toString
 * reports only the file name, the current block, the block count and the size.
 */
package com.dratera.lib.load;

/**
 * 分块上传(每块40960字节)到消息发送接口的信息；curBlock为-1时只发送缩略图
 */
public class HttpUploadInfo extends Load {
    public String hashCode;
    public long receiveUid;
    public int type;
    public String fileName;
    public String fileExt;
    public long time;
    public long dataTime;
    public int curBlock;
    public int totalBlock;
    public long totalSize;
    public int uploadType;
    public String content;
    public String title;
    public String thumb;

    @Override
    public String toString() {
        return "HttpUploadInfo [token=" + token + ", status=" + status + ", fileName=" + fileName + ", block "
                + curBlock + "/" + totalBlock + ", size=" + totalSize + "]";
    }
}
