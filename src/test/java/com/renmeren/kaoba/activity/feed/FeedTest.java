package com.renmeren.kaoba.activity.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.ZHApplication;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;
import com.dratera.lib.task.TaskCallback;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.datacache.PostFeedMgr;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.dto.group.GroupComment;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.renmeren.kaoba.engine.KBEngineFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.ThreadPoolExecutor;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedTest {
    private static long user = 9100;
    private static long bank = 5100;
    private Application app;

    static class Result<T> extends TaskCallback<T, Failure, Object> {
        T value;
        Failure failure;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Failure f) {
            failure = f;
            done = true;
        }

        Result<T> await() throws Exception {
            for (int i = 0; i < 500 && !done; i++) {
                idle();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the app's request pool has been quiet for a while. */
    static void settle() throws Exception {
        java.lang.reflect.Field f = ThreadManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        for (int i = 0, quiet = 0; i < 500 && (i < 40 || quiet < 3); i++) {
            idle();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(ThreadManager.getInstance());
            quiet = pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ZHApplication.appContext = app;
        StaticWrapper.appContext = app;
        IMService.context = app;
        java.lang.reflect.Field f = PreferenceUtil.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        StubServer.ensureRunning();
        bank++;
    }

    private void login(long uid) {
        AppPreference.getInstance().setUserId(uid);
        ExamLib lib = new ExamLib();
        lib.lib_id = bank;
        PreferenceUtil.getInstance().saveCurLib(lib);
    }

    private GroupFeed post(String text) throws Exception {
        Result<GroupFeed> r = new Result<GroupFeed>();
        PostFeedMgr.getInstance().post(app, bank, text, null, r);
        return r.await().value;
    }

    private KBPageData<String, GroupFeed> feeds() throws Exception {
        Result<KBPageData<String, GroupFeed>> r = new Result<KBPageData<String, GroupFeed>>();
        KBEngineFactory.getFindApi().getFeeds(app, bank, "", r);
        return r.await().value;
    }

    @Test
    public void feedsOfTwoUsersListNewestFirstAndEmptyIsRefused() throws Exception {
        login(++user);
        post("first");
        login(++user);
        post("second");

        ActivityController<FeedActivity> c = Robolectric.buildActivity(FeedActivity.class).setup();
        settle();
        FeedFrag frag = (FeedFrag) c.get().getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = ((PullToRefreshBase<ListView>) frag.getView().findViewById(
                com.dratera.lib.R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("second", ((GroupFeed) list.getAdapter().getItem(0)).content);
        assertEquals("first", ((GroupFeed) list.getAdapter().getItem(1)).content);

        Result<GroupFeed> empty = new Result<GroupFeed>();
        PostFeedMgr.getInstance().post(app, bank, "  ", null, empty);
        assertNotNull(empty.await().failure);
        assertEquals(2, feeds().data.size());
    }

    @Test
    public void detailShowsCommentAndPraiseOnceAndOwnerDeletes() throws Exception {
        login(++user);
        GroupFeed feed = post("hello");
        Result<Object> comment = new Result<Object>();
        KBEngineFactory.getFindApi().postFeedComment(app, feed.id, "nice", 0, comment);
        comment.await();

        Intent i = new Intent(app, GroupFeedDetailActivity.class).putExtra(GroupFeedDetailActivity.EXTRA_FEED_ID, feed.id);
        GroupFeedDetailActivity a = Robolectric.buildActivity(GroupFeedDetailActivity.class, i).setup().get();
        settle();
        assertEquals("评论 1", ((TextView) a.tabBar.getTabView(0)).getText().toString().trim());
        assertEquals("赞 0", ((TextView) a.tabBar.getTabView(1)).getText().toString().trim());
        assertEquals("nice", ((GroupComment) a.currentAdapter.getItem(0)).content);

        a.findViewById(R.id.praise_btn).performClick();
        settle();
        assertEquals("赞 1", ((TextView) a.tabBar.getTabView(1)).getText().toString().trim());
        Result<Object> again = new Result<Object>();
        KBEngineFactory.getFindApi().praiseFeed(app, feed.id, again);
        again.await();
        assertEquals(1, detail(feed.id).praiseCount);
        a.findViewById(R.id.praise_btn).performClick();
        settle();
        assertEquals("赞 0", ((TextView) a.tabBar.getTabView(1)).getText().toString().trim());
        assertEquals(0, detail(feed.id).praiseCount);

        a.findViewById(R.id.delete_btn).performClick();
        settle();
        assertTrue(a.isFinishing());
        assertTrue(feeds().data.isEmpty());
    }

    private GroupFeed detail(long id) throws Exception {
        Result<GroupFeed> r = new Result<GroupFeed>();
        KBEngineFactory.getFindApi().getFeedDetail(app, id, r);
        return r.await().value;
    }
}
