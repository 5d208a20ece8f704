/*
 * Drives the study tab and the Me tab end to end under Robolectric. FindApi seeds banks, banners,
 * activities, courses, videos and study material, and this seeding must happen before start, which
 * registers a user and picks BANK so the dashboard loads it. Each test clicks through real screens
 * and checks both the views and what FindApi recorded. Helpers dig views out of pull-to-refresh
 * lists and the dashboard's scroll view. tearDown resets AppDriver between tests.
 */
package com.renmeren.kaoba.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dratera.improtocol.data.helper.DatabaseHelper;
import com.dratera.improtocol.proto.group.ZHGroupMemberCRCCheckProto.ZHGroupMemberCRCCheck;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;
import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.CourseListActivity;
import com.renmeren.kaoba.activities.activity.ActivityDetailActivity;
import com.renmeren.kaoba.activities.activity.ShowActivity;
import com.renmeren.kaoba.activities.bank.KBLibDetailActivity;
import com.renmeren.kaoba.activities.main.AgencyDetailActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.afrag.CommonFragActivity;
import com.renmeren.kaoba.afrag.FragLibSectionListActivity;
import com.renmeren.kaoba.afrag.FragMedia;
import com.renmeren.kaoba.afrag.StudyStuffFrag;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.im.ChatSessionFragActivity;
import com.renmeren.kaoba.utils.UriMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.server.FindApi;
import stub.server.ImApi;
import stub.server.Users;

