/*
 * Process-wide entry point to the chat background service. init stores the context, session mode
 * and notification invoker in IMService's static fields, pushes the server URLs into
 * IMServerConfig, starts and binds the service, and registers for local session broadcasts. Most
 * instance methods work through the service field, which the ServiceConnection sets once bound (or
 * which is taken from IMService.instance), so module accessors, login, connect and reconnect
 * assume binding has completed. Session broadcasts drive the lifecycle, and the static helpers
 * cancel loads and downloads and delete messages and feeds per user, per group or for everything
 * through DatabaseHelper's DAOs.
 */
package com.renmeren.kaoba.im;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.IMServerConfig;
import com.dratera.improtocol.UserPreference;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.load.LoadManager;
import com.dratera.improtocol.module.IMFriendModule;
import com.dratera.improtocol.module.IMGroupModule;
import com.dratera.improtocol.module.IMMessageModule;
import com.dratera.improtocol.module.IMOfflineModule;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.services.IMSession;
import com.dratera.improtocol.settings.SettingManager;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.task.ZHException;

import java.util.List;

public class IMClient {

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh client.
     */
    private static IMClient instance = null;

    public static IMClient getInstance() {
        if (instance == null) {
            synchronized (IMClient.class) {
                if (instance == null) {
                    instance = new IMClient();
                }
            }
        }
        return instance;
    }

    private ServiceConnection serviceConnection = null;
    public IMService service = null;
    /**
     * True between a successful bindService call and the connect or disconnect callback; it keeps
     * bindIMService from binding twice.
     */
    boolean binding = false;

    IMClientDelegate delegate;

