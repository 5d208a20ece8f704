/*
 * Keeps app settings in one private SharedPreferences file, reached through a lazily created
 * singleton that the static helpers reach with getInstance(). Each setter writes through an Editor
 * and commit(), so the value is on disk when the call returns, and getters fall back to fixed
 * defaults when a key is absent. The current exam library and the downloaded-library flag are
 * stored under keys that include the logged-in user id from AppPreference, while the other keys
 * are shared by all users. Saving the current library or changed feed tags also notifies
 * DataResolver observers, so listening screens can reload.
 */
package com.renmeren.kaoba.afrag;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.app.KBApplication;
import com.renmeren.kaoba.banner.KBBanner;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dto.Tag;
import com.renmeren.kaoba.message.BlogUri;
import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.data.IMUser;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.lib.data.DataResolver;
import com.dratera.lib.task.GsonHelper;
import com.dratera.lib.util.MLog;

import java.util.ArrayList;

public class PreferenceUtil {

    /**
     * Name of the backing preferences file; every key read or written by this class lives in it.
     */
    private static final String PREF_NAME = "a_preference";

    private SharedPreferences prefs;

    /**
     * Prefix joined with the user id, so user 42 reads and writes "cur_lib_key42" and each account
     * keeps its own current library.
     */
    private static final String KEY_CUR_LIB = "cur_lib_key";

    /**
     * Also suffixed with the user id, so it always pairs with the KEY_CUR_LIB entry of the same
     * user.
     */
    private static final String KEY_CUR_LIB_IS_REMOTE = "cur_lib_is_remote";

    private static final String KEY_IS_LATEST_VERSION = "zh_is_latest_version";

    private static final String KEY_ASSISTANT_TIME = "zh_assistant_time";

    /**
     * Log tag used when the user photo is read or written.
     */
    private static final String TAG_PREF = "pref";

    private static final String KEY_WAS_KICKED = "zh_was_kicked";

    private static final String KEY_USER_PHOTO = "ZH_USER_PHOTO";

    private static final String KEY_USER_NAME = "ZH_USER_NAME";

    private static final String KEY_DEVICE_ID = "DEVICE_ID";

    private static final String KEY_FIRST_SYNC_SINA = "is_first_sync_sina";

    private static final String KEY_LOCATION = "location";

    private static final String KEY_MOBILE_STATUS = "zh_mobile_statues";

    private static final String KEY_GROUP_STUDY = "zh_group_study";

    /**
     * Holds how many feed tags are stored; getFeedTags reads exactly that many indexed entries.
     */
    private static final String KEY_FEED_TAGS_SIZE = "zh_feed_tags_size";

    /**
     * Prefix for indexed entries: tag i is stored under this key plus i, e.g. "zh_feed_tags_id0",
     * and the text key works the same way.
     */
    private static final String KEY_FEED_TAG_ID = "zh_feed_tags_id";

    private static final String KEY_FEED_TAG_TEXT = "zh_feed_tags_text";

    private static final String KEY_GROUP_COUNT = "zh_group_count";

    private static final String KEY_IGNORE_APP_VERSION = "ignore_app_version";

    private static final String KEY_APP_BANNER = "app_banner";

    private static final String KEY_WECHAT_LOGIN = "wechat_login";

    private static final String KEY_VIDEO_COURSE_ID = "video_current_courseid";
    private static final String KEY_VIDEO_COURSE_NAME = "video_current_coursename";

    private static final String KEY_IS_DOWN_LIB = "is_down_lib";

    /**
     * Created by the first getInstance() call and never reset in this class.
     */
    private static PreferenceUtil instance;

