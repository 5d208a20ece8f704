/*
 * Starts shared services when the process starts and handles messages on its own handler. onCreate
 * sets the style, the StaticWrapper mode and app name, crash handling, image loading and location
 * polling, then installs load-API and QR callbacks on StaticWrapper. Heavier work waits for
 * MSG_START_TASKS, posted 500 ms later: IM client setup with the Configuration endpoints, network
 * receiver registration, crash upload and asset loading on a worker thread. As the IM delegate it
 * releases the exam database when the session is cleared and shows or stores disconnect reasons.
 * showNotification builds message notifications.
 */
package com.renmeren.kaoba.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dianxinos.appupdate.AppUpdate;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.UriBrowseActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.PostFeedMgr;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.dialog.DisconnectAlertDialog;
import com.renmeren.kaoba.engine.task.UploadCrashTask;
import com.renmeren.kaoba.engine.task.exam.DownloadLargeFileTask;
import com.renmeren.kaoba.engine.task.file.UploadFileV2Task;
import com.renmeren.kaoba.engine.task.file.UploadLargeFileTask;
import com.renmeren.kaoba.im.IMClient;
import com.renmeren.kaoba.im.IMClient.IMClientDelegate;
import com.renmeren.kaoba.uiutils.KBUIUtils;
import com.renmeren.kaoba.update.NetworkChangeReceiver;
import com.renmeren.kaoba.utils.AssetConfigs;
import com.renmeren.kaoba.utils.FileHelper;
import com.renmeren.kaoba.utils.MyCrashHandler;
import com.renmeren.kaoba.utils.MyHandler;
import com.renmeren.kaoba.utils.MyHandler.HandlerListener;
import com.renmeren.kaoba.utils.WeChatUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dratera.improtocol.data.IMMsgFeed;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.data.helper.MsgFeedDao;
import com.dratera.improtocol.services.IMService;
import com.dratera.improtocol.services.IMService.NotificationInvoker;
import com.dratera.lib.AppStyle;
import com.dratera.lib.QrcodeResultListener;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.ZHApplication;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.load.DownloadFileRes;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.HttpNewUploadInfo;
import com.dratera.lib.load.HttpUploadInfo;
import com.dratera.lib.load.LinkToTemplateMgr.LinkConvertResult;
import com.dratera.lib.load.UploadFileRes;
import com.dratera.lib.load.ZHLoadAPI;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.task.GsonHelper;
import com.dratera.lib.task.TaskCallback;
import com.dratera.lib.task.ZHException;
import com.dratera.lib.util.MLog;
import com.dratera.lib.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class KBApplication extends ZHApplication implements IMClientDelegate, HandlerListener {

    /**
     * Built in onCreate and returned by getAppStyle; it is null until onCreate has run.
     */
    private AppStyle appStyle;
    
    /**
     * Message codes handled by handleMessage. They are public, so other code can post them through
     * getHandler.
     */
    public final static int MSG_DISCONNECT = 1000;
    public final static int MSG_START_TASKS = 1001;
    
    private static final int STATE_IDLE = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_DONE = 2;


    /**
     * Created with this object as its HandlerListener; handleMessage below processes the messages
     * it delivers.
     */
    private MyHandler handler = new MyHandler(this);

    public static boolean isLoggedIn;

    @Override
    public void onCreate() {
        super.onCreate();
        appStyle = new AppStyle();
        appStyle.primaryColor = this.getResources().getColor(R.color.KBIMGray);
        appStyle.accentColor = resources.getColor(R.color.KBOrange);
        
        appStyle.setRootDir(KBConstants.ROOT_DIR);

        // Must run before any Configuration getter is used, because those getters switch on
        // StaticWrapper.getMode.
        StaticWrapper.setMode(Configuration.MODE);

        AppUpdate.b(Configuration.upgradeUrl);

        StaticWrapper.setMode(Configuration.MODE);
        StaticWrapper.setAppName(KBConstants.APP_NAME);

        MyCrashHandler.init(this);

        IMService.application = this;

        // Moves IM setup, receiver registration, crash upload and asset loading out of onCreate
        // into the MSG_START_TASKS branch of handleMessage, 500 ms later.
        handler.sendEmptyMessageDelayed(MSG_START_TASKS, 500);
        
        //加载图片
        initImageLoader(this);

        //初始化定位服务
        initLocation();
        
		PreferenceUtil.getInstance();
		// PostFeedMgr is registered with ZHLoadManager only when the stored user id is not 0.
		if (PreferenceUtil.getUserId()!=0) {
			ZHLoadManager.getInstance().register(PostFeedMgr.class);
		}
		
		
		
		// Other code in this file, such as showNotification, reads the context back from
		// StaticWrapper.appContext.
		StaticWrapper.appContext=this;
		// Load requests made through StaticWrapper are sent to this app's task classes. Each
		// implemented method starts its task at once and reports through the given callback.
		StaticWrapper.setLoadApi(new ZHLoadAPI() {

			
			
	
			@Override
			public void downloadLargeFile(HttpDownloadInfo httpDownloadInfo, TaskCallback<DownloadFileRes, Failure, Object> callback) {
				DownloadLargeFileTask downloadLargeFileTask = new DownloadLargeFileTask(httpDownloadInfo, appContext, callback);
				downloadLargeFileTask.startRequest();
			}

			@Override
			public void download(HttpDownloadInfo httpDownloadInfo, TaskCallback<String, Failure, Object> callback) {
				
			}

			@Override
			public void uploadLargeFile(Context context, HttpUploadInfo httpUploadInfo, TaskCallback<UploadFileRes, Failure, Object> callback) {
				UploadLargeFileTask task = new UploadLargeFileTask(httpUploadInfo, context, callback);
				task.startRequest();
			}
			
			@Override
			public void uploadFile(Context context, HttpNewUploadInfo httpUploadInfo, TaskCallback<UploadFileRes, Failure, Object> callback) {
				UploadFileV2Task task = new UploadFileV2Task(httpUploadInfo, context, callback);
				task.startRequest();
				
			}
			@Override
			public void convertLink(Context context, String linkUrl, TaskCallback<LinkConvertResult, Failure, Object> callback) {
				
			}
		});
		
		StaticWrapper.qrcodeResultListener=new QrcodeResultListener(){

			@Override
			public void onNewChange(String fullUrl, String path) {
				ztUtil.goToScanResult(fullUrl, path);
			}};
    }

    /**
     * Casts the instance held by ZHApplication, so it is usable only after the application object
     * has been created.
     */
    public static KBApplication getInstance() {
        return (KBApplication) instance;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public AppStyle getAppStyle() {
        return appStyle;
    }

    public static WeChatUtil getWeChatUtil() {
        return WeChatUtil.getInstance();
    }

    public boolean isWeixinInstalled() {
        return getWeChatUtil().isWeChatInstalled();
    }

    public int getWeixinSupportApi() {
        return getWeChatUtil().getSupportApi();
    }

    private String weixinShareContent;

    public void prepareWeixinShare(String content) {
        weixinShareContent = content;
    }

    /**
     * A non-null content is used as given; otherwise the text stored by prepareWeixinShare is
     * used. avatarUrl and iconRes are not passed on.
     */
    public void shareToWeixinFriend(String nickname, String title, String avatarUrl, String content, int iconRes) {
        getWeChatUtil().share(false, nickname, title, content != null ? content : weixinShareContent);
    }

    public void shareToWeixinTimeline(String nickname, String title, String avatarUrl, String content, int iconRes) {
        getWeChatUtil().share(true, nickname, title, content != null ? content : weixinShareContent);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_DISCONNECT:
                // If an activity is in front, the reason is shown in a dialog at once. Otherwise
                // it is stored in KBPreference, where getWasKicked can read it later.
                Activity activity = getCurrentActivity();
                String reason = getString(R.string.error_auth);
                if (activity != null) {
                    DisconnectAlertDialog.show(reason, activity);
                } else {
                    KBPreference.getInstance().setWasKicked(reason);
                }
                break;

            case MSG_START_TASKS:
                MLog.i("kbapp", "execute app start common delayed tasks...");
                
                // The thread pool is initialized here, before the execute call at the end of this
                // branch uses it.
                ThreadManager.getInstance().init();

                // The endpoints come from Configuration, so the mode set in onCreate decides them.
                // The invoker turns IM notifications into system notifications through
                // showNotification.
                IMClient.getInstance().init(this, KBConstants.PLATFORM_ID, Configuration.getLoginUrl(),
                    Configuration.getProxyServiceUrl(), Configuration.getHost(),
                    Configuration.getHostName(), Configuration.getFixedLoginUrl(),
                    new NotificationInvoker() {

                        @Override
                        public void onNotify(long uid, boolean voice, boolean vibrate,
                                String message) {
                            showNotification(uid, voice, vibrate, message);
                        }
                    });
                    
                IMClient.getInstance().setDelegate(this);

                KBApplication.registerNetworkReceiver(this);

                UploadCrashTask crashTask = new UploadCrashTask(this);
                crashTask.startRequest();
                
                // Asset parsing and the database writes run on a ThreadManager thread instead of
                // the handler's thread.
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loadDataFromAssets();
                    }});
                
                break;
        }

        return true;
    }

    private static void registerNetworkReceiver(Context context) {
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, filter);
    }

    /**
     * Runs only while AssetConfigs says the data is not yet copied. It reads datachange.json from
     * the assets, parses it with Gson into a DataExchangeRsp and saves the category and city lists
     * through CategoryDbHelper. An IOException is only printed, and the copied flag is still set
     * afterwards, so the load is not tried again.
     */
    final void loadDataFromAssets() {
        if (!AssetConfigs.isCopied(this)) {
            try {
                InputStream inputStream = this.getAssets().open("datachange.json");
                String content = FileHelper.readStream(inputStream);

                DataExchangeRsp rsp = GsonHelper.getGson().fromJson(content, DataExchangeRsp.class);
                CategoryDbHelper.getInstance().getCategoryDao().save(rsp.classInfo);
                CategoryDbHelper.getInstance().getCityDao().save(rsp.cityInfos);
            } catch (IOException e) {
                e.printStackTrace();
            }

            AssetConfigs.setCopied(this, true);
        }
    }

    /**
     * Configures the image loader with thread priority 3, a single cached size per image in
     * memory, MD5-named disk cache files and default display options built from toolbar_ic_add.
     */
    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(KBUIUtils.createDisplayOptions(R.drawable.toolbar_ic_add))
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * Builds one notification for an incoming IM message and replaces the incoming text with a
     * summary. For the two special uids the summary is that feed's unread count, under ids 2 and
     * 1. Any other sender uses id 0 and shows unread conversation and message totals, counted
     * without those two uids. Tapping opens UriBrowseActivity on the message tab, and the
     * notification cancels itself.
     */
    final void showNotification(long from, boolean voice, boolean vibrate, String message) {
        Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = message;

        if (voice) {
            notification.defaults = notification.defaults | Notification.DEFAULT_SOUND;
        }

        if (vibrate) {
            notification.defaults = notification.defaults | Notification.DEFAULT_VIBRATE;
        }

        // Ordinary senders share id 0, so a new notification replaces the previous one; the
        // special-uid branches below switch to 2 or 1 so each keeps its own slot.
        int id = 0;

        Context appContext = StaticWrapper.appContext;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        MsgFeedDao dao = DatabaseHelper.getHelper().getMsgFeedDao();

        if (from == 7998392938210000897L) { // 人脉助手
            IMMsgFeed feed = dao.getFeedByUid(from);
            // A missing feed counts as one unread message, so a null feed produces a count of 1 in
            // the text.
            long unreadMsgCnt = feed == null ? 1 : feed.getUnread_msg_count();
            message = String.format(Locale.getDefault(), "人脉助手发来%d条消息", unreadMsgCnt);
            id = 2;
        } else if (from == 7998392938210023413L) { // 推荐助手
            IMMsgFeed feed = dao.getFeedByUid(from);
            long unreadMsgCnt = feed == null ? 1 : feed.getUnread_msg_count();
            message = String.format(Locale.getDefault(), "推荐助手发来%d条消息", unreadMsgCnt);
            id = 1;
        } else {
            // 统计时排除这两个会话
            ArrayList<Long> uids = new ArrayList<Long>();
            uids.add(7998392938210023413L);
            uids.add(7998392938210000897L);
            long unreadFeedNum = dao.countofUnreadFeeds(uids);
            long unreadMsgNum = dao.countofUnreadMessages(uids);
            message = String.format(Locale.getDefault(), "%d个联系人发来%d条消息", unreadFeedNum, unreadMsgNum);
        }

        Intent i = new Intent(appContext, UriBrowseActivity.class);
        i.setData(Uri.parse(KBUIUtils.getRedirectUri(HomeTabActivity.TAB_ID_MESSAGE)));
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, i, PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(appContext, appContext.getString(R.string.app_name), message,
                contentIntent);

        NotificationManager nm = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    @Override
    public void onSessionCleared() {
        ExamDbHelper.release();
    }

    @Override
    public void onError(ZHException e) {
        String reason = e.desc;
        if (StringUtil.isNullOrEmpty(reason)) {
            reason = appContext.getString(R.string.error_auth);
        }
        Activity activity = getCurrentActivity();
        if (activity != null) {
            DisconnectAlertDialog.show(reason, activity);
        } else {
            KBPreference.getInstance().setWasKicked(reason);
        }
    }

    public void onKicked(String reason) {
        
    }

    /*
     * initalize the location service
     */
    private void initLocation() {
        final LocationClient locationClient = new LocationClient(this.getApplicationContext());
        locationClient.registerLocationListener(new MyLocationListener());
        
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
        option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头 的方向
        locationClient.setLocOption(option);
        locationClient.start();
        handler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    locationClient.requestLocation();
                }
            }, 2000);
    }
}
