/*
 * Service that owns the session and the four modules for as long as it runs. onCreate builds every
 * module before starting any, and onDestroy stops them and clears the static instance that other
 * classes use to reach it. A SESSION_DID_CONNECT broadcast (re)starts a main-thread poll that
 * sends a request every POLL_INTERVAL while the session is online. onNewMessage decides which chat
 * a pushed message belongs to and whether the NotificationInvoker should hear of it.
 */
package com.dratera.improtocol.services;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.module.IMFriendModule;
import com.dratera.improtocol.module.IMGroupModule;
import com.dratera.improtocol.module.IMMessageModule;
import com.dratera.improtocol.module.IMOfflineModule;
import com.dratera.improtocol.module.IMTranNewMessageNotify;
import com.dratera.improtocol.proto.ZHMessageProto.ZHMessage;
import com.dratera.improtocol.proto.ZHMessageTextProto.ZHMessageText;

/**
 * Holds the session and the modules while the app runs. Once connected it asks the server every
 * POLL_INTERVAL for what waits for the user; new messages arriving away from their chat are
 * handed to the NotificationInvoker.
 */
public class IMService extends Service {
    /**
     * Set only in onCreate if nothing set it before; the session uses it to send its broadcasts.
     */
    public static Context context;
    public static Application application;
    public static short sessionMode;
    public static NotificationInvoker invoker;
    /**
     * Other classes check this for null to see whether the service runs.
     */
    public static IMService instance;

    private static final long POLL_INTERVAL = 30 * 1000L;

    public interface NotificationInvoker {
        void onNotify(long uid, boolean voice, boolean vibrate, String message);
    }

    public class IMBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    private final IMBinder binder = new IMBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMSession session;
    private IMMessageModule messageModule;
    private IMGroupModule groupModule;
    private IMFriendModule friendModule;
    private IMOfflineModule offlineModule;
    /**
     * 0 means no chat is on screen.
     */
    private long currentChatId = 0;
    private boolean active = true;

    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while online; after going offline the poll stops until the
            // next connect broadcast restarts it.
            if (session.getMode() == IMSession.MODE_ONLINE) {
                long userId = AppPreference.getInstance().getUserId();
                messageModule.sendRequest(userId, null, null);
                handler.postDelayed(this, POLL_INTERVAL);
            }
        }
    };

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removed before posting, so repeated connects leave exactly one poll pending.
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, POLL_INTERVAL);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        if (context == null) {
            context = getApplicationContext();
        }
        // Set before the modules are built, since they and the session may reach the service
        // through it.
        instance = this;
        session = new IMSession(this);
        messageModule = new IMMessageModule(context, this);
        groupModule = new IMGroupModule(context, this);
        friendModule = new IMFriendModule(context, this);
        offlineModule = new IMOfflineModule(context, this);
        // Started only after all four exist, because starting registers receivers that call into
        // other modules, such as the friend module calling the message module.
        messageModule.start();
        groupModule.start();
        friendModule.start();
        offlineModule.start();
        LocalBroadcastManager.getInstance(context).registerReceiver(connectReceiver,
                new IntentFilter("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(pollTask);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(connectReceiver);
        messageModule.stop();
        groupModule.stop();
        friendModule.stop();
        offlineModule.stop();
        // Cleared only if no newer service replaced it in the meantime.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public IMSession getSession() {
        return session;
    }

    public IMMessageModule getMessageModule() {
        return messageModule;
    }

    public IMGroupModule getGroupManager() {
        return groupModule;
    }

    public IMFriendModule getFriendModule() {
        return friendModule;
    }

    /** User cards, invitations and public menus. */
    public IMOfflineModule getUserModule() {
        return offlineModule;
    }

    /** The chat on screen; its new messages arrive read and without notification. */
    public long getCurrentChatId() {
        return currentChatId;
    }

    public void clearNotifications(long chatId) {
        currentChatId = chatId;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Called as the chat screen stops: no chat is on screen any more, and what waits is fetched.
     */
    public void reconnect() {
        currentChatId = 0;
        session.reconnect();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isOnline() {
        return session.getMode() == IMSession.MODE_ONLINE;
    }

    /**
     * Called for every pushed chat message once it is stored.
     */
    public void onNewMessage(IMTranNewMessageNotify notify) {
        ZHMessage message = notify.getMessage();
        long me = AppPreference.getInstance().getUserId();
        // For type 546 or a message the user sent, the chat is the receiver; otherwise the sender.
        // Example: with me = 5, a message from 7 to 5 gives chatId 7, and one from 5 to 7 also
        // gives 7.
        long chatId = notify.getType() == 546 || message.getFrom() == me ? message.getTo() : message.getFrom();
        // No notification without an invoker, for the user's own messages, or for the chat on
        // screen while the app is active.
        if (invoker == null || message.getFrom() == me || (active && chatId == currentChatId)) {
            return;
        }
        // a user whose notifications were turned off in the chat settings
        IMUser user = notify.getType() == 546 ? null : DatabaseHelper.getHelper().getUserDao().getUserById(chatId);
        if (user != null && !user.msgNotifyEnabled()) {
            return;
        }
        // Only text messages carry their text; other payloads notify with null.
        String text = notify.payload instanceof ZHMessageText ? ((ZHMessageText) notify.payload).getText() : null;
        invoker.onNotify(chatId, true, true, text);
    }
}
