package com.renmeren.kaoba.afrag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dratera.improtocol.AppPreference;
import com.dratera.improtocol.services.IMService;
import com.dratera.lib.StaticWrapper;
import com.dratera.lib.ZHApplication;
import com.dratera.lib.async.Failure;
import com.dratera.lib.list.KBPageData;
import com.dratera.lib.task.TaskCallback;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.bank.PayActivity;
import com.renmeren.kaoba.afrag.file.KBDownMgr;
import com.renmeren.kaoba.afrag.view.OptionGroupView;
import com.renmeren.kaoba.datacache.CategoryDbHelper;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.DataExchangeRsp;
import com.renmeren.kaoba.datacache.dto.ExamCategory;
import com.renmeren.kaoba.datacache.dto.ExamLib;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.engine.KBEngineFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.server.ExamApi;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExamBankTest {
    private static long user = 700;
    private Application app;

    /** Collects one callback answer. */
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
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ZHApplication.appContext = app;
        StaticWrapper.appContext = app;
        IMService.context = app;
        for (Class<?> c : new Class<?>[] {CategoryDbHelper.class, PreferenceUtil.class, com.renmeren.kaoba.afrag.file.FileMgr.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ExamDbHelper.release();
        AppPreference.getInstance().setUserId(++user);
        StubServer.ensureRunning();
    }

    private ExamLib download(long libId) throws Exception {
        ExamLib lib = new Result<ExamLib>() {{
            KBEngineFactory.getExamApi().getLibInfo(app, libId, this);
        }}.await().value;
        KBDownMgr.startDownload(app, lib);
        for (int i = 0; i < 500; i++) {
            ExamLib stored = ExamDbHelper.getInstance().getLibDao().getLib(libId);
            if (stored != null && stored.localDir != null) return stored;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("download did not end");
    }

    private static List<Long> ids(KBPageData<String, ExamLib> page) {
        List<Long> ids = new ArrayList<Long>();
        for (ExamLib l : page.data) ids.add(l.lib_id);
        return ids;
    }

    private static void answer(ViewGroup root, String... labels) {
        OptionGroupView options = find(root, OptionGroupView.class);
        for (int i = 0; i < options.getChildCount(); i++) {
            View o = options.getChildAt(i);
            for (String l : labels) if (l.equals(o.getTag())) o.performClick();
        }
        View last = options.getChildAt(options.getChildCount() - 1);
        if (last.getTag() == null) last.performClick();
    }

    private static <T> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void syncStoresTheServersCategories() throws Exception {
        new Result<DataExchangeRsp>() {{
            KBEngineFactory.getExamApi().syncData(app, this);
        }}.await();
        List<ExamCategory> tops = CategoryDbHelper.getInstance().getCategoryDao().getSubCategories(ExamCategory.ROOT_CAT_ID);
        assertEquals("会计从业资格", tops.get(0).title);
        assertEquals(2, CategoryDbHelper.getInstance().getCategoryDao().getSubCategories(2).size());
        // stored digests now match: the next exchange sends no categories and keeps the stored ones
        DataExchangeRsp again = new Result<DataExchangeRsp>() {{
            KBEngineFactory.getExamApi().syncData(app, this);
        }}.await().value;
        assertNull(again.classInfo);
        assertEquals(2, CategoryDbHelper.getInstance().getCategoryDao().getSubCategories(ExamCategory.ROOT_CAT_ID).size());
    }

    @Test
    public void categoryListNarrowsByYearAndSearchByKeyword() throws Exception {
        KBPageData<String, ExamLib> all = new Result<KBPageData<String, ExamLib>>() {{
            KBEngineFactory.getExamApi().getLibsByCategory(app, 11, 0, 0, 0, "", null, 0, this);
        }}.await().value;
        assertEquals(2, all.data.size());
        assertTrue(all.classKeyword.contains("会计基础"));
        KBPageData<String, ExamLib> y2013 = new Result<KBPageData<String, ExamLib>>() {{
            KBEngineFactory.getExamApi().getLibsByCategory(app, 11, 0, 0, 2013, "", null, 0, this);
        }}.await().value;
        assertEquals(1, y2013.data.size());
        assertEquals(1002L, y2013.data.get(0).lib_id);
        KBPageData<String, ExamLib> found = new Result<KBPageData<String, ExamLib>>() {{
            KBEngineFactory.getExamApi().getLibsByCategory(app, 0, 0, 0, 0, "财经", null, 0, this);
        }}.await().value;
        assertEquals(1, found.data.size());
        assertEquals(1003L, found.data.get(0).lib_id);
    }

    @Test
    public void downloadedBankBecomesCurrent() throws Exception {
        ExamLib lib = download(1001);
        assertEquals(5, ExamDbHelper.getInstance().getSubjectDao().getSubjects(1001).size());
        PreferenceUtil.getInstance().saveCurLib(lib);
        assertEquals(1001, PreferenceUtil.getInstance().getCurLibId());
        assertFalse(PreferenceUtil.getInstance().isCurLibRemote());
    }

    @Test
    public void myBanksByCategoryAndDelete() throws Exception {
        download(1001);
        download(1003);
        assertEquals(2, ExamDbHelper.getInstance().getLibDao().getLibSections().size());
        ExamDbHelper.getInstance().getLibDao().deleteLib(1003);
        assertEquals(1, ExamDbHelper.getInstance().getLibDao().getLibSections().size());
        assertTrue(ExamDbHelper.getInstance().getSubjectDao().getSubjects(1003).isEmpty());
        KBPageData<String, ExamLib> mine = new Result<KBPageData<String, ExamLib>>() {{
            KBEngineFactory.getExamApi().getUserbanks(app, PreferenceUtil.getUserId(), null, this);
        }}.await().value;
        assertTrue(ids(mine).contains(1001L));
    }

    @Test
    public void practiceRecordsAnswersAndTheWrongOneIsListed() throws Exception {
        download(1001);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FragSubjectList.launch(home, "练习", new FragSubjectList.SeqDataListener(1001));
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(CommonFragActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) a.getWindow().getDecorView();
        answer(root, "A");        // right
        answer(root, "C");        // wrong: stays on this subject
        a.findViewById(R.id.btn_subject_fav).performClick();
        a.findViewById(R.id.btn_subject_next).performClick();
        answer(root, "A", "B", "D"); // right
        List<ExamSubject> wrong = new FragSubCategory.WrongExamSubListener(1001).getDatas().get(0).subjects;
        assertEquals(1, wrong.size());
        assertEquals(2, wrong.get(0).subject_id);
        assertEquals(2, new FragSubCategory.FavoExamSubListener(1001).getDatas().get(0).subjects.get(0).subject_id);
        // statistics: three answered, two right
        assertEquals(3, ExamDbHelper.getInstance().getRecordDao().getAnsweredCount(1001));
        assertEquals(2, ExamDbHelper.getInstance().getRecordDao().getCorrectCount(1001));
    }

    @Test
    public void mockExamScoresByMarksAndIsRanked() throws Exception {
        ExamLib lib = download(1001);
        ActivityController<ExamFragActivity> c = Robolectric.buildActivity(ExamFragActivity.class,
                new Intent(app, ExamFragActivity.class).putExtra("ink_lib", lib)
                        .putExtra("ink_listener", new FragSubjectList.SeqDataListener(1001))).setup();
        ViewGroup root = (ViewGroup) c.get().getWindow().getDecorView();
        answer(root, "A");           // 2 marks
        answer(root, "C");           // wrong
        answer(root, "A", "B", "D"); // 4 marks
        c.get().findViewById(R.id.btn_exam_submit).performClick();
        Intent result = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(6f, result.getFloatExtra("ink_score", -1), 0.01);
        ArrayList<ExamSubject> card = (ArrayList<ExamSubject>) result.getSerializableExtra("ink_subjects");
        assertEquals(1, FragAnswerCard.state(card.get(0)));
        assertEquals(0, FragAnswerCard.state(card.get(1)));
        assertEquals(-1, FragAnswerCard.state(card.get(4)));
        assertEquals(1, ExamDbHelper.getInstance().getLibDao().getLib(1001L).examTimes);
        for (int i = 0; i < 200; i++) {
            KBPageData<String, KBOrder> rank = new Result<KBPageData<String, KBOrder>>() {{
                KBEngineFactory.getExamApi().getResultOrder(app, 1001, null, this);
            }}.await().value;
            if (!rank.data.isEmpty() && rank.data.get(0).user.user_id == user) {
                assertEquals(6f, rank.data.get(0).score, 0.01);
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("result not ranked");
    }

    @Test
    public void errorReportNeedsAReason() throws Exception {
        Result<Object> sent = new Result<Object>() {{
            KBEngineFactory.getExamApi().reportError(app, 1001, 1, "3", "A", "答案应为A,B,D", this);
        }}.await();
        assertNull(sent.failure);
        assertEquals("答案应为A,B,D", ExamApi.errorReports.get(ExamApi.errorReports.size() - 1).get("reason"));
        Result<Object> empty = new Result<Object>() {{
            KBEngineFactory.getExamApi().reportError(app, 1001, 1, "3", "A", "", this);
        }}.await();
        assertNotNull(empty.failure);
    }

    @Test
    public void paidBankStaysLockedAfterThePayScreen() throws Exception {
        int before = ExamApi.orders.size();
        ActivityController<PayActivity> c = Robolectric.buildActivity(PayActivity.class,
                new Intent(app, PayActivity.class).putExtra("key_ordertype", "qbank").putExtra("key_param", "1004")).setup();
        for (int i = 0; i < 300 && ExamApi.orders.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_pay).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c.get()).getResultCode());
        Result<ExamLib.DownInfo> load = new Result<ExamLib.DownInfo>() {{
            KBEngineFactory.getExamApi().getLoadInfo(app, 1004, 0, ExamLib.DownInfo.LOAD_OFFLINE, this);
        }}.await();
        assertNotNull(load.failure);
    }
}
