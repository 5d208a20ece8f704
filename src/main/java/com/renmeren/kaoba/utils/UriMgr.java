/*
 * A singleton that turns link strings into app navigation. The constructor registers one path per
 * type name under the app authority, plus one web path, in a UriMatcher. openUri matches
 * app-prefixed strings to a type and starts the matching screen with ids read from query
 * parameters, asks for confirmation before calling tel links, and opens any other string in the
 * in-app web view. buildUri produces app links in the host and path form that the matcher accepts.
 */
package com.renmeren.kaoba.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriMatcher;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseArray;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CourseListActivity;
import com.renmeren.kaoba.activities.activity.ActivityDetailActivity;
import com.renmeren.kaoba.activities.activity.ShowActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.activities.webview.WebViewActivity;
import com.renmeren.kaoba.afrag.FragLibDetail;
import com.renmeren.kaoba.afrag.FragLibList;
import com.renmeren.kaoba.afrag.FragLibList$PublicAgencyByIdLibListener;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.message.chat.util.IMUIUtils;
import com.renmeren.kaoba.message.chat.util.ZHGlobalString;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.lib.util.StringUtil;

import java.util.Locale;
import java.util.UUID;

/**
 * The integer constants double as UriMatcher codes; valid codes lie strictly between 0 and
 * typeEnd.
 */
public class UriMgr {
	// 专辑 1
	public static final int albumType = 1;
	// 专题 2
	public static final int specialSubjectType = 2;
	// 话题 3
	public static final int topicType = 3;
	// 活动 4
	public static final int activityType = 4;
	// 新闻 5
	public static final int newsType = 5;
	// 资讯 6
	public static final int informationType = 6;
	// feed 7
	public static final int feedType = 7;
	// 群动态 8
	public static final int groupFeedType = 8;
	// 群 9
	public static final int groupType = 9;
	// 用户页 10
	public static final int userType = 10;
	// 聊天群组 11
	public static final int imgroupWebType = 11;
	// 聊天 12
	public static final int imgroupType = 12;
	// 群名片 13
	public static final int groupVcardType = 13;
	// 首页 14
	public static final int homeType = 14;
	// 题单 15
	public static final int bankVcardType = 15;
	// 机构题库 16
	public static final int qbankType = 16;
	// 机构视频17
	public static final int orgvideoType = 17;
	// 边界 18
	public static final int typeEnd = 18;

	public static final String appAuthority = "com.5kaoba";

	/**
	 * Only the imgroup path is registered under this host.
	 */
	private static final String webAuthority = "www.5kaoba.com";


	private final UriMatcher uriMatcher;

	/**
	 * Maps each type code to its path segment and feeds both matcher registration and buildUri;
	 * the imgroup web code has no entry here.
	 */
	private final SparseArray<String> typeNames = new SparseArray<String>();

	public boolean isKnownUri(Uri uri) {
		int type = uriMatcher.match(uri);
		// UriMatcher returns NO_MATCH (-1) for unknown links, and this range excludes that code
		// and typeEnd.
		if (type > 0 && type < typeEnd) {
			return true;
		}
		return false;
	}

	public int matchType(Uri uri) {
		return uriMatcher.match(uri);
	}

	public void openUri(Context context, String uristring) {
		openUri(context, uristring, null);
	}