/** The study dashboard's extras and the Me tab's own exams, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /**
     * The bank all seeding uses and the one start selects.
     */
    private static final long BANK = 1001;
    private AppDriver d;
    private Activity home;
    /**
     * The study tab's activity, where dashboard looks for the fragment.
     */
    private Activity study;
    /**
     * The registered user's id, as the server assigned it; signed-up users are compared against
     * it.
     */
    private long me;

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    static Map<String, Object> rec(Object... kv) {
        // Builds an insertion-ordered map from alternating key and value arguments, with keys cast
        // to String: rec("title", "open day") gives {title=open day}. An odd number of arguments
        // throws ArrayIndexOutOfBoundsException at the last key.
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Registers, opens the study tab and, as a new user must, picks BANK among the banks the app fetched. */
    private void start() throws Exception {
        d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        home = d.register(phone, "pw1234");
        me = Users.byAccount(phone).id;
        study = d.tab(home, 1);
        // no bank yet: the dashboard opens the bank list, which opens the categories; back to the list
        d.waitFor(CategoryActivity.class).onBackPressed();
        Activity libs = d.waitFor(FragLibSectionListActivity.class);
        // The one-element array lets the lambda hand the found row out to the click after the
        // wait.
        View[] row = new View[1];
        d.settleUntil(() -> (row[0] = bankRow(libs)) != null, 10000);
        // The wait is not asserted, so if the bank never shows, the click fails on a null row.
        row[0].performClick();
        d.waitFor(HomeTabActivity.class);
        d.settle();
    }

    private static View bankRow(Activity libs) {
        // Walks every group and child of the pull-to-refresh list's expandable adapter and returns
        // a new child view for the bank whose lib_id is BANK. It returns null while the adapter is
        // absent or the bank is not yet listed, which is what start polls on.
        ExpandableListAdapter a = ((PullToRefreshBase<? extends ExpandableListView>)
                libs.findViewById(com.dratera.lib.R.id.pull_refresh_list)).getRefreshableView().getExpandableListAdapter();
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((ExamLib) a.getChild(g, c)).lib_id == BANK) return a.getChildView(g, c, false, null, null);
            }
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows a FragLibList shows. */
    private static ListView libList(Activity a) {
        return ((PullToRefreshBase<ListView>) a.findViewById(com.dratera.lib.R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The dashboard's column: banner, channels, recommendations. */
    private ViewGroup dashboard() {
        // Descends through first children from the root_layout fragment's view until it meets a
        // ScrollView, then returns that view's single child; every level's first child must lead
        // toward the scroll view.
        View v = ((FragmentActivity) study).getSupportFragmentManager().findFragmentById(R.id.root_layout).getView();
        while (!(v instanceof ScrollView)) v = ((ViewGroup) v).getChildAt(0);
        return (ViewGroup) ((ScrollView) v).getChildAt(0);
    }

    @Test
    public void bannerLinkListsAPublishersActivitiesAndSignUpAndCancelReachServer() throws Exception {
        long act = FindApi.addActivity(BANK, 9001, "open day", "come on sunday");
        FindApi.addActivity(BANK, 9002, "another publisher's", "");
        // The banner's url targets the activity list for public_uid 9001 with type 1.
        FindApi.addBanner(BANK, "list", rec("title", "open day", "url", "ikaoba://" + UriMgr.appAuthority + "/activity?public_uid=9001&type=1"));
        start();
        // The banner is the dashboard's first child, and its second child holds the title.
        ViewGroup banner = (ViewGroup) dashboard().getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("open day", ((TextView) banner.getChildAt(1)).getText().toString());
        banner.performClick();
        ListView l = d.waitFor(ShowActivity.class).findViewById(R.id.course_list);
        assertTrue(d.settleUntil(() -> l.getCount() > 0, 10000));
        assertEquals(1, l.getCount());
        assertEquals("open day", l.getItemAtPosition(0));
        l.performItemClick(null, 0, 0);
        Activity a = d.waitFor(ActivityDetailActivity.class);
        d.settle();
        assertEquals("come on sunday", text(a, R.id.activity_desc));
        // The sign button toggles: the first click adds me on the server and shows 1, and the
        // second removes me and shows 0.
        a.findViewById(R.id.activity_sign).performClick();
        d.settle();
        assertEquals(Collections.singleton(me), FindApi.signedUsers(act));
        assertEquals("已报名 1", text(a, R.id.activity_sign_count));
        a.findViewById(R.id.activity_sign).performClick();
        d.settle();
        assertTrue(FindApi.signedUsers(act).isEmpty());
        assertEquals("已报名 0", text(a, R.id.activity_sign_count));
        // a link to one activity opens its detail directly
        UriMgr.getInstance().openUri(a, UriMgr.getInstance().buildUri(act, UriMgr.activityType));
        // openUri starts its activity asynchronously, so the test waits for the top to change
        // before looking for the new detail.
        assertTrue(d.settleUntil(() -> d.top() != a, 10000));
        Activity one = d.waitFor(ActivityDetailActivity.class);
        assertTrue(d.settleUntil(() -> "come on sunday".equals(text(one, R.id.activity_desc)), 10000));
    }

    @Test
    public void webGroupLinkOpensThatGroupsChat() throws Exception {
        d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        home = d.register(phone, "pw1234");
        me = Users.byAccount(phone).id;
        ImApi.Group g = ImApi.createGroup("study", me);
        // The member hash check goes out under the value 547, and the test waits up to 20 seconds
        // for the group to be stored.
        ImApi.push(me, 547, ZHGroupMemberCRCCheck.newBuilder().setGroupId(g.id).setMembersHashCode("new").build());
        assertTrue(d.settleUntil(() -> DatabaseHelper.getHelper().getGroupDao().getGroupById(g.id) != null, 20000));
        // the link's id is the sharer's uid and the group id
        UriMgr.getInstance().openUri(home, "ikaoba://www.5kaoba.com/imgroup?id=" + me + "-" + g.id);
        // The chat's session id extra is the part of the link's id after the dash.
        assertEquals(g.id, d.waitFor(ChatSessionFragActivity.class).getIntent().getLongExtra(ChatSessionFragActivity.EXTRA_SESSION_ID, 0));
    }

    @Test
    public void publisherImageOpensItsPageWithItsBanks() throws Exception {
        FindApi.addBanner(BANK, "omuser", rec("public_id", 9001, "public_name", "考试服务中心", "url", ""));
        start();
        ViewGroup recs = dashboard().findViewById(R.id.main_channel_container);
        assertTrue(recs.getChildAt(0) instanceof ImageView);
        recs.getChildAt(0).performClick();
        Activity a = d.waitFor(AgencyDetailActivity.class);
        d.settle();
        ListView l = libList(a);
        // Footer views are subtracted, so only bank rows are counted.
        assertEquals(4, l.getAdapter().getCount() - l.getFooterViewsCount());
        // a bank's publisher opens the same page, named by the server
        l.getAdapter().getView(0, null, l).performClick();
        View publisher = d.waitFor(KBLibDetailActivity.class).findViewById(R.id.publisher);
        // The publisher view has a click listener only once the bank's details load, hence the
        // wait.
        assertTrue(d.settleUntil(publisher::hasOnClickListeners, 10000));
        publisher.performClick();
        Activity p = d.waitFor(AgencyDetailActivity.class);
        assertTrue(d.settleUntil(() -> "考试服务中心".contentEquals(p.getTitle()), 10000));
    }

    @Test
    public void courseListShowsTwoCoursesAndAChapterVideoPlaysInFragMedia() throws Exception {
        long c1 = FindApi.addCourse(7001, BANK, 1, "algebra");
        FindApi.addCourse(7001, BANK, 1, "geometry");
        FindApi.addVideo(c1, "lesson 1", "http://www.studyhub.example/v/1.mp4");
        start();
        dashboard().findViewById(R.id.main_button_video).performClick();
        Activity a = d.waitFor(CourseListActivity.class);
        d.settle();
        ListView l = a.findViewById(R.id.course_list);
        assertEquals(2, l.getAdapter().getCount());
        // Clicking the first course opens a dialog listing its chapters; the dialog's first item
        // starts FragMedia inside CommonFragActivity.
        l.performItemClick(null, 0, 0);
        d.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Activity m = d.waitFor(CommonFragActivity.class);
        VideoView v = m.findViewById(R.id.df_media_videoview);
        assertEquals("http://www.studyhub.example/v/1.mp4", shadowOf(v).getVideoURIString());
        // START is the state ShadowVideoView reports after start is called on the view.
        assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
        // a page opened with no media address closes and leaves the playing one on screen
        FragMedia.launch(m, null, 0);
        d.settle();
        assertSame(m, d.top());
    }

    @Test
    public void studyMaterialListsItemsAndPraiseRaisesCountOnce() throws Exception {
        long id = FindApi.addStudy(BANK, "tips", "http://www.studyhub.example/s/1");
        start();
        // nothing in the app opens the material list: the study tab hosts it as CommonFragActivity does
        CommonFragActivity.CommonFragParams p = new CommonFragActivity.CommonFragParams();
        p.clsFrag = StudyStuffFrag.class;
        study.startActivity(CommonFragActivity.createIntent(study, p));
        Activity a = d.waitFor(CommonFragActivity.class);
        d.settle();
        assertEquals("tips", text(a, R.id.stuff_title));
        a.findViewById(R.id.praise_icon).performClick();
        d.settle();
        // The praise icon's own text shows the count.
        assertEquals("1", text(a, R.id.praise_icon));
        assertEquals(1, FindApi.studyPraiseCount(id));
    }

    @Test
    public void meTabListsTheUsersOwnExams() throws Exception {
        d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        home = d.register(phone, "pw1234");
        // a bank the user fetched earlier, kept by the server
        new URL("http://www.studyhub.example/m_exam/qbankdown.json?qbankid=1002&cuid="
                + Users.byAccount(phone).id).openStream().close();
        d.tab(home, 3).findViewById(R.id.my_exam_item).performClick();
        Activity a = d.waitFor(CommonFragActivity.class);
        d.settle();
        ListView l = libList(a);
        // Footers are subtracted, so exactly one bank row is listed.
        assertEquals(1, l.getAdapter().getCount() - l.getFooterViewsCount());
        assertEquals(1002, ((ExamLib) l.getAdapter().getItem(0)).lib_id);
    }
}
