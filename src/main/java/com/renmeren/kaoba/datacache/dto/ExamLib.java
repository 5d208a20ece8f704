/*
 * Describes one question bank both as server JSON and as a row of the exam_lib table keyed by
 * lib_id, with Region and DownInfo nested as serialized columns. Fields with SerializedName come
 * from the server, while localDir, loadToken, downInfo and the practice statistics have columns
 * but no SerializedName. The live download state is not stored: loadToken is saved, and
 * refreshLoadInfo fetches the matching HttpDownloadInfo from ZHLoadManager. copyLocalFieldFrom
 * moves that local state between instances. hasNewVersion and the size helpers derive display
 * values from the stored version strings and sizes.
 */
package com.renmeren.kaoba.datacache.dto;

import com.google.gson.annotations.SerializedName;
import com.renmeren.kaoba.app.Configuration;
import com.renmeren.kaoba.datacache.ExamLibDao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dratera.lib.data.OrmDto;
import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.task.GsonExclude;
import com.dratera.lib.util.StringUtil;

@DatabaseTable(daoClass = ExamLibDao.class, tableName = ExamLib.TB_NAME)
public class ExamLib extends OrmDto {
    private static final long serialVersionUID = 1L;

    public static final String TB_NAME = "exam_lib";

    public static final String LIB_ID = "lib_id";
    public static final String SEC_CATEGORY_ID = "sec_category_id";
    public static final String NAME = "name";
    public static final String YEAR = "year";
    public static final String REGION = "region";
    public static final String EXAM_TYPE = "exam_type";
    public static final String PUBLISH_TIME = "publish_time";
    public static final String VERSION = "version";
    public static final String SIZE = "size";
    public static final String COUNT_OF_SUBJECT = "count_of_subject";
    public static final String DURATION = "duration";
    public static final String PASS_MARKS = "pass_marks";
    public static final String FULL_MARKS = "full_marks";
    public static final String DESC = "desc";
    public static final String URL = "url";
    public static final String NEW_VERSION = "new_version";
    public static final String NEW_SIZE = "new_size";
    public static final String OFFLINE_SIZE = "offline_size";
    public static final String LOAD_TOKEN = "load_token";
    public static final String SEC_CATEGORY_NAME = "sec_category_NAME";
    public static final String LOCAL_DIR = "local_directory";
    public static final String EXAM_TIMES = "exam_times";
    public static final String EXAM_MAX_SCORE = "exam_max_score";
    public static final String EXAM_MIN_SCORE = "exam_min_score";
    public static final String EXAM_TOTAL_SCORE = "exam_total_score";
    public static final String EXAM_CUR_PROGRESS = "exam_cur_progress";
    public static final String IS_CURRENT = "is_current";
    public static final String DOWNINFO = "downinfo";

    public static final String DOWNLOAD_URL = "download_url";
    public static final String CRYPT = "crypt";
    public static final String ALL_SUBJECT_NUM = "all_subject_num";
    public static final String SCORE_TYPE = "score_type";
    public static final String DOWNLOADED_USERCOUNT = "downloaded_num";
    public static final String DOWNLOADED_DETAIL_COUNT = "downloaded_usercount";
    public static final String DOWNLOADED_USERS = "downloaded_users";

    public static final String IS_PAY = "ispay";
    public static final String PAY_FEE = "pay_fee";
    public static final String NEED_PAY = "need_pay";

    /**
     * Built once at class load from the configured base URL plus a fixed download path.
     */
    public static final String HTTP_PREFIX = Configuration
            .getBaseUrl()+"static/download/qbank/";

    /**
     * Live download state; it has no column, so after a row is loaded it is rebuilt by
     * refreshLoadInfo from loadToken.
     */
    @GsonExclude
    public HttpDownloadInfo loadInfo;

    /**
     * 实际的固定datastore目录，包含完整路径地址
     */
    @DatabaseField(columnName = LOCAL_DIR)
    @GsonExclude
    public String localDir;

    @SerializedName(CRYPT)
    @DatabaseField(columnName = CRYPT)
    public String crypt;

