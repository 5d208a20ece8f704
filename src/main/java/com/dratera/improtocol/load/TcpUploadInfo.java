/*
 * Row of the voice-note upload queue: the file and its size, who receives it, the chat message it
 * belongs to, how many bytes are sent and its status, read and written by UploadService.
 */
package com.dratera.improtocol.load;

/**
 * A voice note to send in chunks through the message transactions. status: 10 waiting,
 * 20 failed, 30 done. token is its row id.
 */
public class TcpUploadInfo {
    public long token;
    public String hashCode;
    public String fileName;
    public boolean fromGroup;
    public long receiverId;
    public long ownerId;
    public long totalSize;
    /**
     * Offset of the next chunk to read; it grows only after the server accepts a chunk.
     */
    public long sentSize;
    public int time;
    public long localMsgId;
    public int status;
}
