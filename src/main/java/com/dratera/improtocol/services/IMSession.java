/*
 * Logs the user in by HTTP form POST, then fetches what waits and reports each step by local
 * broadcast. login() posts on a worker thread and hands the JSON reply to the main thread, where a
 * counter drops answers from logins that were cancelled or replaced. A good reply stores the user
 * id, account and token, sets the session online and starts fetch(); state becomes CONNECTED when
 * the fetch ends either way. clear(), cancel() and onKicked() end or abandon a session, and every
 * state change is broadcast.
 */
package com.dratera.improtocol.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMServerConfig;
import com.dratera.improtocol.proto.common.ZHStatusProto.ZHStatus;
import com.dratera.improtocol.transaction.IMTransaction;
import com.dratera.improtocol.transaction.IMTransactionListener;
import com.dratera.improtocol.transaction.ZHNetException;
import com.dratera.improtocol.utils.IMUtils;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.task.ZHException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The user's session with the IM server: the login to m_user/login.imapi gives the user id and
 * token that every transaction carries; then the messages waiting for the user are fetched.
 * Each change is told by local broadcast (SESSION_DID_CONNECT, SESSION_DID_NOT_AUTH,
 * SESSION_DID_DISCONNECT, SESSION_KICKED_BY_SERVER, SESSION_STATE_CHANGED).
 */
public class IMSession {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOGGING_IN = 1;
    public static final int STATE_FETCHING = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int MODE_OFFLINE = 0;
    public static final int MODE_ONLINE = 3;

    private static final String ACTION = "com.renmeren.kaoba.intent.action.";

    private final IMService service;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Tag under which the login task is run by the thread manager.
     */
    private final Object taskTag = new Object();
    private int state = STATE_IDLE;
    private int mode = MODE_OFFLINE;
    private String account;
    private String password;
    private String token;
    /** A login whose number is no longer current was cancelled; its answer is dropped. */
    private int loginCount = 0;

    IMSession(IMService service) {
        this.service = service;
    }

    public int getState() {
        return state;
    }

    public int getMode() {
        return mode;
    }

    public String getToken() {
        return token;
    }

    public void login(String account, String password) {
        this.account = account;
        this.password = password;
        // This login's number; a later login, cancel() or clear() raises loginCount, and this
        // answer is then dropped.
        final int login = ++loginCount;
        setState(STATE_LOGGING_IN);
        final String url = IMServerConfig.getInstance().getLoginUrl();
        // Built on the caller's thread; each value is URL-encoded, a null becoming an empty
        // string, while the platform value is appended as a number.
        final String form = "account=" + encode(account) + "&password=" + encode(password)
                + "&client_id=" + encode(IMUtils.getClientId()) + "&device_id=" + encode(IMUtils.getDeviceId())
                + "&platform=" + IMService.sessionMode;
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                Exception error = null;
                try {
                    reply = new JSONObject(post(url, form));
                } catch (Exception e) {
                    error = e;
                }
                final JSONObject result = reply;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the count is read and changed on one thread
                        // only.
                        if (login == loginCount) {
                            onLoginResult(result, failure);
                        }
                    }
                });
            }
        }, 6, taskTag);
    }

    private void onLoginResult(JSONObject reply, Exception error) {
        if (error != null) {
            setState(STATE_IDLE);
            // A network or JSON failure becomes a disconnect with code -1 and the error's message.
            broadcast("SESSION_DID_DISCONNECT", new ZHNetException(-1, error.getMessage()));
            return;
        }
        // A reply without "code" counts as -1, so it is refused like any nonzero code.
        int code = reply.optInt("code", -1);
        if (code != 0) {
            setState(STATE_IDLE);
            broadcast("SESSION_DID_NOT_AUTH", new ZHException(code, reply.optInt("subCode"), reply.optString("msg")));
            return;
        }
        JSONObject data = reply.optJSONObject("data");
        token = data.optString("token");
        AppPreference.getInstance().setUserId(data.optLong("uid"));
        AppPreference.getInstance().setAccount(account);
        AppPreference.getInstance().setToken(token);
        // Online before CONNECT is broadcast, so receivers such as the service's poll see the
        // session online.
        mode = MODE_ONLINE;
        setState(STATE_FETCHING);
        broadcast("SESSION_DID_CONNECT", null);
        fetch();
    }

    /**
     * Fetches what waits for the user; the session is connected once it has arrived.
     */
    void fetch() {
        service.getMessageModule().fetchPending(this, new IMTransactionListener<ZHStatus>() {
            @Override
            public void onSuccess(IMTransaction transaction, ZHStatus result) {
                // Success and failure both end in CONNECTED, but only if the session was not
                // cleared while the fetch was on its way.
                if (mode == MODE_ONLINE) {
                    setState(STATE_CONNECTED);
                }
            }

            @Override
            public void onFailure(IMTransaction transaction) {
                if (mode == MODE_ONLINE) {
                    setState(STATE_CONNECTED);
                }
            }
        });
    }

    /**
     * Online: fetches now. Otherwise logs in again with the last account, if there is one.
     */
    public void reconnect() {
        if (mode == MODE_ONLINE) {
            fetch();
        } else if (state == STATE_IDLE && account != null && password != null) {
            login(account, password);
        }
    }

    /** Drops the answer of a login on its way. */
    public void cancel() {
        // Raising the count drops any answer still on its way; the state changes only if a login
        // was running.
        loginCount++;
        if (state == STATE_LOGGING_IN) {
            setState(STATE_IDLE);
        }
    }

    public void setCredentials(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public void connect(String uid, String userName, String password) throws ZHException {
        if (uid == null || uid.length() == 0) {
            throw new ZHException(-1, 0, "no user");
        }
        login(userName, password);
    }

    /** Ends the session and forgets the credentials. */
    public void clear() {
        // Also drops any login answer on its way, so a late reply cannot set the session online
        // again.
        loginCount++;
        token = null;
        password = null;
        mode = MODE_OFFLINE;
        setState(STATE_IDLE);
    }

    /**
     * The server refused the session's token (code 2001 or 2101).
     */
    public void onKicked(int code, String reason) {
        // A session that is not online is neither cleared nor reported as kicked.
        if (mode != MODE_ONLINE) {
            return;
        }
        clear();
        broadcast("SESSION_KICKED_BY_SERVER", new ZHException(code, 0, reason));
    }

    private void setState(int state) {
        this.state = state;
        // Every state change is broadcast, even when the state stays the same.
        broadcast("SESSION_STATE_CHANGED", null);
    }

    private void broadcast(String action, ZHException e) {
        Intent intent = new Intent(ACTION + action);
        if (e != null) {
            intent.putExtra("zhexception", e);
        }
        LocalBroadcastManager.getInstance(IMService.context).sendBroadcast(intent);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads until the stream ends; the whole body is then decoded as UTF-8.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure alike, so the connection is always released.
            connection.disconnect();
        }
    }
}