    @SerializedName(DOWNLOAD_URL)
    @DatabaseField(columnName = DOWNLOAD_URL)
    public String download_url = "http://203.0.113.10/static/download/qbank/";

    @SerializedName(COUNT_OF_SUBJECT)
    @DatabaseField(columnName = COUNT_OF_SUBJECT)
    public int count_of_subject;

    @SerializedName(ALL_SUBJECT_NUM)
    @DatabaseField(columnName = ALL_SUBJECT_NUM)
    public int all_subject_num;

    /**
     * Filled from the JSON key downloaded_num; the key downloaded_usercount feeds
     * downloaded_detail_count below. Neither field has a column.
     */
    @SerializedName(DOWNLOADED_USERCOUNT)
    public int downloaded_usercount;

    @SerializedName(DOWNLOADED_DETAIL_COUNT)
    public int downloaded_detail_count;

    /**
     * These payment fields and public_info have no column, so a row read back from the table
     * leaves them at 0 or null.
     */
    @SerializedName(IS_PAY)
    public int ispay;

    @SerializedName(PAY_FEE)
    public int pay_fee;

    @SerializedName(NEED_PAY)
    public int need_pay;

    @SerializedName("public_info")
    public KBUser public_info;

    /**
     * The whole array is stored serialized in one column rather than as related rows.
     */
    @SerializedName(DOWNLOADED_USERS)
    @DatabaseField(columnName = DOWNLOADED_USERS, dataType = DataType.SERIALIZABLE)
    public KBUser[] downloaded_users;

    @SerializedName(LIB_ID)
    @DatabaseField(columnName = LIB_ID, id = true)
    public long lib_id;

    @SerializedName(SEC_CATEGORY_ID)
    @DatabaseField(columnName = SEC_CATEGORY_ID)
    public int sec_category_id;

    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    public String name;

    @SerializedName(YEAR)
    @DatabaseField(columnName = YEAR)
    public String year;

    /**
     * Area of a library, stored as a single serialized column through the region field rather than
     * in a table of its own.
     */
    public static class Region extends OrmDto {
        private static final long serialVersionUID = 1L;

        @SerializedName("city_id")
        public int city_id;

        @SerializedName("city_title")
        public String city_title;

        @SerializedName("province_id")
        public int provinceId;

        @SerializedName("province_title")
        public String provinceTitle;

        /**
         * Joins province and city with a space; a missing title prints as null, so provinceTitle
         * "A" with no city gives "A null".
         */
        @Override
        public String toString() {
            return String.format("%s %s", provinceTitle, city_title);
        }
    }

    @SerializedName(REGION)
    @DatabaseField(columnName = REGION, dataType = DataType.SERIALIZABLE)
    public Region region;

    @SerializedName(EXAM_TYPE)
    @DatabaseField(columnName = EXAM_TYPE)
    public int examType;

    @SerializedName(PUBLISH_TIME)
    @DatabaseField(columnName = PUBLISH_TIME)
    public String publish_time;

    @SerializedName(VERSION)
    @DatabaseField(columnName = VERSION)
    public String version;

    /**
     * Package file details whose own fields map from JSON keys; the downInfo field holding it is
     * stored as one serialized column.
     */
    public static class DownInfo extends OrmDto {
        private static final long serialVersionUID = 1L;

        public static final int LOAD_OFFLINE = 0;
        public static final int LOAD_ONLINE = 1;

        @SerializedName("filesize")
        public long size;

        @SerializedName("zipmd5")
        public String zipMd5;

