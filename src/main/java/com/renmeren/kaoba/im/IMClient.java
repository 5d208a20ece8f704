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
    boolean binding = false;

    IMClientDelegate delegate;

    private final BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT".equals(intent.getAction())) {
                SettingManager.a().b();
            } else if ("com.renmeren.kaoba.intent.action.SESSION_DID_DISCONNECT".equals(intent
                    .getAction())) {
                resetSession();
                ThreadManager.a().a(true);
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

    public void init(Context context, short sessionMode, String serverHost,
                     String serverPort, String appKey, String appSecret, String deviceId, IMService.NotificationInvoker invoker) {

        IMService.a = context.getApplicationContext();
        IMService.e = sessionMode;
        IMService.d = invoker;

        IMServerConfig.a().a(serverHost);
        IMServerConfig.a().b(serverPort);
        IMServerConfig.a().c(appKey);
        IMServerConfig.a().d(appSecret);
        IMServerConfig.a().e(deviceId);

        if (IMService.f != null) {
            service = IMService.f;
        }

        bindIMService(IMService.a);

        registerReceiver2(context);
    }

    private void bindIMService(Context context) {
        if (service == null && !binding) {
            Intent intent = new Intent(context, IMService.class);

            context.startService(intent);
            serviceConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName className,
                                               IBinder service) {
                    IMService.IMBinder binder = (IMService.IMBinder) service;
                    IMClient.this.service = binder.a();
                    binding = false;
                }

                @Override
                public void onServiceDisconnected(ComponentName className) {
                    IMClient.this.service = null;
                    binding = false;
                }
            };

            binding = context.bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void release(Context context) {
        if (this.service != null) {
            context.unbindService(serviceConnection);
            this.serviceConnection = null;
            this.service = null;
        }

        context.stopService(new Intent(context, IMService.class));
        this.binding = false;
        unregisterReceiver2(context);
        instance = null;
    }

    public IMService getService() {
        if (service != null) {
            return service;
        }
        bindIMService(IMService.a);
        return null;
    }

    public IMSession getSession() {
        if (service != null) {
            return service.a();
        }
        return null;
    }

    public int getSessionState() {
        if (service == null) {
            return 0;
        }
        return getSession().c();
    }

    public int getSessionMode() {
        if (service == null) {
            return 0;
        }
        return getSession().d();
    }

    public IMFriendModule getFriendModule() {
        return service.b();
    }

    public IMOfflineModule getOfflineModule() {
        return service.e();
    }

    public IMMessageModule getMessageModule() {
        return service.c();
    }

    public IMGroupModule getGroupModule() {
        return service.d();
    }

    public boolean isConnecting() {
        return binding;
    }

    public void login(String userName, String password) {
        getSession().a(userName, password);
    }

    public void setCredentials(String phone, String imToken) {
        getSession().b(phone, imToken);
    }

    public void connect(String uid, String userName, String password)
            throws ZHException {
        getSession().a(uid, userName, password);
    }

    public void logout() {
        clearSession();
    }

    public void removeListener(Object domain) {
        if (service != null) {
            getFriendModule().b(domain);
            getGroupModule().b(domain);
            getMessageModule().b(domain);
            getOfflineModule().b(domain);
        }
    }

    public void addListener(Object domain) {
        if (service != null) {
            getFriendModule().a(domain);
            getGroupModule().a(domain);
            getMessageModule().a(domain);
            getOfflineModule().a(domain);
        }
    }

    public void clearNotifications(long m_uid) {
        service.a(m_uid);
    }

    public void reconnect() {
        service.g();
    }

    public void setActive(boolean isActive) {
        if (service != null) {
            service.a(isActive);
        }

        if (!isActive) {
            stopSettings();
        }
    }

    public boolean isOnline() {
        return service == null ? false : service.h();
    }

    final void clearSession() {
        IMSession session = getSession();
        if (session != null) {
            session.i();
        }

        UserPreference.q();
        AppPreference.a().j();
        SettingManager.a().e();
        DatabaseHelper.forRelease();

        if (delegate != null) {
            delegate.onSessionCleared();
        }
    }

    private void stopSettings() {
        SettingManager.a().d();
    }

    public static void clearAllData() {
        cancelAllLoads();
        cancelAllDownloads();
        deleteAllMessages();
        deleteAllMessagesAndFeeds();
    }

    public static void clearUserMessages(long userId) {
        deleteUserData(userId);
        DatabaseHelper.getHelper().getMsgFeedDao()
                .notifyChanged(userId, 2);
    }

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

    public static void clearGroupMessages(long GroupId) {
        deleteGroupData(GroupId);
        DatabaseHelper.getHelper().getMsgFeedDao()
                .notifyChanged(GroupId, 2);
    }

    private static void deleteGroupData(long GroupId) {
        cancelGroupLoads(GroupId);
        cancelGroupDownloads(GroupId);
        DatabaseHelper.getHelper().getMsgDao()
                .deleteMessageForGroup(GroupId);
    }

    public static void removeGroup(long GroupId) {
        DatabaseHelper.getHelper().getMsgFeedDao()
                .deleteMsgFeedForGroup(GroupId);
        deleteGroupData(GroupId);
        DatabaseHelper.getHelper().getGroupDao()
                .removeGroupIfNotMember(GroupId);
    }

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

    public static void cancelUserLoads(long userId) {
        LoadManager.a(userId);
    }

    public static void cancelGroupLoads(long groupId) {
        LoadManager.a(groupId);
    }

    public static void cancelAllLoads() {
        LoadManager.a(-1L);
    }

    public static void cancelUserDownloads(long userId) {
        LoadManager.b(userId);
    }

    public static void cancelGroupDownloads(long groupId) {
        LoadManager.b(groupId);
    }

    public static void cancelAllDownloads() {
        LoadManager.b(-1L);
    }

    final void resetSession() {
        cancelAllLoads();

        if (this.service != null) {
            this.service.b().e();
            this.service.e().e();
            this.service.c().e();
            this.service.d().e();
        }
    }

    private void registerReceiver2(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_CONNECT");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_KICKED_BY_SERVER");
        filter.addAction("com.renmeren.kaoba.intent.action.SESSION_DID_DISCONNECT");

        LocalBroadcastManager.getInstance(context).registerReceiver(sessionReceiver, filter);
    }

    private void unregisterReceiver2(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionReceiver);
    }

    public interface IMClientDelegate {
        public void onError(ZHException e);

        public void onSessionCleared();
    }

}
