/*
 * Adapts the generated attachment row so that each message kind can reuse a fixed set of generic
 * columns through alias accessors. For example, desc can hold a location, a news description, a
 * picture source URL, an emotion name or a join reason, and hashcode can hold a news URL or a
 * header. Each constructor calls initValue, which turns null numeric columns into zeros so that
 * the unboxing getters used here cannot throw. Multi-news items are stored as protobuf bytes in
 * the news column. They are decoded lazily into mNewsItems, and setNewsItems re-encodes them and
 * clears that cache.
 */
package com.dratera.improtocol.data;

import com.google.protobuf.InvalidProtocolBufferException;
import com.improtocol.dao.GenAttachment;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews;
import com.dratera.improtocol.proto.ZHMessageForwardNewsProto.ZHMessageForwardNews.Builder;
import com.dratera.improtocol.proto.ZHMessageMultiNewsProto.ZHMessageMultiNews;
import com.dratera.improtocol.proto.ZHMessageMultiNewsProto.ZHMessageMultiNewsItem;
import com.dratera.improtocol.proto.ZHMessageNewsProto.ZHMessageNews;
import com.dratera.improtocol.proto.ZHUserVCardLiteProto.ZHUserVCardLite;
import com.dratera.improtocol.proto.store.ZHMsgMultiNewsStoreProto.ZHMsgMultiNewsStore;
import com.dratera.lib.load.ZHLoadManager;
import com.dratera.lib.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class IMAttachment extends GenAttachment implements Serializable {
    private static final long serialVersionUID = 1L;

    // fields
    public static final String TABLE_NAME = "attachment";
    /**
     * Column-name constants; the misspelled LOGINTUDE value matches the generated
     * getLogintude/setLogintude accessors used below.
     */
    public static final String LATITUDE = "latitude";
    public static final String LOGINTUDE = "logintude";
    public static final String BLOCK = "block";
    public static final String LOCAL_FILE_NAME = "localFileName";
    public static final String DESCRIPTION = "desc";
    public static final String TIME = "time";
    public static final String SIZE = "size";
    public static final String THUMBNAIL = "thumbnail";

    public static final String HASH_CODE = "hashcode";
    public static final String REMOTE_URL = "remote_url";
    public static final String FROM = "from";
    public static final String FROM_ID = "fromId";
    public static final String NEWS = "news";
    public static final String INVITER_ID = "inviterId";
    public static final String UPLOAD_TOKEN = "upload_token";

    public static final String SERIALIZABLE = "serialize_obj";

    /**
     * Decoded cache of the news column. Null means the items have not been decoded yet, the column
     * is null, or parsing failed.
     */
    private List<ZHMessageMultiNewsItem> mNewsItems = null;

    public IMAttachment() {
        super();
        initValue();
    }

    /**
     * Location messages keep their location text in desc through setLocation.
     */
    public IMAttachment(long msgId, double latitude, double logintude, String location) {
        super();
        initValue();
        setMsg_id(msgId);
        setLatitude(latitude);
        setLogintude(logintude);
        setLocation(location);
    }

    /**
     * Forward-news mapping: desc goes to desc, the picture URL to remote_url, the news URL to
     * hashcode, classId to block, and the publisher's nickname and uid to from and fromId, which
     * hasPublisher and getNews(String) later read back.
     */
    public IMAttachment(long msgId, ZHMessageForwardNews news) {
        super();
        initValue();
        setMsg_id(msgId);
        setNewsDesc(news.getDesc());
        setNewsPicUrl(news.getPicurl());
        setNewsUrl(news.getNewsUrl());
        setClassId(news.getClassId());
        ZHUserVCardLite publisher = news.getPublisher();
        if (publisher != null) {
            setNewsFrom(publisher.getNickname());
            setNewsFromId(publisher.getUid());
        }
    }

    /**
     * Multi-news stores no description; its items are serialized into the news column by
     * setNewsItems.
     */
    public IMAttachment(long msgId, ZHMessageMultiNews multiNews) {
        super();
        initValue();
        setMsg_id(msgId);
        setNewsPicUrl(multiNews.getPicurl());
        setNewsUrl(multiNews.getNewsUrl());
        setClassId(multiNews.getClassId());
        List<ZHMessageMultiNewsItem> items = multiNews.getItemsList();
        if (items != null) {
            setNewsItems(items);
        }
    }

    /**
     * The news date goes into the time column, and the recommender goes into from only when the
     * proto has one.
     */
    public IMAttachment(long msgId, ZHMessageNews news) {
        super();
        initValue();
        setMsg_id(msgId);
        setNewsDesc(news.getDesc());
        setNewsPicUrl(news.getPicurl());
        setNewsUrl(news.getNewsUrl());
        setClassId(news.getClassId());
        setTime(news.getDate());
        if (news.hasRecommender()) {
            setRecommenderName(news.getRecommender());
        }
    }

    /**
     * Header and footer reuse the hashcode and remote_url columns, the same ones used for the news
     * URL and picture URL.
     */
    public IMAttachment(long msgId, String header, String footer) {
        super();
        initValue();
        setMsg_id(msgId);
        setHeader(header);
        setFooter(footer);
    }

    public IMAttachment(long msgId, String localFileName, String remoteUrl, String hashcode, byte[] thumbnail) {
        super();
        initValue();
        update(msgId, localFileName, remoteUrl, hashcode, thumbnail);
    }

    /**
     * Wraps an existing generated row by passing its column values to the generated constructor,
     * then fills any nulls with zeros.
     */
    public IMAttachment(GenAttachment attachment) {
        super(attachment.getId(), attachment.getMsg_id(), attachment.getLatitude(), attachment.getLogintude(),
                attachment.getBlock(), attachment.getHashcode(), attachment.getLocalFileName(), attachment.getDesc(),
                attachment.getRemote_url(), attachment.getSize(), attachment.getThumbnail(), attachment.getTime(),
                attachment.getFrom(), attachment.getFromId(), attachment.getInviterId(), attachment.getNews(),
                attachment.getUpload_token(), attachment.getDownload_token());
        initValue();
    }

    /**
     * Only boxed numeric columns are defaulted; strings, thumbnail and news stay null. Without
     * this, calls such as getClassId (int from getBlock) or getDownload_token() <= 0 would throw
     * NullPointerException on a fresh or partially loaded row.
     */
    private void initValue() {
        if (super.getMsg_id() == null) {
            super.setMsg_id(0L);
        }
        if (super.getLatitude() == null) {
            super.setLatitude(0.0);
        }
        if (super.getLogintude() == null) {
            super.setLogintude(0.0);
        }
        if (super.getBlock() == null) {
            super.setBlock(0);
        }
        if (super.getSize() == null) {
            super.setSize(0);
        }
        if (super.getTime() == null) {
            super.setTime(0L);
        }
        if (super.getFromId() == null) {
            super.setFromId(0L);
        }
        if (super.getInviterId() == null) {
            super.setInviterId(0L);
        }
        if (super.getUpload_token() == null) {
            super.setUpload_token(0L);
        }
        if (super.getDownload_token() == null) {
            super.setDownload_token(0L);
        }
    }

    /**
     * Rebuilds a forward-news proto from the aliased columns. The title is not stored here, so the
     * caller supplies it; IMMessage passes its message body. The publisher is attached only when
     * from is non-empty.
     */
    public ZHMessageForwardNews getNews(String title) {
        Builder newsBuilder = ZHMessageForwardNews.newBuilder().setTitle(title).setPicurl(getNewsPicUrl())
                .setNewsUrl(getNewsUrl()).setDesc(getNewsDesc()).setClassId(getClassId());
        if (hasPublisher()) {
            newsBuilder.setPublisher(ZHUserVCardLite.newBuilder().setUid(getFromId())
                    .setNickname(getFrom()).build());
        }
        return newsBuilder.build();
    }

    /**
     * Sets only the file-related columns; columns such as size, time and tokens keep their current
     * values.
     */
    public void update(long msgId, String localFileName, String remoteUrl, String hashcode, byte[] thumbnail) {
        setMsg_id(msgId);
        setLocalFileName(localFileName);
        setHashcode(hashcode);
        setThumbnail(thumbnail);
        setRemote_url(remoteUrl);
    }

    /**
     * Copies the transfer, location and desc columns from another attachment. The id, block, from,
     * fromId, inviterId and news columns are left unchanged, so the cached news items stay valid.
     */
    public void update(IMAttachment attachment) {
        setMsg_id(attachment.getMsg_id());
        setLocalFileName(attachment.getLocalFileName());
        setHashcode(attachment.getHashcode());
        setThumbnail(attachment.getThumbnail());
        setRemote_url(attachment.getRemote_url());
        setUpload_token(attachment.getUpload_token());
        setDownload_token(attachment.getDownload_token());
        setTime(attachment.getTime());
        setSize(attachment.getSize());
        setLatitude(attachment.getLatitude());
        setLogintude(attachment.getLogintude());
        setDesc(attachment.getDesc());
    }

    /**
     * The desc column is shared by the location title, news description, picture source URL,
     * location, emotion name and join reason, so setting any of them overwrites the others.
     */
    public String getLocationTitle() {
        return getDesc();
    }

    public void setLocationTitle(String title) {
        setDesc(title);
    }

    public String getNewsDesc() {
        return getDesc();
    }

    public void setNewsDesc(String desc) {
        setDesc(desc);
    }

    /**
     * Returns "" instead of null because generated protobuf setters reject null, and
     * getNews(String) passes this value to setPicurl.
     */
    public String getNewsPicUrl() {
        return getRemote_url() == null ? "" : getRemote_url();
    }

    public void setNewsPicUrl(String picUrl) {
        setRemote_url(picUrl);
    }

    /**
     * The news URL lives in the hashcode column, which setHeader also writes.
     */
    public String getNewsUrl() {
        return getHashcode();
    }

    public void setNewsUrl(String newsUrl) {
        setHashcode(newsUrl);
    }

    public String getPicSrcUrl() {
        return getDesc();
    }

    public void setPicSrcUrl(String picSrcUrl) {
        setDesc(picSrcUrl);
    }

    /**
     * The large-picture token shares the time column with the news date written by the
     * ZHMessageNews constructor.
     */
    public long getLargePicToken() {
        return getTime();
    }

    public void setLargePicToken(long token) {
        setTime(token);
    }

    public String getLocation() {
        return getDesc();
    }

    public void setLocation(String location) {
        setDesc(location);
    }

    /**
     * True when from is non-empty. Recommender names and emotion package names are also stored in
     * from, so they count as a publisher here too.
     */
    public boolean hasPublisher() {
        return !StringUtil.isNullOrEmpty(getFrom());
    }

    /**
     * classId is stored in the block column and unboxed from it, which relies on initValue having
     * set block to 0 when it was null.
     */
    public int getClassId() {
        return getBlock();
    }

    public void setClassId(int classId) {
        setBlock(classId);
    }

    public void setNewsFrom(String from) {
        setFrom(from);
    }

    public void setNewsFromId(long fromId) {
        setFromId(fromId);
    }

    // 图文消息所有内容
    public int getNewsItemsCount() {
        // Returns 0 when the news column is null or cannot be parsed, because getNewsItems then
        // yields null.
        List<ZHMessageMultiNewsItem> newsItems = getNewsItems();
        if (newsItems != null) {
            return newsItems.size();
        } else {
            return 0;
        }
    }

    /**
     * Parses the news bytes on first use and caches the item list. If parsing fails the cache
     * stays null, so the next call tries to parse again.
     */
    public List<ZHMessageMultiNewsItem> getNewsItems() {
        if (mNewsItems == null) {
            if (getNews() != null) {
                try {
                    ZHMsgMultiNewsStore store = ZHMsgMultiNewsStore.parseFrom(getNews());
                    mNewsItems = store.getItemsList();
                } catch (InvalidProtocolBufferException e) {
                }
            }
        }
        return mNewsItems;
    }

    /**
     * Returns null when there are no items. Otherwise it goes through List.get, so an index
     * outside 0 to count-1 throws IndexOutOfBoundsException.
     */
    public ZHMessageMultiNewsItem getNewsItem(int i) {
        List<ZHMessageMultiNewsItem> newsItems = getNewsItems();
        if (newsItems != null) {
            return newsItems.get(i);
        } else {
            return null;
        }
    }

    /**
     * Wraps the items in a ZHMsgMultiNewsStore, which is the same format getNewsItems parses.
     * Clearing the cache afterwards makes the next read decode the new bytes instead of returning
     * stale items.
     */
    public void setNewsItems(List<ZHMessageMultiNewsItem> newsItems) {
        if (newsItems != null) {
            setNews(ZHMsgMultiNewsStore.newBuilder().addAllItems(newsItems).build().toByteArray());
        } else {
            setNews(null);
        }
        invalidateNewsItems();
    }

    private void invalidateNewsItems() {
        mNewsItems = null;
    }

    /**
     * Requires a local file name. With no download token (0 or less) the file counts as
     * downloaded; otherwise the download manager's status for that token must be 0 or greater. For
     * example, a name with token 0 gives true, and a null name gives false whatever the token.
     */
    public boolean isDownloaded() {
        if (!StringUtil.isNullOrEmpty(getLocalFileName())) {
            if (getDownload_token() <= 0) {
                return true;
            } else {
                if (ZHLoadManager.getInstance().getDownloadManager().getDownloadStatus(getDownload_token()) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // 个人信息推荐消息
    public String getRecommenderName() {
        return getFrom();
    }

    public void setRecommenderName(String from) {
        setFrom(from);
    }

    // 多人认证信息
    public void setGroupAuthGid(long fromId) {
        setFromId(fromId);
    }

    public long getGroupAuthGid() {
        return getFromId();
    }

    /**
     * The inviter id has its own inviterId column.
     */
    public void setGroupAuthInviterId(long inviterId) {
        setInviterId(inviterId);
    }

    public long getGroupAuthInviterId() {
        return getInviterId();
    }

    // 表情name
    public void setEmotionName(String emotionName) {
        setDesc(emotionName);
    }

    public String getEmotionName() {
        return getDesc();
    }

    // 表情pkg name
    public void setEmotionPkgName(String pkg) {
        setFrom(pkg);
    }

    public String getEmotionPkgName() {
        return getFrom();
    }

    //加群原因
    public String getJoinGroupReason() {
        return getDesc();
    }

    public void setJoinGroupReason(String reason) {
        setDesc(reason);
    }

    /**
     * The footer and header reuse remote_url and hashcode, so on a news attachment they would be
     * read back as the picture URL and the news URL.
     */
    public void setFooter(String footer) {
        setRemote_url(footer);
    }

    public String getFooter() {
        return getRemote_url();
    }

    public void setHeader(String header) {
        setHashcode(header);
    }

    public String getHeader() {
        return getHashcode();
    }
}