    /**
     * Only the three actions registered in registerSessionReceiver arrive here, so the final
     * branch handles the kicked-by-server action. That branch clears the stored session and
     * forwards the exception extra to the delegate; the extra is null if the broadcast carried
     * none.
     */
    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT".equals(intent.getAction())) {
                SettingManager.getInstance().start();
            } else if ("com.renmeren.kaoba.intent.action.SESSION_DID_DISCONNECT".equals(intent
                    .getAction())) {
                // A disconnect resets the module state and cancels queued thread tasks but keeps
                // the stored credentials and data; only the kicked branch calls clearSession.
                resetSession();
                ThreadManager.getInstance().cancelAllTasks(true);
            } else {
                clearSession();
                ZHException e = (ZHException) intent
                        .getSerializableExtra("zhexception");
                if (delegate != null) {
                    delegate.onError(e);
                }
            }
        }

    };

    protected IMClient() {

    }

    public void setDelegate(IMClientDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Must run before the other instance methods. The application context is stored rather than
     * the passed one, which keeps an activity from being held by the service's static field.
     */
    public void init(Context context, short sessionMode, String loginUrl,
                     String serviceUrl, String host, String hostName, String fixedLoginUrl, IMService.NotificationInvoker invoker) {

        IMService.context = context.getApplicationContext();
        IMService.sessionMode = sessionMode;
        IMService.invoker = invoker;

        IMServerConfig.getInstance().setLoginUrl(loginUrl);
        IMServerConfig.getInstance().setUrl(serviceUrl);
        IMServerConfig.getInstance().setHost(host);
        IMServerConfig.getInstance().setHostName(hostName);
        IMServerConfig.getInstance().setFixedLoginUrl(fixedLoginUrl);

        // Picks up a service that is already running, so bindIMService below skips binding.
        if (IMService.instance != null) {
            service = IMService.instance;
        }

        bindIMService(IMService.context);

        registerSessionReceiver(context);
    }

    private void bindIMService(Context context) {
        if (service == null && !binding) {
            Intent intent = new Intent(context, IMService.class);

            // Starting the service before binding keeps it running after an unbind; release stops
            // it explicitly.
            context.startService(intent);
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    IMService.IMBinder binder = (IMService.IMBinder) service;
                    IMClient.this.service = binder.getService();
                    binding = false;
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    IMClient.this.service = null;
                    binding = false;
                }
            };

            // binding takes bindService's result, so a failed bind leaves it false and a later
            // getService call tries again.
            binding = context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds, stops the service, removes the receiver and drops the singleton; after this,
     * getInstance returns a new client that needs init again.
     */
    public void release(Context context) {
        if (this.serviceConnection != null) {
            context.unbindService(serviceConnection);
            this.serviceConnection = null;
            this.service = null;
        }

        context.stopService(new Intent(context, IMService.class));
        this.binding = false;
        unregisterSessionReceiver(context);
        instance = null;
    }

    /**
     * Returns null while unbound and starts a bind as a side effect, so callers have to call again
     * after the connection arrives.
     */
    public IMService getService() {
        if (service != null) {
            return service;
        }
        bindIMService(IMService.context);
        return null;
    }

    public IMSession getSession() {
        if (service != null) {
            return service.getSession();
        }
        return null;
    }

    /**
     * Returns 0 while no service is bound; otherwise it asks the current session.
     */
    public int getSessionState() {
        if (service == null) {
            return 0;
        }
        return getSession().getState();
    }

    public int getSessionMode() {
        if (service == null) {
            return 0;
        }
        return getSession().getMode();
    }

    public IMFriendModule getFriendModule() {
        return service.getFriendModule();
    }

    public IMOfflineModule getOfflineModule() {
        return service.getUserModule();
    }

    public IMMessageModule getMessageModule() {
        return service.getMessageModule();
    }

    public IMGroupModule getGroupModule() {
        return service.getGroupManager();
    }

    /**
     * Reports a bind in progress, not a network connection; for that use isOnline.
     */
    public boolean isConnecting() {
        return binding;
    }

    public void login(String userName, String password) {
        getSession().login(userName, password);
    }

    public void setCredentials(String phone, String imToken) {
        getSession().setCredentials(phone, imToken);
    }

    public void connect(String uid, String userName, String password)
            throws ZHException {
        getSession().connect(uid, userName, password);
    }

    public void logout() {
        clearSession();
    }

    /**
     * Removes the same listener object from all four modules; does nothing while unbound.
     */
    public void removeListener(Object domain) {
        if (service != null) {
            getFriendModule().removeListener(domain);
            getGroupModule().removeListener(domain);
            getMessageModule().removeListener(domain);
            getOfflineModule().removeListener(domain);
        }
    }

    /**
     * Registers one listener object with the friend, group, message and offline modules; nothing
     * is registered while unbound, so callers must add it again after binding.
     */
    public void addListener(Object domain) {
        if (service != null) {
            getFriendModule().addListener(domain);
            getGroupModule().addListener(domain);
            getMessageModule().addListener(domain);
            getOfflineModule().addListener(domain);
        }
    }

    public void clearNotifications(long userId) {
        service.clearNotifications(userId);
    }

    public void reconnect() {
        service.reconnect();
    }

    /**
     * Settings are stopped on deactivation even when no service is bound.
     */
    public void setActive(boolean isActive) {
        if (service != null) {
            service.setActive(isActive);
        }

        if (!isActive) {
            stopSettings();
        }
    }

    public boolean isOnline() {
        return service != null && service.isOnline();
    }

    /**
     * Wipes the session, user and app preferences and settings, then force-releases the database
     * helper. The delegate is notified last, after all of these have been cleared.
     */
    final void clearSession() {
        IMSession session = getSession();
        if (session != null) {
            session.clear();
        }

        UserPreference.clear();
        AppPreference.getInstance().clear();
        SettingManager.getInstance().clear();
        DatabaseHelper.forceRelease();

        if (delegate != null) {
            delegate.onSessionCleared();
        }
    }

    private void stopSettings() {
        SettingManager.getInstance().stop();
    }

    /**
     * Cancels every upload and download, then deletes all messages and feeds.
     */
    public static void clearAllData() {
        cancelAllLoads();
        cancelAllDownloads();
        deleteAllMessages();
        deleteAllMessagesAndFeeds();
    }

    /**
     * Deletes the user's messages and cancels their transfers but keeps the feed entry, which is
     * sent a change notification instead; removeUser deletes the feed entry too.
     */
    public static void clearUserMessages(long userId) {
        deleteUserData(userId);
        DatabaseHelper.getHelper().getMsgFeedDao()
                .notifyChanged(userId, 2);
    }

    /**
     * Transfers are cancelled before the rows are deleted.
     */
    private static void deleteUserData(long userId) {
        cancelUserLoads(userId);
        cancelUserDownloads(userId);
        DatabaseHelper.getHelper().getMsgDao()
                .deleteMessageForUser(userId);
    }

    public static void removeUser(long userId) {
        DatabaseHelper.getHelper().getMsgFeedDao()
                .deleteMsgFeedForUser(userId);
        deleteUserData(userId);
    }

    public static void clearGroupMessages(long groupId) {
        deleteGroupData(groupId);
        DatabaseHelper.getHelper().getMsgFeedDao()
                .notifyChanged(groupId, 2);
    }

    private static void deleteGroupData(long groupId) {
        cancelGroupLoads(groupId);
        cancelGroupDownloads(groupId);
        DatabaseHelper.getHelper().getMsgDao()
                .deleteMessageForGroup(groupId);
    }

    /**
     * Besides the feed and messages, also drops the group record through removeGroupIfNotMember.
     */
    public static void removeGroup(long groupId) {
        DatabaseHelper.getHelper().getMsgFeedDao()
                .deleteMsgFeedForGroup(groupId);
        deleteGroupData(groupId);
        DatabaseHelper.getHelper().getGroupDao()
                .removeGroupIfNotMember(groupId);
    }

    /**
     * Each id is passed to cancelUserLoads and cancelUserDownloads, then the message rows and feed
     * rows for the whole id list are deleted.
     */
    public static void deleteMessagesByIds(List<Long> ids) {
        for (Long id : ids) {
            cancelUserLoads(id);
            cancelUserDownloads(id);
        }

        DatabaseHelper.getHelper().getMsgDao()
                .deleteMessageForIds(ids);
        DatabaseHelper.getHelper().getMsgFeedDao()
                .deleteMsgFeedForIds(ids);
    }

    public static void deleteAllMessages() {
        DatabaseHelper.getHelper().getMsgDao()
                .deleteAllMessage();
    }

    public static void deleteAllMessagesAndFeeds() {
        DatabaseHelper.getHelper().getMsgFeedDao()
                .deleteAllMsgFeed();
        deleteAllMessages();
    }

    /**
     * The user and group variants call the same LoadManager method with their id, and the "all"
     * variants pass -1L.
     */
    public static void cancelUserLoads(long userId) {
        LoadManager.cancelUploads(userId);
    }

    public static void cancelGroupLoads(long groupId) {
        LoadManager.cancelUploads(groupId);
    }

    public static void cancelAllLoads() {
        LoadManager.cancelUploads(-1L);
    }

    public static void cancelUserDownloads(long userId) {
        LoadManager.cancelDownloads(userId);
    }

    public static void cancelGroupDownloads(long groupId) {
        LoadManager.cancelDownloads(groupId);
    }

    public static void cancelAllDownloads() {
        LoadManager.cancelDownloads(-1L);
    }

    /**
     * Runs on a disconnect broadcast: cancels all uploads and, when bound, resets the four
     * modules.
     */
    final void resetSession() {
        cancelAllLoads();

        if (this.service != null) {
            this.service.getFriendModule().reset();
            this.service.getUserModule().reset();
            this.service.getMessageModule().reset();
            this.service.getGroupManager().reset();
        }
    }

    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app process are received.
     */
    private void registerSessionReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_KICKED_BY_SERVER");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_DISCONNECT");

        LocalBroadcastManager.getInstance(context).registerReceiver(sessionReceiver, filter);
    }

    private void unregisterSessionReceiver(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionReceiver);
    }

    /**
     * Callbacks from the session receiver and clearSession; set through setDelegate, and a null
     * delegate means the events are dropped.
     */
    public interface IMClientDelegate {
        public void onError(ZHException e);

        public void onSessionCleared();
    }

}
