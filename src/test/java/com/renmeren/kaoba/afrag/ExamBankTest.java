/*
 * Drives the question-bank screens from a fresh registration. start reaches the study tab, where
 * the category screen opens because no bank is current. pickCurrent goes back to the user's banks
 * and taps one to make it current. The static helpers read adapters and the view tree directly and
 * are shared with PracticeExamTest, which also reuses start and pickCurrent through an instance of
 * this class. Downloads are driven step by step through stepUntil and the stub server's held
 * latch, so the test can act while a file is still on its way.
 */
package com.renmeren.kaoba.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dratera.lib.load.HttpDownloadInfo;
import com.dratera.lib.load.ZHLoadManager;
import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.ExamRelatedActivity;
import com.renmeren.kaoba.activities.bank.KBLibDetailActivity;
import com.renmeren.kaoba.activities.main.HomeTabActivity;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import stub.server.ExamApi;

/** Question banks from the app's start: choose and download, my banks, search, data sync. */
@RunWith(RobolectricTestRunner.class)
public class ExamBankTest {
    /**
     * Package-private so PracticeExamTest can read them from its own instance after calling start.
     */
    AppDriver d;
    Activity home;
    Activity study;

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    /** From the start to the study tab; with no current bank it opens the category screen. */
    CategoryActivity start() throws Exception {
        d = AppDriver.launch();
        home = d.register(AppDriver.newPhone(), "pw1234");
        study = d.tab(home, 1);
        return d.waitFor(CategoryActivity.class);
    }

    /** Back from the categories to my banks, where a tap makes the bank (synced at start) current. */
    void pickCurrent(long libId) {
        d.top().onBackPressed();
        Activity mine = d.waitFor(FragLibSectionListActivity.class);
        ExpandableListView list = find(mine.getWindow().getDecorView(), ExpandableListView.class);
        // Waits up to 20 seconds for both the row and a non-null localDir, which the download test
        // shows stays null until a bank is fully fetched.
        assertTrue(d.settleUntil(() -> row(list, libId) != null && lib(libId).localDir != null, 20000));
        // row builds a new view on every call, so it is fetched again here instead of being kept
        // from the wait.
        row(list, libId).performClick();
        d.waitFor(HomeTabActivity.class);
    }

    static ExamLib lib(long id) {
        ExamLib l = ExamDbHelper.getInstance().getLibDao().getLib(id);
        // Never returns null: a bank missing from the database yields a new ExamLib, so callers
        // can read its fields directly, as the wait in pickCurrent does before the sync has stored
        // the bank.
        return l == null ? new ExamLib() : l;
    }

