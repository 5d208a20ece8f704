/*
 * Drains the waiting voice-note uploads one note and one chunk at a time. next() reads the first
 * waiting row and its next chunk on a worker thread, then, on the main thread, either stops the
 * service, fails the note, or sends the chunk. Each accepted chunk advances sentSize and calls
 * next() again, so only one chunk is ever in flight. finish() writes the final status to both the
 * upload row and the chat message and then moves on to the next note.
 */
package com.dratera.improtocol.load;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dratera.improtocol.IMProtocolUtils;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.module.IMMessageModule;
import com.dratera.improtocol.proto.ZHMessageVoiceProto.ZHMessageVoice;
import com.dratera.improtocol.proto.message.ZHSendMessageRequestProto.ZHSendMessageRequest;
import com.dratera.improtocol.proto.message.ZHSendMessageResponseProto.ZHSendMessageResponse;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.transaction.IMTranRequest;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.improtocol.transaction.ZHIMTransReqCreator;
import com.dratera.lib.async.ThreadManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Sends the waiting voice notes one at a time, each in chunks of CHUNK_SIZE bytes as voice
 * messages (type 131077) sharing the note's hash code; the last chunk carries isLast and the
 * duration. A failed chunk marks the note failed.
 */
public class UploadService extends Service {
    private static final int CHUNK_SIZE = 8 * 1024;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stops a second start command from starting a second send loop; it goes back to false only
     * when nothing waits or the IM service is gone.
     */
    private boolean running = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!running) {
            running = true;
            next();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void next() {
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<TcpUploadInfo> waiting = LoadDbHelper.getInstance().getTcpUploadDao()
                        .getUploads(LoadManager.STATUS_WAITING, -1);
                // Only the first waiting row is taken; the same row keeps coming back, with a
                // larger sentSize each time, until finish() gives it another status.
                final TcpUploadInfo info = waiting.isEmpty() ? null : waiting.get(0);
                // The file is read here on the worker thread; null means it could not be opened or
                // read.
                final byte[] chunk = info == null ? null : readChunk(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // sendChunk reaches the modules through IMService.instance, so without a
                        // running IM service the loop ends and the note stays waiting.
                        if (info == null || IMService.instance == null) {
                            running = false;
                            stopSelf();
                        } else if (chunk == null) {
                            finish(info, LoadManager.STATUS_FAILED);
                        } else {
                            sendChunk(info, chunk);
                        }
                    }
                });
            }
        });
    }

    private static byte[] readChunk(TcpUploadInfo info) {
        try {
            RandomAccessFile file = new RandomAccessFile(new File(info.fileName), "r");
            try {
                // Reads at most CHUNK_SIZE bytes from sentSize: for a 20000-byte file with 16384
                // bytes sent, 3616 are left, so the chunk is 3616 bytes; a negative remainder
                // gives an empty array.
                long left = file.length() - info.sentSize;
                byte[] data = new byte[(int) Math.max(0, Math.min(CHUNK_SIZE, left))];
                file.seek(info.sentSize);
                file.readFully(data);
                return data;
            } finally {
                file.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private void sendChunk(final TcpUploadInfo info, final byte[] chunk) {
        // Compared against the stored totalSize: with totalSize 20000, the third chunk (16384 +
        // 3616 = 20000) is the last.
        final boolean last = info.sentSize + chunk.length >= info.totalSize;
        ZHMessageVoice voice = ZHMessageVoice.newBuilder()
                .setVoiceHashCode(info.hashCode)
                .setTime(last ? info.time : 0)
                .setIsLast(last)
                .setVoiceData(com.google.protobuf.ByteString.copyFrom(chunk))
                .build();
        long me = com.dratera.improtocol.AppPreference.getInstance().getUserId();
        IMTranRequest<ZHSendMessageRequest> request = ZHIMTransReqCreator.createSendMessageRequest(
                IMProtocolUtils.buildChatKey(me, info.receiverId), info.localMsgId, 131077, me,
                info.receiverId, voice.toByteString(), null);
        // Group notes go through the group module and are marked with the group send type so its
        // delegate handles them.
        IMMessageModule module = info.fromGroup ? IMService.instance.getGroupManager()
                : IMService.instance.getMessageModule();
        if (info.fromGroup) {
            request.transactionType = ZHIMTransReqCreator.TYPE_SEND_GROUP_MESSAGE;
        }
        module.send(request, new IMTransactionListener<ZHSendMessageResponse>() {
            @Override
            public void onSuccess(IMTransaction transaction, ZHSendMessageResponse result) {
                // Advanced only once the server has answered, so a stopped loop later resends from
                // the last accepted offset.
                info.sentSize += chunk.length;
                if (last) {
                    finish(info, LoadManager.STATUS_DONE);
                } else {
                    // Stored before next() because next() reads the row from the database again;
                    // without this it would send the same chunk again.
                    LoadDbHelper.getInstance().getTcpUploadDao().update(info);
                    next();
                }
            }

            @Override
            public void onFailure(IMTransaction transaction) {
                // One failed chunk fails the whole note; the loop still goes on to the next note.
                finish(info, LoadManager.STATUS_FAILED);
            }
        }, this);
    }

    /**
     * Ends a note: the row keeps the given status and the chat message gets state 0 when done and
     * 3 otherwise, then the loop continues.
     */
    private void finish(TcpUploadInfo info, int status) {
        info.status = status;
        LoadDbHelper.getInstance().getTcpUploadDao().update(info);
        DatabaseHelper.getHelper().getMsgDao().updateMessageState(info.localMsgId,
                status == LoadManager.STATUS_DONE ? 0 : 3);
        next();
    }
}
