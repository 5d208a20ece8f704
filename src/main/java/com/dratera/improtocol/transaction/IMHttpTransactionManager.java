/*
 * Sends a request body by HTTP POST and hands the parsed reply or the failure back on the main
 * thread. sendTransaction builds a response handler. Its callbacks post MSG_SUCCESS with the
 * parsed message list, or MSG_FAILURE with the error, to a main-looper Handler. handleMessage then
 * turns these into handleResponses or handleError calls. The url, requestBody and responseHandler
 * fields are shared between sendTransaction and cancel, and cancel drops the current handler and
 * the tasks tagged with taskTag.
 */
package com.dratera.improtocol.transaction;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.async.http.AsyncHttpClient;
import com.dratera.lib.async.http.AsyncHttpResponseHandler;
import com.dratera.lib.util.StringUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class IMHttpTransactionManager extends IMTransactionManager {
    private String url = null;
    /**
     * Set on each send and cleared by cancel, so it is null before the first send and after a
     * cancel.
     */
    private AsyncHttpResponseHandler<?, ?, ?> responseHandler = null;
    private final AsyncHttpClient httpClient = AsyncHttpClient.Factory.create();
    private byte[] requestBody;
    protected static final int MSG_FAILURE = 20;
    protected static final int MSG_SUCCESS = 10;

    /**
     * Bound to the main looper, so handleMessage, and with it handleResponses and handleError,
     * runs on the main thread whichever thread posts the message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            IMHttpTransactionManager.this.handleMessage(msg);
        }
    };

    public IMHttpTransactionManager(IMTransactionMgrDelegate delegate, String url) {
        super(delegate);
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    @Override
    protected void cancel() {
        // The null check lets cancel be called before any send, or twice in a row.
        if (responseHandler != null) {
            responseHandler.cancel();
            responseHandler = null;
        }
        ThreadManager.getInstance().cancelTasks(taskTag, true);
        requestBody = null;
    }

    @Override
    protected void sendTransaction(byte[] requestBody, IMTransactionGroup group) {
        // A null group sends nothing and leaves the previous requestBody in place.
        if (group == null)
            return;
        this.requestBody = requestBody;
        // the configured url takes precedence over the group's url
        String url = this.url;
        // Example: with this.url empty, the group's url is used; if both are empty, the empty or
        // null value is still passed to post.
        if (StringUtil.isNullOrEmpty(url)) {
            url = group.getUrl();
        }
        responseHandler = new AsyncHttpResponseHandler<Object, Object, Object>() {

            @Override
            public Object doInBackground() {
                // An empty or missing reply posts no message, so neither handleResponses nor
                // handleError is called for it.
                byte[] dataBytes = this.getResponseBytes();
                if (dataBytes == null || dataBytes.length == 0)
                    return null;
                ArrayList<?> zhMessages;
                try {
                    zhMessages = IMDispatcher.getInstance().parseMessages(dataBytes);
                } catch (IOException e) {
                    // A parse failure is routed through onFailure, so it reaches the main thread
                    // as MSG_FAILURE just like a transport error.
                    this.onFailure(e);
                    return null;
                }
                handler.obtainMessage(MSG_SUCCESS, zhMessages)
                        .sendToTarget();
                return null;
            }

            @Override
            public void onFailure(Throwable error) {
                handler.obtainMessage(MSG_FAILURE, error).sendToTarget();
            }
        };
        httpClient
                .post(taskTag, url, this.requestBody,
                        6, responseHandler);

    }

    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUCCESS:
                // msg.obj is the list returned by parseMessages in doInBackground.
                handleResponses((ArrayList) msg.obj);
                break;

            case MSG_FAILURE:
                ZHNetException netException = null;
                // Only a ConnectException caused by an UnknownHostException gets the
                // three-argument ZHNetException; every other failure, parse errors included, gets
                // the two-argument form.
                if (msg.obj instanceof ConnectException) {
                    ConnectException exception = (ConnectException) msg.obj;
                    if (exception.getCause() != null
                            && exception.getCause() instanceof UnknownHostException) {
                        netException = new ZHNetException(
                                -1,
                                "IMHttpTransactionManager network error",
                                1);
                    }
                }
                if (netException == null) {
                    netException = new ZHNetException(-1,
                            "IMHttpTransactionManager network error");
                }
                this.handleError(netException);
                break;
            default:
                break;
        }
    }
}
