/*
 * Declares the discovery operations: public accounts, activities and their sign-up, course lists,
 * study material, chapter videos, and group feeds with comments and praise. Every call is void and
 * reports its result or a Failure through the TaskCallback.
 */
package com.renmeren.kaoba.engine;

import com.renmeren.kaoba.dto.activity.KBActivity;
import com.renmeren.kaoba.dto.activity.KBActivityDetail;
import com.renmeren.kaoba.dto.activity.KBActivityTop;
import com.renmeren.kaoba.dto.group.GroupComment;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.dto.group.GroupGood;
import com.renmeren.kaoba.dto.pub.PublicData;
import com.renmeren.kaoba.dto.pub.PublicDetail;
import com.renmeren.kaoba.engine.dto.KBCourseListInfo;
import com.renmeren.kaoba.engine.dto.KBOtherVideoPlayInfo;
import com.renmeren.kaoba.engine.dto.KBStudyStuffInfo;
import com.renmeren.kaoba.engine.dto.KBVideoClassInfo;
import com.renmeren.kaoba.engine.dto.KBVideoPlayInfo;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBChapterVideoPageData;
import com.dratera.lib.list.KBCourseListPageData;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

public interface KBFindApi {
	
	public static final int START_OFFSET = 0;
	public static final int START_PAGE = 1;
	public static final int PAGE_SIZE = 10;
	
	/**
	 * page is an int page number and keyword is a String; results arrive as KBPageData keyed by
	 * String.
	 */
	public void getPublics(Object tag, int page,String keyword,TaskCallback<KBPageData<String, PublicData>, Failure, Object> callback);
	public void getPublicDetail(Object tag, long publicId,TaskCallback<PublicDetail,Failure,Object> callback);
	public void getActivities(Object tag,long qbankId, String filter,int page,TaskCallback<KBPageData<String,KBActivity>,Failure,Object> callback);
	public void getActivityTop(Object tag, long qbankId,int count,TaskCallback<KBActivityTop,Failure,Object> callback);
	/**
	 * Activity ids are int, while feed and comment ids are long.
	 */
	public void signActivity(Object tag,int id,TaskCallback<Object,Failure,Object> callback);
	/**
	 * Mirrors signActivity and takes the same int id.
	 */
	public void cancelActivitySign(Object tag,int id,TaskCallback<Object,Failure,Object> callback);
	public void getActivityDetail(Object tag,int id,TaskCallback<KBActivityDetail,Failure,Object> callback);
	/**
	 * page, type, sort and city are adjacent ints, so passing them in the wrong order still
	 * compiles.
	 */
	public void getCourseList(Object tag,long publicId,int page,int type,int sort,int city,String bankId,String name,TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> callback);
	/**
	 * Unlike the other paged calls here, this one also takes a count next to the String cursor
	 * maxId.
	 */
	public void getStudyStuff(Object tag, long qbankId,int count,String type,String maxId,TaskCallback<KBPageData<String, KBStudyStuffInfo>,Failure,Object> callback);
	public void unpraiseFeed(Object tag, long feedId,TaskCallback<Object,Failure,Object> callback);
	public void getChapterVideoInfo(Object tag,int id,TaskCallback<KBChapterVideoPageData<KBVideoPlayInfo,KBOtherVideoPlayInfo<KBVideoPlayInfo>>,Failure,Object> callback);
	/**
	 * Feeds are requested by bank id and filter only, with no page or cursor argument.
	 */
	public void getFeeds(Object tag, long qbankId, String filter,TaskCallback<KBPageData<String, GroupFeed>, Failure, Object> callback);
	public void getFeedDetail(Object tag, long feedId,TaskCallback<GroupFeed, Failure, Object> callback);
	/**
	 * replyId is passed alongside the feed id and content, and the implementation forwards it
	 * unchanged.
	 */
	public void postFeedComment(Object tag, long feedId,String content,long replyId, TaskCallback<Object, Failure, Object> callback);
	/**
	 * Both ids are long and commentId comes first, so a call with them swapped still compiles.
	 */
	public void deleteFeedComment(Object tag, long commentId,long feedId,TaskCallback<Object, Failure, Object> callback);
	public void getFeedComments(Object tag,long feedId, String filter,TaskCallback<KBPageData<String, GroupComment>, Failure, Object> callback);
	/**
	 * type is a String and is forwarded unchanged to the praise-list task.
	 */
	public void getFeedPraises(Object tag, long feedId,String type,TaskCallback<KBPageData<String, GroupGood>, Failure, Object> callback);
	/**
	 * Undone by unpraiseFeed with the same feed id.
	 */
	public void praiseFeed(Object tag, long feedId,TaskCallback<Object, Failure, Object> callback);

	public void deleteFeed(Object tag, long feedId, TaskCallback<Object, Failure, Object> callback);
	public void postFeed(Object tag, long groupId, String content,
			String photo,String extraParams,TaskCallback<GroupFeed, Failure, Object> callback);
	/**
	 * id and qbankId are int here, though other methods take qbankId as a long.
	 */
	public void studyPraise(Object tag,int id,int qbankId,TaskCallback<Object, Failure, Object> callback);

	
}
