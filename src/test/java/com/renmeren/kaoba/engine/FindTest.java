package com.renmeren.kaoba.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.ZHApplication;
import com.dratera.lib.async.Failure;
import com.dratera.lib.async.ThreadManager;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;
import com.dratera.lib.task.TaskCallback;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CourseListActivity;
import com.renmeren.kaoba.activities.activity.ActivityDetailActivity;
import com.renmeren.kaoba.activities.main.AgencyDetailActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.afrag.CommonFragActivity;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.afrag.StudyStuffFrag;
import com.renmeren.kaoba.app.ztUtil;
import com.renmeren.kaoba.banner.BannerManager;
import com.renmeren.kaoba.banner.KBBanner;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.utils.UriMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stub.server.FindApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FindTest {
    private static long user = 9300;
    private static long bank = 5300;
    private Application app;

    static class Result<T> extends TaskCallback<T, Failure, Object> {
        T value;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFailure(Failure f) {
            done = true;
        }
    }

    /** Runs the main looper until the app's request pool has been quiet for a while. */
    static void settle() throws Exception {
        java.lang.reflect.Field f = ThreadManager.class.getDeclaredField("executor");
        f.setAccessible(true);
        for (int i = 0, quiet = 0; i < 500 && (i < 40 || quiet < 3); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            ThreadPoolExecutor pool = (ThreadPoolExecutor) f.get(ThreadManager.getInstance());
            quiet = pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    static Map<String, Object> rec(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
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
        AppPreference.getInstance().setUserId(++user);
        ExamLib lib = new ExamLib();
        lib.lib_id = ++bank;
        PreferenceUtil.getInstance().saveCurLib(lib);
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bannerShowsServerItemsAndItsLinkOpensInApp() throws Exception {
        long act = FindApi.addActivity(bank, "open day", "come");
        FindApi.addBanner(bank, "list", rec("title", "b1", "url", UriMgr.getInstance().buildUri(act, UriMgr.activityType)));
        Result<KBBanner> r = new Result<KBBanner>();
        KBEngineFactory.getEngineApi().getBanner(app, bank, r);
        settle();
        LinearLayout box = new LinearLayout(app);
        box.setVisibility(View.GONE);
        BannerManager mgr = new BannerManager(app, box);
        mgr.setBanner(r.value, 0);
        assertEquals(View.VISIBLE, box.getVisibility());
        // as the home screen opens a tapped banner: from its activity
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UriMgr.getInstance().openUri(host, mgr.getCurrentData().url);
        Intent i = next();
        assertEquals(ActivityDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals((int) act, i.getIntExtra("key_activity_id", -1));
    }

    @Test
    public void homeLinkCarriesTabIdAsInt() {
        // a scanned QR code: the application, no activity, opens the link
        ztUtil.goToScanResult(UriMgr.getInstance().buildUri(3, UriMgr.homeType), null);
        Intent i = next();
        assertEquals(HomeTabActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra(HomeTabActivity.TAB_ID, 0));
    }

    @Test
    public void publisherPageListsItsBanks() throws Exception {
        AgencyDetailActivity a = Robolectric.buildActivity(AgencyDetailActivity.class,
                new Intent(app, AgencyDetailActivity.class).putExtra("id", 9001L).putExtra("key_title", "pub")).setup().get();
        settle();
        ListView list = ((PullToRefreshBase<ListView>) a.findViewById(com.dratera.lib.R.id.pull_refresh_list)).getRefreshableView();
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void courseListShowsCoursesAndAChapterVideoOpensInFragMedia() throws Exception {
        long pub = 880000 + bank;
        long c1 = FindApi.addCourse(pub, bank, 1, "algebra");
        FindApi.addCourse(pub, bank, 1, "geometry");
        FindApi.addVideo(c1, "lesson 1", "http://www.studyhub.example/v/1.mp4");
        CourseListActivity a = Robolectric.buildActivity(CourseListActivity.class,
                new Intent(app, CourseListActivity.class).putExtra("public_id", pub).putExtra("is_shipin", 1)).setup().get();
        settle();
        ListView list = (ListView) a.findViewById(R.id.course_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        settle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getListView().performItemClick(null, 0, 0);
        Intent i = next();
        assertEquals(CommonFragActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://www.studyhub.example/v/1.mp4", i.getStringExtra("media_url"));
    }

    @Test
    public void studyMaterialPraiseRaisesCountOnce() throws Exception {
        long id = FindApi.addStudy(bank, "tips", "http://www.studyhub.example/s/1");
        CommonFragActivity.CommonFragParams p = new CommonFragActivity.CommonFragParams();
        p.clsFrag = StudyStuffFrag.class;
        p.title = "study";
        CommonFragActivity a = Robolectric.buildActivity(CommonFragActivity.class,
                CommonFragActivity.createIntent(app, p)).setup().get();
        settle();
        TextView praise = (TextView) a.findViewById(R.id.praise_icon);
        assertEquals("0", praise.getText().toString());
        praise.performClick();
        settle();
        assertEquals("1", ((TextView) a.findViewById(R.id.praise_icon)).getText().toString());
        assertEquals(1, FindApi.studyPraiseCount(id));
    }

    @Test
    public void activitySignUpAndCancelChangeServerState() throws Exception {
        long id = FindApi.addActivity(bank, "mock exam", "sunday");
        ActivityDetailActivity a = Robolectric.buildActivity(ActivityDetailActivity.class,
                new Intent(app, ActivityDetailActivity.class).putExtra("key_activity_id", (int) id)).setup().get();
        settle();
        assertEquals("sunday", ((TextView) a.findViewById(R.id.activity_desc)).getText().toString());
        Button sign = (Button) a.findViewById(R.id.activity_sign);
        sign.performClick();
        settle();
        assertTrue(FindApi.signedUsers(id).contains(user));
        assertEquals("已报名 1", ((TextView) a.findViewById(R.id.activity_sign_count)).getText().toString());
        sign.performClick();
        settle();
        assertTrue(FindApi.signedUsers(id).isEmpty());
    }
}