    private static View row(ExpandableListView list, long libId) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // The null check covers the time before an adapter is set. A match builds a new child view
        // with nothing to reuse, and null is returned when no child has the id.
        for (int g = 0; a != null && g < a.getGroupCount(); g++) {
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                if (((ExamLib) a.getChild(g, c)).lib_id == libId) return a.getChildView(g, c, false, null, list);
            }
        }
        return null;
    }

    /** The banks a FragLibList screen shows. */
    static List<Long> shown(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Items that are not banks are skipped, and the list's order is kept.
            if (list.getItemAtPosition(i) instanceof ExamLib) ids.add(((ExamLib) list.getItemAtPosition(i)).lib_id);
        }
        return ids;
    }

    static void openRow(ListView list, long libId) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            // The row view itself is clicked rather than the list item, so the row's own click
            // handling runs; every row with the id is clicked.
            if (o instanceof ExamLib && ((ExamLib) o).lib_id == libId) list.getAdapter().getView(i, null, list).performClick();
        }
    }

    static <T> T find(View v, Class<T> cls) {
        // Depth first with the parent before its children: the root itself can match, the first
        // match in that order is returned, and null is returned when nothing matches.
        if (cls.isInstance(v)) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    static void clickItem(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are plain strings compared with equals, and performItemClick is called with a
            // null view.
            if (title.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    /** The text of the app's last toast. */
    static String toast() {
        // Reads the titleTv of the custom toast layout, so it needs a toast to have been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.titleTv)).getText().toString();
    }

    /** Runs the main looper one task at a time, so the test acts between two of the app's steps. */
    private static void stepUntil(BooleanSupplier done) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs at most 3000 rounds. When the looper is idle it sleeps 5 ms so background threads
        // can post work; otherwise exactly one task runs. If the looper stays idle, the final
        // assert fails after about 15 seconds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            if (main.isIdle()) Thread.sleep(5); else main.runOneTask();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tapUntil(TextView action, int tag) throws Exception {
        action.performClick();
        // The screen stores its state in the button's tag after the tap. Stepping one task at a
        // time stops right after that change, before any later task runs.
        stepUntil(() -> Integer.valueOf(tag).equals(action.getTag()));
    }

    @Test
    public void syncAtStartStoresTheServersCategories() throws Exception {
        // The stub server is given category 3 and category 31 under it before the app starts, so
        // the start-up sync fetches them.
        ExamApi.category(-1, 3, "教师资格");
        ExamApi.category(3, 31, "综合素质");
        CategoryActivity cats = start();
        ListView tops = cats.findViewById(R.id.lv_category_top);
        // The count of three includes categories the stub already serves, which the other tests
        // browse.
        assertTrue(d.settleUntil(() -> tops.getCount() == 3, 10000));
        clickItem(tops, "教师资格");
        assertEquals("综合素质", ((ListView) cats.findViewById(R.id.lv_category_sub)).getItemAtPosition(0));
        // The database is checked as well as the screen, to show that the sync stored what it
        // fetched.
        ExamCategory sub = CategoryDbHelper.getInstance().getCategoryDao().findById(31);
        assertEquals("综合素质", sub.title);
    }

    @Test
    public void chooseNarrowByYearDownloadWithPauseAndMakeCurrent() throws Exception {
        CategoryActivity cats = start();
        clickItem(cats.findViewById(R.id.lv_category_sub), "会计基础");
        FragmentActivity a = d.waitFor(CommonFragActivity.class);
        FragLibList frag = (FragLibList) a.getSupportFragmentManager().findFragmentById(R.id.content);
        ListView list = find(a.getWindow().getDecorView(), ListView.class);
        // The chosen sub-category lists two banks before filtering, and the year filter leaves
        // only 1002.
        assertTrue(d.settleUntil(() -> shown(list).size() == 2, 10000));
        frag.yearView.performClick();
        // The year list is the first child of the FrameLayout that is the popup's content.
        ListView years = (ListView) ((FrameLayout) frag.popupWindow.getContentView()).getChildAt(0);
        clickItem(years, "2013");
        assertTrue(d.settleUntil(() -> shown(list).equals(List.of(1002L)), 10000));

        openRow(list, 1002);
        KBLibDetailActivity detail = d.waitFor(KBLibDetailActivity.class);
        com.dratera.lib.pulltorefresh.PullToRefreshBase<?> pull = find(detail.getWindow().getDecorView(), com.dratera.lib.pulltorefresh.PullToRefreshBase.class);
        assertTrue(d.settleUntil(() -> !pull.isRefreshing(), 10000)); // as a user, wait until the detail has loaded
        TextView action = detail.findViewById(R.id.actionButton);
        assertEquals("下载题库", action.getText().toString());
        ExamApi.held = new CountDownLatch(1); // the bank's file is answered when the test lets it
        tapUntil(action, 10); // download
        tapUntil(action, 15); // pause while the file is on its way
        // The load is looked up through the bank's loadToken, which is already stored although the
        // file has not arrived.
        HttpDownloadInfo load = ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(lib(1002).loadToken);
        // The held answer is released only after the pause, so a response to the paused request
        // arrives late.
        ExamApi.held.countDown();
        d.settle();
        assertEquals(0, load.endIndex); // the paused request wrote nothing
        assertEquals(HttpDownloadInfo.STATUS_PAUSED, load.status);
        assertNull(lib(1002).localDir);
        // A new latch holds the next file answer too, so the resume, the pause and the immediate
        // resume all happen before any data arrives.
        ExamApi.held = new CountDownLatch(1);
        tapUntil(action, 10); // resume later
        tapUntil(action, 15); // pause
        tapUntil(action, 10); // and resume at once
        ExamApi.held.countDown();
        // Tag 30 and the new label mark completion, after which the 4 subjects of bank 1002 are in
        // the local database.
        assertTrue(d.settleUntil(() -> Integer.valueOf(30).equals(action.getTag()), 10000));
        assertEquals("进入题库", action.getText().toString());
        assertEquals(4, ExamDbHelper.getInstance().getSubjectDao().getSubjects(1002).size());

        action.performClick();
        // Entering the bank returns to the home activity created at registration, not to a new
        // one.
        assertSame(home, d.waitFor(HomeTabActivity.class));
        // Opens the menu, whose bank name must now be the downloaded bank's title.
        d.clickTitleRight(study, 0);
        assertEquals("2013《会计基础》真题", ((TextView) study.findViewById(R.id.tv_menu_lib_name)).getText().toString());
    }

    @Test
    public void myBanksByCategoryAndDelete() throws Exception {
        start();
        pickCurrent(1001);
        study.findViewById(R.id.main_button_zjlx).performClick();
        ExpandableListView list = find(d.waitFor(ActLibManage.class).getWindow().getDecorView(), ExpandableListView.class);
        // My banks shows two category groups, and the row of the current bank 1001 hides its
        // delete button.
        assertTrue(d.settleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 2, 10000));
        assertEquals("会计基础", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)).getText().toString());
        assertEquals(View.GONE, row(list, 1001).findViewById(R.id.btn_lib_delete).getVisibility());
        row(list, 1003).findViewById(R.id.btn_lib_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The group count falls from 2 to 1 after deleting 1003, so that bank was alone in its
        // group; it must also be gone from the database.
        assertTrue(d.settleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1, 10000));
        assertNull(row(list, 1003));
        assertNull(ExamDbHelper.getInstance().getLibDao().getLib(1003L));
    }

    @Test
    public void searchListsOnlyMatchingBanksAndRefusesAnEmptyKeyword() throws Exception {
        start();
        pickCurrent(1001);
        study.findViewById(R.id.main_button_gdss).performClick();
        ExamRelatedActivity search = d.waitFor(ExamRelatedActivity.class);
        search.findViewById(R.id.btn_search).performClick();
        d.settle();
        // An empty keyword shows the string resource as a toast and leaves the search screen on
        // top.
        assertEquals(search.getString(R.string.exam_search_empty), toast());
        assertSame(search, d.top());
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("财经");
        search.findViewById(R.id.btn_search).performClick();
        ListView list = find(d.waitFor(CommonFragActivity.class).getWindow().getDecorView(), ListView.class);
        assertTrue(d.settleUntil(() -> !shown(list).isEmpty(), 10000));
        // The first keyword matches only bank 1003.
        assertEquals(List.of(1003L), shown(list));

        // a row that showed the paid bank shows 免费 again once it is reused for a free one
        d.top().onBackPressed();
        d.waitFor(ExamRelatedActivity.class);
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("2014");
        search.findViewById(R.id.btn_search).performClick();
        ListView all = find(d.waitFor(CommonFragActivity.class).getWindow().getDecorView(), ListView.class);
        assertTrue(d.settleUntil(() -> shown(all).containsAll(List.of(1003L, 1004L)), 10000));
        View row = null;
        // 1004's row is built first and then passed back as convertView for 1003, so the final row
        // is a reused view last bound to the paid bank. Its price view must be visible afterwards.
        for (long id : new long[] {1004, 1003}) {
            for (int i = 0; i < all.getCount(); i++) {
                if (all.getItemAtPosition(i) instanceof ExamLib && ((ExamLib) all.getItemAtPosition(i)).lib_id == id) row = all.getAdapter().getView(i, row, all);
            }
        }
        assertEquals(View.VISIBLE, row.findViewById(R.id.priceTextView).getVisibility());
    }
}