    private PreferenceUtil() {
        // Uses the application context held by KBApplication, so KBApplication.appContext must be
        // set before the first getInstance() call.
        prefs = KBApplication.appContext.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each building an
        // instance.
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil();
                }
            }
        }

        return instance;
    }

    // ----------------------------------------------------------------------------
    // ----- 通用属性的保存、获取
    // ----------------------------------------------------------------------------

    public static long getUserId() {
        // The user id comes from AppPreference, not from this file; the per-user keys below are
        // built from it.
        return AppPreference.getInstance().getUserId();
    }

    public static String getAppToken() {
        return AppPreference.getInstance().getToken();
    }

    public static String getAppSecret() {
        return AppPreference.getInstance().getAppSecret();
    }

    // ----------------------------------------------------------------------------
    // ----- 设置、获取App启动后云库切换记录
    // ----------------------------------------------------------------------------

    public void saveCurLib(ExamLib lib) {
        SharedPreferences.Editor editor = prefs.edit();
        // The key includes the current user id, so saving while logged in as another user does not
        // overwrite this user's choice.
        editor.putLong(KEY_CUR_LIB + getUserId(), lib.lib_id);
        // A library counts as remote when it has no offline data: an offlineSize of 0 or less
        // stores true, while 12 stores false.
        editor.putBoolean(KEY_CUR_LIB_IS_REMOTE + getUserId(), lib.offlineSize <= 0);
        editor.commit();

        // Observers registered for this library's URI are told about the change only after the new
        // id is committed.
        Uri uri = UriMgr.getInstance().getUri(1, lib.lib_id);
        DataResolver.getInstance().notifyObservers(uri, null);

        // 同时保存考试库id
        saveCategoryLibId(lib.sec_category_id);
    }

    public void saveCategoryLibId(int category_lib_id) {
        SharedPreferences.Editor editor = prefs.edit();
        // The category id is kept under one key shared by all users, unlike the per-user library
        // id.
        editor.putInt("Category_lib_id", category_lib_id);
        editor.commit();
    }

    public int getCategoryLibId() {
        // Returns 0 when no category has been saved.
        return prefs.getInt("Category_lib_id", 0);
    }

    /**
     * 当前考试库lib_id
     * 
     * @return -1表示无
     */
    public long getCurLibId() {
        return prefs.getLong(KEY_CUR_LIB + getUserId(), -1);
    }

    public boolean isCurLibRemote() {
        // Defaults to true, the same value saveCurLib stores for a library with no offline data.
        return prefs.getBoolean(KEY_CUR_LIB_IS_REMOTE + getUserId(), true);
    }

    // ----------------------------------------------------------------------------
    // ----- 获取当前用户的登录token、name
    // ----------------------------------------------------------------------------
    public String getAccountToken() {
        return AppPreference.getInstance().getToken();
    }

    public String getAccountName() {
        return AppPreference.getInstance().getAccount();
    }

    public static long getAssistantTime() {
        // Returns 0 when no time has been stored.
        return getInstance().prefs.getLong(KEY_ASSISTANT_TIME, 0);
    }

    public static void setAssistantTime(long time) {
        Editor editor = getInstance().prefs.edit();
        editor.putLong(KEY_ASSISTANT_TIME, time);
        editor.commit();
    }

    public static boolean isLatestVersion() {
        return getInstance().prefs.getBoolean(KEY_IS_LATEST_VERSION, true);
    }

    public static void setLatestVersion(boolean isLatestVersion) {
        Editor editor = getInstance().prefs.edit();
        editor.putBoolean(KEY_IS_LATEST_VERSION, isLatestVersion);
        editor.commit();
    }

    public static String getWasKicked() {
        return getInstance().prefs.getString(KEY_WAS_KICKED, null);
    }

    public static void setWasKicked(String extra) {
        Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_WAS_KICKED, extra);
        editor.commit();
    }

    public static void setUserPhoto(String userPhoto) {
        Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_USER_PHOTO, userPhoto);
        editor.commit();
        MLog.log(TAG_PREF, "set user photo: " + userPhoto);
    }

    public static String getUserPhoto() {
        String userPhoto = getInstance().prefs.getString(KEY_USER_PHOTO, null);
        MLog.log(TAG_PREF, "get user photo: " + userPhoto);
        return userPhoto;
    }

    public static void setUserName(String userName) {
        Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_USER_NAME, userName);
        editor.commit();
    }

    public static void setDeviceId(String deviceId) {
        Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_DEVICE_ID, deviceId);
        editor.commit();
    }

    public static String getUserNickname() {
        // Looks up the current user's row in the IM database on every call and returns null when
        // no row exists.
        IMUser user = DatabaseHelper.getHelper().getUserDao().getUserById(getUserId());
        return user != null ? user.getNickname() : null;
    }

    public static boolean isFirstSyncSina() {
        return getInstance().prefs.getBoolean(KEY_FIRST_SYNC_SINA, true);
    }

    public static void setFirstSyncSina(boolean isFirstSyncSina) {
        Editor editor = getInstance().prefs.edit();
        editor.putBoolean(KEY_FIRST_SYNC_SINA, isFirstSyncSina);
        editor.commit();
    }

    public static void setLocation(boolean location) {
        Editor editor = getInstance().prefs.edit();
        editor.putBoolean(KEY_LOCATION, location);
        editor.commit();
    }

    public static boolean isLocationEnabled() {
        // Location stays enabled until setLocation(false) is stored.
        return getInstance().prefs.getBoolean(KEY_LOCATION, true);
    }

    public static void setMobileStatus(int mobileStatus) {
        Editor editor = getInstance().prefs.edit();
        editor.putInt(KEY_MOBILE_STATUS, mobileStatus);
        editor.commit();
    }

    public static int getMobileStatus() {
        return getInstance().prefs.getInt(KEY_MOBILE_STATUS, 0);
    }

    public static void setGroupStudy(boolean isGroupStudy) {
        Editor editor = getInstance().prefs.edit();
        editor.putBoolean(KEY_GROUP_STUDY, isGroupStudy);
        editor.commit();
    }

    public static boolean isGroupStudy() {
        return getInstance().prefs.getBoolean(KEY_GROUP_STUDY, false);
    }

    public static void setGroupCount(int count) {
        Editor editor = getInstance().prefs.edit();
        editor.putInt(KEY_GROUP_COUNT, count);
        editor.commit();
    }

    public static int getGroupCount() {
        return getInstance().prefs.getInt(KEY_GROUP_COUNT, 0);
    }

    public static void saveFeedTags(ArrayList<Tag> tags) {
        // Null or empty input leaves the stored tags untouched, so this method cannot clear the
        // list.
        if (tags == null || tags.size() == 0) {
            return;
        }

        // 新取的标签与保存的不同，将新标签保存
        // Returns an empty list, never null, when nothing is saved yet, so saveSize is 0 on the
        // first save.
        ArrayList<Tag> saveTags = getFeedTags();
        int newSize = tags.size();
        int saveSize = saveTags.size();

        // Same count: tags are compared pairwise with Tag.equals, and the whole list is rewritten
        // at the first mismatch; if all match, nothing is written and no observer is notified.
        if (newSize == saveSize) {
            for (int i = 0; i < newSize; i++) {
                if (!saveTags.get(i).equals(tags.get(i))) {
                    writeFeedTags(tags);
                    break;
                }
            }

        } else {
            // Different count: the old indexed entries are removed first, so a shorter list leaves
            // no stale entries; with 3 saved and 2 new tags, entries 0 to 2 are removed, then 0
            // and 1 are written with size 2.
            SharedPreferences.Editor editor = getInstance().prefs.edit();
            for (int i = 0; i < saveSize; i++) {
                editor.remove(KEY_FEED_TAG_ID + i);
                editor.remove(KEY_FEED_TAG_TEXT + i);
            }
            editor.commit();
            writeFeedTags(tags);
        }

    }

    private static void writeFeedTags(ArrayList<Tag> tags) {

        // The size and all entries go into one Editor and one commit, and only then are observers
        // of the feed tags URI told.
        SharedPreferences.Editor editor = getInstance().prefs.edit();

        int size = tags.size();
        editor.putInt(KEY_FEED_TAGS_SIZE, size);
        for (int i = 0; i < size; i++) {
            editor.remove(KEY_FEED_TAG_ID + i);
            editor.remove(KEY_FEED_TAG_TEXT + i);
            editor.putLong(KEY_FEED_TAG_ID + i, tags.get(i).id);
            editor.putString(KEY_FEED_TAG_TEXT + i, tags.get(i).text);
        }
        editor.commit();
        DataResolver.getInstance().notifyObservers(BlogUri.feedTagsUri(), null);
    }

    public static ArrayList<Tag> getFeedTags() {
        ArrayList<Tag> result = new ArrayList<Tag>();

        // The size defaults to -1 when nothing was saved, so the loop does not run and an empty
        // list is returned rather than null.
        int size = getInstance().prefs.getInt(KEY_FEED_TAGS_SIZE, -1);
        for (int i = 0; i < size; i++) {
            Tag tag = new Tag();
            // A missing entry yields id -1 and the placeholder text "未知".
            tag.id = getInstance().prefs.getLong(KEY_FEED_TAG_ID + i, -1);
            tag.text = getInstance().prefs.getString(KEY_FEED_TAG_TEXT + i, "未知");
            result.add(tag);
        }
        return result;

    }

    public static void setIgnoreAppVersion(String version) {
        Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_IGNORE_APP_VERSION, version);
        editor.commit();
    }

    public static String getIgnoreAppVersion() {
        return getInstance().prefs.getString(KEY_IGNORE_APP_VERSION, null);
    }

    public static KBBanner getAppBanner() {
        KBBanner banner = null;
        // The banner is stored as a Gson JSON string; when no string is stored, null is returned
        // without parsing.
        String bannerJson = getInstance().prefs.getString(KEY_APP_BANNER, null);

        if (bannerJson != null) {
            banner = GsonHelper.getGson().fromJson(bannerJson, KBBanner.class);
        }
        return banner;
    }

    public static void setAppBanner(KBBanner banner) {
        // A null banner writes a null string, after which getAppBanner returns null.
        String bannerJson = null;
        if (banner != null) {
            bannerJson = GsonHelper.getGson().toJson(banner);
        }
        Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_APP_BANNER, bannerJson);
        editor.commit();
    }

    /**
     * Gives raw access to any key in this file, including the per-user ones built from the user
     * id.
     */
    public boolean hasKey(String key) {
        return prefs.contains(key);
    }

    /**
     * Returns a fresh Editor on the same file; the caller must commit or apply it, or its changes
     * are not saved.
     */
    public Editor getEditor() {
        return prefs.edit();
    }

    public static boolean isWechatLogin() {
        return getInstance().prefs.getBoolean(KEY_WECHAT_LOGIN, false);
    }

    public static void setWechatLogin(boolean isWechatLogin) {
        Editor editor = getInstance().prefs.edit();
        editor.putBoolean(KEY_WECHAT_LOGIN, isWechatLogin);
        editor.commit();
    }

    public static void setWechatOpenid(String openid) {
        Editor editor = getInstance().prefs.edit();
        // The WeChat values use literal keys rather than the constants above, and their getters
        // default to null.
        editor.putString("wechat_openid", openid);
        editor.commit();
    }

    public static String getWechatOpenid() {
        return getInstance().prefs.getString("wechat_openid", null);
    }

    public static void setWechatToken(String wechatToken) {
        Editor editor = getInstance().prefs.edit();
        editor.putString("wechat_token", wechatToken);
        editor.commit();
    }

    public static String getWechatToken() {
        return getInstance().prefs.getString("wechat_token", null);
    }

    public static void setWechatCode(String wechatCode) {
        Editor editor = getInstance().prefs.edit();
        editor.putString("wechat_code", wechatCode);
        editor.commit();
    }

    public static String getWechatCode() {
        return getInstance().prefs.getString("wechat_code", null);
    }

    public static void setVideoCourseId(int id) {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.putInt(KEY_VIDEO_COURSE_ID, id);
        editor.commit();
    }

    public static int getVideoCourseId() {
        return getInstance().prefs.getInt(KEY_VIDEO_COURSE_ID, 0);
    }

    public static void setVideoCourseName(String courseName) {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.putString(KEY_VIDEO_COURSE_NAME, courseName);
        editor.commit();
    }

    public static String getVideoCourseName() {
        // Defaults to the season_text string resource when no course name has been stored.
        return getInstance().prefs.getString(KEY_VIDEO_COURSE_NAME, KBApplication.appContext.getString(R.string.season_text));
    }

    public static boolean isDownLib() {
        // The key is the bare user id, e.g. "42", with no prefix; setDownLib writes the same key.
        return getInstance().prefs.getBoolean(String.valueOf(getUserId()), false);
    }

    public static void setDownLib(boolean isDownLib) {
        SharedPreferences.Editor editor = getInstance().prefs.edit();
        editor.putBoolean(String.valueOf(getUserId()), isDownLib);
        editor.commit();
    }
}