	public void openUri(final Context context, String uristring, String keyword) {
		if (StringUtil.isNullOrEmpty(uristring)) {
			return;
		}

		// Only the prefix is checked. UriMatcher compares the authority and path and ignores the
		// scheme, so both prefixes reach the same cases, and an http link to the web host goes to
		// the web view branch instead.
		if (uristring.startsWith("renmeren") || uristring.startsWith("ikaoba")) {
			// 跳转到内部
			Uri uri = Uri.parse(uristring);
			Intent intent = null;
			switch (matchType(uri)) {
			case albumType:
				throw new RuntimeException("代码被注释了");
			case specialSubjectType:
				throw new RuntimeException("代码被注释了");
			case topicType:
				throw new RuntimeException("代码被注释了");
			case activityType:
			{
				// The whole URI text is searched, so public_uid anywhere in the link selects the
				// organisation screen; a type of 1 sets key_type 1, and any other or missing type
				// sets 0.
				if (uri.toString().contains("public_uid")) {
					Intent showIntent = new Intent();
					showIntent.setClass(context, ShowActivity.class);
					long orgId = getLongParam(uri, "public_uid", -1);

					long type = getLongParam(uri, "type", 0);
					if (type == 1) {
						showIntent.putExtra("key_type", 1);
					} else {
						showIntent.putExtra("key_type", 0);
					}
					showIntent.putExtra("key_activity", orgId);
					context.startActivity(showIntent);
				} else {
					// A missing or unparsable id becomes -1 before the int cast.
					int id = (int) getLongParam(uri, "id", -1);
					intent = new Intent(context, ActivityDetailActivity.class);
					intent.putExtra("key_activity_id", id);
					context.startActivity(intent);
				}
			}
				break;
			case newsType:
				throw new RuntimeException("代码被注释了");
			case informationType:
				throw new RuntimeException("代码被注释了");
			case feedType:
				throw new RuntimeException("代码被注释了");
			case groupFeedType:
				throw new RuntimeException("代码被注释了");
			case groupType:
				throw new RuntimeException("代码被注释了");
			case userType:
			{
				long userId = getLongParam(uri, "id", -1);
				IMUIUtils.openUserPage(context, userId);
			}
				break;
			case imgroupWebType:
			{
				String gid = uri.getQueryParameter("id");
				// A missing id or an unparsable pair leaves this case without any action.
				if (!StringUtil.isNullOrEmpty(gid)) {
					// Group lookup and chat open both use the second element of the parsed pair,
					// the group id.
					Pair<Long, Long> group = ZHGlobalString.parseGroupId(gid);
					if (group != null) {
						long userId = group.first;
						long groupId = group.second;
						IMGroup g = DatabaseHelper.getHelper().getGroupDao().getGroupById(groupId);
						// The local promotion message is inserted under a fresh random UUID before
						// the chat opens, so the tip is already in the conversation when it
						// appears.
						if (g != null && g.isGroupMember()) {
							// 先做一条promotion的消息，并跳转到群聊界面
							DatabaseHelper.getHelper().getMsgDao()
									.insertPromotionMessage(UUID.randomUUID().toString(), groupId,
											context.getString(R.string.chat_web_enter_group_tip), true);
							IMUIUtils.openGroupChat(context, groupId);
						} else {
							throw new RuntimeException("代码被注释了");
						}
					}

				}
			}
				break;
			case imgroupType:
				throw new RuntimeException("代码被注释了");
			case groupVcardType:
				throw new RuntimeException("代码被注释了");
			case homeType: {
				// 跳转到首页，下一步须打开tab，若没有tab则取1
				long tabId = getLongParam(uri, "id", 1);
				Intent homeIntent = new Intent(context, HomeTabActivity.class);
				// CLEAR_TOP closes activities above an existing HomeTabActivity in the task; the
				// full URI is passed along with the tab id.
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				homeIntent.putExtra(HomeTabActivity.URI_BROWSE, uri);
				homeIntent.putExtra(HomeTabActivity.TAB_ID, (int) tabId);
				context.startActivity(homeIntent);
			}
				break;
			case bankVcardType:
			{
				long bankId = getLongParam(uri, "id", -1);
				// When the bank is not cached locally, a stub that holds only lib_id is passed, so
				// the detail screen still opens; a missing id gives -1.
				ExamLib bank = ExamDbHelper.getInstance().getLibDao().getLib(Long.valueOf(bankId));
				if (bank == null) {
					bank = new ExamLib();
					bank.lib_id = bankId;
				}
				FragLibDetail.start(context, bank);
			}
				break;
			case qbankType:
			{
				long orgId = getLongParam(uri, "public_uid", -1);
				// The keyword comes from the caller and is null through the two-argument overload.
				FragLibList.start(context, keyword,
						new FragLibList$PublicAgencyByIdLibListener(orgId, 0, ""), "", 0);
			}
				break;
			case orgvideoType:
			{
				// 课程UI页面参数
				long orgId = getLongParam(uri, "public_uid", -1);

				Intent courseIntent = new Intent(context, CourseListActivity.class);
				courseIntent.putExtra("public_id", orgId);
				context.startActivity(courseIntent);
			}
				break;
			default:
				break;
			}
		} else if (uristring.startsWith("tel://")) {
			showCallConfirm(context, uristring.subSequence("tel://".length(), uristring.length())
					.toString());
		} else if (uristring.startsWith("tel:")) {
			showCallConfirm(context, uristring.subSequence("tel:".length(), uristring.length())
					.toString());
		} else {
			// 打开浏览器
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("extra.url", uristring);
			context.startActivity(intent);
		}
	}

	private long getLongParam(Uri uri, String key, long defaultValue) {
		long r = defaultValue;
		String param = uri.getQueryParameter(key);
		try {
			// A missing parameter throws NullPointerException on trim, and non-numeric text throws
			// NumberFormatException; both keep the default. E.g. " 42 " parses to 42.
			r = Long.parseLong(param.trim());
		} catch (Exception e) {
			// ignore exception
		}
		return r;
	}

	private static UriMgr instance;
	private static final Object instanceLock = new Object();

	/**
	 * The instance is created at most once under instanceLock, and later calls skip the lock.
	 */
	public static UriMgr getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				if (instance == null) {
					instance = new UriMgr();
				}
			}
		}
		return instance;
	}

	private UriMgr() {
		typeNames.put(albumType, "album");
		typeNames.put(specialSubjectType, "specialsubject");
		typeNames.put(topicType, "topic");
		typeNames.put(activityType, "activity");
		typeNames.put(newsType, "news");
		typeNames.put(informationType, "information");
		typeNames.put(feedType, "feed");
		typeNames.put(groupFeedType, "group_feed");
		typeNames.put(groupVcardType, "group_vcard");
		typeNames.put(groupType, "group");
		typeNames.put(userType, "user");
		typeNames.put(imgroupType, "imgroup");
		typeNames.put(bankVcardType, "bank_vcard");
		typeNames.put(homeType, "home");
		typeNames.put(qbankType, "qbank");
		typeNames.put(orgvideoType, "orgvideo");

		// Unmatched URIs return NO_MATCH; the web path is added first, then one app path for each
		// typeNames entry.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(webAuthority, "imgroup", imgroupWebType);
		int len = typeNames.size();
		for (int i = 0; i < len; i++) {
			int type = typeNames.keyAt(i);
			uriMatcher.addURI(appAuthority, typeNames.get(type), type);
		}
	}

	public String buildUri(long id, int type) {
		if (type <= 0 || type >= typeEnd) {
			return null;
		}
		String name = typeNames.get(type);
		return String.format(Locale.getDefault(), "ikaoba://%s/%s?id=%d", appAuthority, name, id);
	}



	public void showCallConfirm(final Context context, final String numString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("拨打电话：" + numString);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// ACTION_CALL places the call without a further dialer step, and Android requires
				// the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numString));
				context.startActivity(intent);
			}
		});
		builder.create().show();
	}

}
