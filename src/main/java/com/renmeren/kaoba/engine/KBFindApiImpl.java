/*
 * Implements the discovery API by building one task per call and starting it through execute. Each
 * task carries the callback, so nothing is returned. Arguments are forwarded in the order the
 * interface declares them, and one shared instance is reached through getInstance.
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
import com.renmeren.kaoba.engine.task.BaseTask;
import com.renmeren.kaoba.engine.task.activity.DeSingnActivitylTask;
import com.renmeren.kaoba.engine.task.activity.GetActivityDetailTask;
import com.renmeren.kaoba.engine.task.activity.GetActivityTopTask;
import com.renmeren.kaoba.engine.task.activity.GetActivitysTask;
import com.renmeren.kaoba.engine.task.activity.SingnActivitylTask;
import com.renmeren.kaoba.engine.task.feed.DeleteFeedCommentTask;
import com.renmeren.kaoba.engine.task.feed.DeleteFeedTask;
import com.renmeren.kaoba.engine.task.feed.FeedPraiseTask;
import com.renmeren.kaoba.engine.task.feed.FeedUnPraiseTask;
import com.renmeren.kaoba.engine.task.feed.GetFeedCommentTask;
import com.renmeren.kaoba.engine.task.feed.GetFeedDetailTask;
import com.renmeren.kaoba.engine.task.feed.GetFeedPraiseTask;
import com.renmeren.kaoba.engine.task.feed.GetFeedsTask;
import com.renmeren.kaoba.engine.task.feed.PostFeedCommentTask;
import com.renmeren.kaoba.engine.task.feed.PostFeedTask;
import com.renmeren.kaoba.engine.task.find.GetChapterVideoInfoTask;
import com.renmeren.kaoba.engine.task.find.GetCourseListTask;
import com.renmeren.kaoba.engine.task.find.GetStudyStuffTask;
import com.renmeren.kaoba.engine.task.find.StudyPraiseTask;
import com.renmeren.kaoba.engine.task.pub.GetPublicDetailTask;
import com.renmeren.kaoba.engine.task.pub.GetPublicTask;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBChapterVideoPageData;
import com.dratera.lib.list.KBCourseListPageData;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;

public class KBFindApiImpl implements KBFindApi {

    /**
     * Backed by a holder class that the JVM initializes on first use, so the instance is created
     * once.
     */
    public static KBFindApiImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        public static final KBFindApiImpl INSTANCE = new KBFindApiImpl();
    }

    /**
     * Package-private; outside the package the instance comes from getInstance or KBEngineFactory.
     */
    KBFindApiImpl() {

    }

    /**
     * All methods below start their tasks here, so overriding this changes how every discovery
     * request runs.
     */
    protected void execute(BaseTask<?, ?, ?> task) {
        task.execute();
    }



	@Override
	public void getStudyStuff(Object tag, long qbankId, int count, String type,
			String maxId, TaskCallback<KBPageData<String, KBStudyStuffInfo>, Failure,Object> callback) {
		// count and type travel with the String cursor maxId into the study-material task.
		execute(new GetStudyStuffTask(tag,qbankId,count,type,maxId,callback));
	}


	@Override
	public void studyPraise(Object tag, int id, int qbankId, TaskCallback<Object, Failure, Object> callback) {
		 // Both ids are int and are passed id first, then qbankId.
		 execute(new StudyPraiseTask(tag,id,qbankId,callback));
	}

	@Override
	public void getPublics(Object tag, int page, String keyword,
			TaskCallback<KBPageData<String, PublicData>, Failure, Object> callback) {
		// page and keyword go to GetPublicTask exactly as given.
		execute(new GetPublicTask(tag,page,keyword,callback));
	}

	@Override
	public void getPublicDetail(Object tag, long publicId,
			TaskCallback<PublicDetail, Failure, Object> callback) {
		execute(new GetPublicDetailTask(tag,publicId,callback));
	}


	@Override
	public void cancelActivitySign(Object tag, int id,
			TaskCallback<Object, Failure, Object> callback) {
		// Sign-up is cancelled through DeSingnActivitylTask, the counterpart of the
		// SingnActivitylTask used by signActivity; both take the same int id.
		execute(new DeSingnActivitylTask(tag,id,callback));
	}

	@Override
	public void getActivityDetail(Object tag, int id, TaskCallback<KBActivityDetail, Failure, Object> callback) {
		execute(new GetActivityDetailTask(tag, id,callback));
	}

	@Override
	public void getActivities(Object tag, long qbankId, String filter, int page, TaskCallback<KBPageData<String, KBActivity>, Failure, Object> callback) {
		// The page argument is an int here, not a String cursor.
		execute(new GetActivitysTask(tag, qbankId, filter,page,callback));
	}

	@Override
	public void signActivity(Object tag,int id, TaskCallback<Object, Failure, Object> callback) {
		execute(new SingnActivitylTask(tag, id,callback));
	}

	@Override
	public void getFeeds(Object tag, long qbankId, String filter, TaskCallback<KBPageData<String, GroupFeed>, Failure, Object> callback) {
		// No paging argument is passed; besides qbankId, filter is the only way to narrow the
		// results.
		execute(new GetFeedsTask(tag, qbankId, filter,callback));
	}

	@Override
	public void getFeedDetail(Object tag, long feedId, TaskCallback<GroupFeed, Failure, Object> callback) {
		execute(new GetFeedDetailTask(tag, feedId,callback));
	}

	@Override
	public void postFeedComment(Object tag, long feedId,
			String content, long replyId, TaskCallback<Object, Failure, Object> callback) {
		// replyId is forwarded as given, alongside the feed id and content.
		execute(new PostFeedCommentTask(tag, feedId,content,replyId,callback));
	}

	@Override
	public void deleteFeedComment(Object tag, long commentId,long feedId,
			TaskCallback<Object, Failure, Object> callback) {
		// commentId goes before feedId; both are long, so a swapped call still compiles and
		// targets the wrong ids.
		execute(new DeleteFeedCommentTask(tag, commentId,feedId,callback));
	}

	@Override
	public void getFeedComments(Object tag, long feedId,
			String filter,
			TaskCallback<KBPageData<String, GroupComment>, Failure, Object> callback) {
		// filter is forwarded unchanged to the comment-list task.
		execute(new GetFeedCommentTask(tag, feedId, filter, callback));
	}

	@Override
	public void getFeedPraises(Object tag, long feedId, String type,
			TaskCallback<KBPageData<String, GroupGood>, Failure, Object> callback) {
		// type is a String and is forwarded as given.
		execute(new GetFeedPraiseTask(tag, feedId, type,callback));
	}

	@Override
	public void praiseFeed(Object tag, long feedId,
			TaskCallback<Object, Failure, Object> callback) {
		// praiseFeed and unpraiseFeed take the same feed id and differ only in the task they
		// start.
		execute(new FeedPraiseTask(tag,feedId,callback));
	}

	@Override
	public void unpraiseFeed(Object tag, long feedId,
			TaskCallback<Object, Failure, Object> callback) {
		execute(new FeedUnPraiseTask(tag,feedId,callback));
	}

	@Override
	public void deleteFeed(Object tag, long feedId,
			TaskCallback<Object, Failure, Object> callback) {
		execute(new DeleteFeedTask(tag, feedId,callback));
	}

	/**
	 * photo and extraParams are forwarded as Strings, unchanged. The callback receives the posted
	 * GroupFeed.
	 */
	@Override
	public void postFeed(Object tag, long groupId,
			String content, String photo, String extraParams,
			TaskCallback<GroupFeed, Failure, Object> callback) {
		execute(new PostFeedTask(tag, groupId,content,photo,extraParams,callback));
	}


	@Override
	public void getActivityTop(Object tag, long qbankId, int count,
			TaskCallback<KBActivityTop, Failure, Object> callback) {
		// count is forwarded as given, with the bank id, to the top-list task.
		execute(new GetActivityTopTask(tag, qbankId, count,callback));
	}

	@Override
	public void getCourseList(Object tag, long publicId, int page, int type, int sort, int city, String bankId, String name,
			TaskCallback<KBCourseListPageData<String, KBCourseListInfo, KBVideoClassInfo>, Failure, Object> callback) {
		// The four adjacent ints go in as page, type, sort and city, matching the interface;
		// bankId stays a String here.
		execute(new GetCourseListTask(tag, publicId, page,type,sort,city,bankId,name,callback));
	}


	@Override
	public void getChapterVideoInfo(Object tag, int id,TaskCallback<KBChapterVideoPageData<KBVideoPlayInfo,KBOtherVideoPlayInfo<KBVideoPlayInfo>>,Failure,Object> callback) {
		// Only an int id is sent; the typed page data arrives through the callback.
		execute(new GetChapterVideoInfoTask(tag,id,callback));
	}

	


}