        @SerializedName("downurl")
        public String downUrl;
    }

    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = DOWNINFO)
    @GsonExclude
    public DownInfo downInfo;

    @SerializedName(SIZE)
    @DatabaseField(columnName = SIZE)
    public int size;

    @SerializedName(DURATION)
    @DatabaseField(columnName = DURATION)
    public int duration;

    @SerializedName(FULL_MARKS)
    @DatabaseField(columnName = FULL_MARKS)
    public int full_marks;

    @SerializedName(PASS_MARKS)
    @DatabaseField(columnName = PASS_MARKS)
    public int pass_marks;

    @SerializedName(DESC)
    @DatabaseField(columnName = DESC)
    public String desc;

    @SerializedName(URL)
    @DatabaseField(columnName = URL)
    public String url;

    /**
     * 原始包的大小
     */
    @SerializedName(OFFLINE_SIZE)
    @DatabaseField(columnName = OFFLINE_SIZE)
    public long offlineSize;

    /**
     * 有新版本时，新版本的大小
     */
    @SerializedName(NEW_SIZE)
    @DatabaseField(columnName = NEW_SIZE)
    public int newSize;

    /**
     * 服务端有更新时的新版本号
     */
    @SerializedName(NEW_VERSION)
    @DatabaseField(columnName = NEW_VERSION)
    public String newVersion;

    /**
     * Token under which the download manager tracks this library's download; refreshLoadInfo
     * treats 0 or below as no download.
     */
    @GsonExclude
    @DatabaseField(columnName = LOAD_TOKEN)
    public long loadToken;

    @GsonExclude
    @DatabaseField(columnName = SEC_CATEGORY_NAME)
    public String sec_category_name;

    /**
     * These statistics and curProgress carry no SerializedName; their values come from the table
     * columns.
     */
    @GsonExclude
    @DatabaseField(columnName = EXAM_TIMES)
    public int examTimes;

    @GsonExclude
    @DatabaseField(columnName = EXAM_MAX_SCORE)
    public float examMaxScore;

    @GsonExclude
    @DatabaseField(columnName = EXAM_MIN_SCORE)
    public float examMinScore;

    @GsonExclude
    @DatabaseField(columnName = EXAM_TOTAL_SCORE)
    public float totalScore;

    @DatabaseField(columnName = EXAM_CUR_PROGRESS) @GsonExclude
    public int curProgress;

    /**
     * Stored in the table; with no SerializedName, Gson would match it only by the field name
     * isCurrent.
     */
    @DatabaseField(columnName = IS_CURRENT)
    public int isCurrent;

    /**
     * Carries the four fields describing local download state over from lib, leaving every
     * server-described field of this object as it is; lib must not be null. loadInfo is shared by
     * reference, not copied.
     */
    public void copyLocalFieldFrom(ExamLib lib) {
        downInfo = lib.downInfo;
        loadToken = lib.loadToken;
        localDir = lib.localDir;
        loadInfo = lib.loadInfo;
    }

    /**
     * Looks the current HttpDownloadInfo up again by loadToken; when the token is 0 or negative,
     * loadInfo keeps whatever it held before.
     */
    public void refreshLoadInfo() {
        if (loadToken > 0) {
            loadInfo = (HttpDownloadInfo) ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(loadToken);
        }
    }

    /**
     * Lists only server-described fields; local state such as localDir or loadToken is left out.
     */
    @Override
    public String toString() {
        return "Elib [lib_id=" + lib_id + ", sec_category_id="
                + sec_category_id + ", name=" + name + ", year=" + year
                + ", publish_time=" + publish_time + ", version=" + version
                + ", size=" + size + ", count_of_subject=" + count_of_subject
                + ", duration=" + duration + ", full_marks=" + full_marks
                + ", pass_marks=" + pass_marks + ", desc=" + desc
                + ", download_url=" + download_url + ", url=" + url + "]";
    }

    /**
     * True only when both versions are non-empty and differ as strings, with no ordering: version
     * "2.0" with newVersion "1.9" also counts as new, while an empty newVersion always gives
     * false.
     */
    public boolean hasNewVersion() {
        return !StringUtil.isNullOrEmpty(newVersion) && !StringUtil.isNullOrEmpty(version)
                && !newVersion.equals(version);
    }

    /**
     * Converts the stored count to units of 1024 × 1024, so offlineSize 5242880 gives 5.0; float
     * division keeps fractions.
     */
    public float offlineSize() {
        return offlineSize / 1024f / 1024f;
    }

    /**
     * Same conversion as offlineSize(), applied to the int newSize; 1572864 gives 1.5.
     */
    public float newSize() {
        return newSize / 1024f / 1024f;
    }

    /**
     * Same conversion for the int size field; the field and this method share a name, and Java
     * tells them apart by the call parentheses.
     */
    public float size() {
        return size / 1024f / 1024f;
    }
}
