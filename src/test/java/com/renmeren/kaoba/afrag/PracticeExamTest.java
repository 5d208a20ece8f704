/*
 * Walks through practice, mock exams, favourites, error reports, payment and the bank's user list
 * on the app's own screens. Each test starts from a fresh registration with bank 1001 current.
 * start delegates to an ExamBankTest instance and copies its driver and study tab, so both classes
 * share one set of helpers and the same static driver that tearDown resets. open and back detect
 * screen changes by waiting until another activity is on top. answer ticks options by their tags,
 * and shown maps the question text on screen back to a subject in the local database, so checks
 * can name subjects by id.
 */
package com.renmeren.kaoba.afrag;

import static com.renmeren.kaoba.afrag.ExamBankTest.find;
import static com.renmeren.kaoba.afrag.ExamBankTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.CategoryActivity;
import com.renmeren.kaoba.activities.bank.KBLibDetailActivity;
import com.renmeren.kaoba.activities.bank.PayActivity;
import com.renmeren.kaoba.afrag.view.OptionGroupView;
import com.renmeren.kaoba.datacache.ExamDbHelper;
import com.renmeren.kaoba.datacache.dto.ExamSubCategory;
import com.renmeren.kaoba.datacache.dto.ExamSubject;
import com.renmeren.kaoba.datacache.dto.KBOrder;
import com.renmeren.kaoba.datacache.dto.KBUser;
import com.renmeren.kaoba.im.ChatSessionFragActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.ExamApi;
import stub.server.Users;

/** Practice and mock exams on the current bank (1001, synced and downloaded at start), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PracticeExamTest {
    private final ExamBankTest banks = new ExamBankTest();
    private AppDriver d;
    private Activity study;

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    private void start() throws Exception {
        banks.start();
        // Making 1001 current waits until that bank has been downloaded.
        banks.pickCurrent(1001);
        d = banks.d;
        study = banks.study;
    }

    /** Opens a screen by a click and returns it once it is on top. */
    private Activity open(View v) {
        // The activity on top before the click is remembered, so the wait can tell when a
        // different one replaces it.
        Activity prev = d.top();
        v.performClick();
        assertTrue(d.settleUntil(() -> d.top() != prev, 10000));
        return d.top();
    }

    private void back() {
        Activity a = d.top();
        // Presses back on the current top activity and waits until that activity is no longer on
        // top.
        a.onBackPressed();
        assertTrue(d.settleUntil(() -> d.top() != a, 10000));
    }

    /** Ticks the options with these labels (and confirms a multiple choice). */
    private static void answer(View root, String... labels) {
        OptionGroupView g = find(root, OptionGroupView.class);
        List<View> options = new ArrayList<>();
        // The options are copied into a list before any click, so the loop runs over a fixed set
        // even if a click moves on to the next question.
        for (int i = 0; i < g.getChildCount(); i++) options.add(g.getChildAt(i));
        // An option is ticked when its tag is one of the given labels.
        for (View o : options) if (Arrays.asList(labels).contains(o.getTag())) o.performClick();
        // A last child without a tag is taken as the confirm button and clicked after the ticks; a
        // group whose last child carries a tag gets no extra click.
        if (options.get(options.size() - 1).getTag() == null) options.get(options.size() - 1).performClick();
    }

    /** The bank's subject whose question is on screen. */
    private static ExamSubject shown(View root) {
        for (ExamSubject s : ExamDbHelper.getInstance().getSubjectDao().getSubjects(1001)) {
            ArrayList<View> out = new ArrayList<>();
            // With FIND_VIEWS_WITH_TEXT this matches any view whose text contains the question,
            // ignoring case. The first matching subject, in the order the database returns them,
            // is taken, and null is returned when none is on screen.
            root.findViewsWithText(out, s.question, View.FIND_VIEWS_WITH_TEXT);
            if (!out.isEmpty()) return s;
        }
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static <T> List<T> items(ListView lv, Class<T> cls) {
        List<T> out = new ArrayList<>();
        // Keeps only items of the given class, in list order, skipping rows of other types.
        for (int i = 0; i < lv.getCount(); i++) if (cls.isInstance(lv.getItemAtPosition(i))) out.add(cls.cast(lv.getItemAtPosition(i)));
        return out;
    }

    /** Opens the only group of a FragSubCategory screen, checking its name and count. */
    private Activity openGroup(Activity list, String name, int count) {
        ListView lv = find(list.getWindow().getDecorView(), ListView.class);
        assertTrue(d.settleUntil(() -> items(lv, ExamSubCategory.class).size() == 1, 10000));
        ExamSubCategory g = items(lv, ExamSubCategory.class).get(0);
        // The name and count are joined into one string, so the expected value is the category
        // name followed directly by the count.
        assertEquals(name + count, g.catName + g.count());
        Activity prev = d.top();
        // The row is matched by identity with the item read above and clicked with a null view.
        for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i) == g) lv.performItemClick(null, i, i);
        assertTrue(d.settleUntil(() -> d.top() != prev, 10000));
        return d.top();
    }

    @Test
    public void practiceRecordsAnswersListsTheWrongOneAndCountsThem() throws Exception {
        start();
        Activity p = open(study.findViewById(R.id.main_button_xszl));
        View root = p.getWindow().getDecorView();
        answer(root, "A");          // 1: right, goes on
        answer(root, "C");          // 2: wrong, stays
        assertEquals(2, shown(root).subject_id);
        // The wrong answer left question 2 on screen, so next is pressed by hand.
        p.findViewById(R.id.btn_subject_next).performClick();
        answer(root, "A", "B", "D"); // 3: right
        // After the right multiple-choice answer, question 4 is shown.
        assertEquals(4, shown(root).subject_id);
        back();
        Activity list = open(study.findViewById(R.id.main_button_wddt));
        // The wrong-answer list has one group holding one question, which must be question 2.
        Activity wrong = openGroup(list, "会计要素", 1);
        assertEquals(2, shown(wrong.getWindow().getDecorView()).subject_id);
        back();
        // The two backs leave the question screen and the list, returning to the study tab.
        back();
        d.clickTitleRight(study, 0);
        Activity stats = open(study.findViewById(R.id.tv_menu_stats));
        // of the default bank's 5 questions, known from its info
        assertEquals("您已经做过3题，占总题数的60.00%", text(stats, R.id.tv_count));
        // The right-answer rate is taken over all 5 questions, not the 3 done: 2 of 5 gives
        // 40.00%, whereas 2 of 3 would give 66.67%. The 3 done of 5 give the 60.00% above.
        assertEquals("您共做对了2题，正确率40.00%", text(stats, R.id.tv_right));
    }

    @Test
    public void favouriteIsListedUnderFavourites() throws Exception {
        start();
        Activity p = open(study.findViewById(R.id.main_button_xszl));
        // A right answer to question 1 moves on, so the favourite is set on question 2.
        answer(p.getWindow().getDecorView(), "A");
        p.findViewById(R.id.btn_subject_fav).performClick();
        // Once the favourite is set, the button shows the unfavourite string.
        assertEquals(p.getString(R.string.exam_unfav), text(p, R.id.btn_subject_fav));
        back();
        Activity fav = openGroup(open(study.findViewById(R.id.main_button_wdsc)), "会计要素", 1);
        assertEquals(2, shown(fav.getWindow().getDecorView()).subject_id);
    }

    @Test
    public void mockExamScoresByMarksWithAnswerCardAndRanking() throws Exception {
        start();
        Activity intro = open(study.findViewById(R.id.main_button_msst));
        // Question count, duration, full marks and pass marks, joined with single spaces.
        assertEquals("5题 10分钟 12分 7分", text(intro, R.id.tv_question_count) + " " + text(intro, R.id.tv_duratrino)
                + " " + text(intro, R.id.tv_full_marks) + " " + text(intro, R.id.tv_pass_marks));
        // no photo saved: the avatar keeps its placeholder, and the account token is given to no image loader
        assertNull(ImageLoader.getInstance().getLoadingUriForView((ImageView) intro.findViewById(R.id.iv_cover)));
        Activity exam = open(intro.findViewById(R.id.btn_random_exam));
        View root = exam.getWindow().getDecorView();
        float score = 0;
        // Three questions are answered in the pattern right, wrong, right, each read from the
        // screen before it is answered.
        for (boolean right : new boolean[] {true, false, true}) {
            ExamSubject s = shown(root);
            List<String> ans = Arrays.asList(s.answer.split(","));
            // The wrong answer ticks B when the right answer contains A, and A otherwise, so the
            // ticked set never equals the right one: if A is in the answer, ticking only B leaves
            // A out.
            answer(root, right ? s.answer.split(",") : new String[] {ans.contains("A") ? "B" : "A"});
            // Only right answers add the subject's score to the expected total.
            score += right ? s.score : 0;
        }
        Activity result = open(exam.findViewById(R.id.btn_exam_submit));
        // The total is formatted to one decimal place, so a total of 5 must show as 5.0.
        assertEquals(String.format("考试成绩    %.1f分", score), text(result, R.id.score));
        assertEquals("答题数量   3题", text(result, R.id.count));

        GridView card = find(open(result.findViewById(R.id.answerCardButton)).getWindow().getDecorView(), GridView.class);
        List<String> marks = new ArrayList<>();
        for (int i = 0; i < card.getCount(); i++) {
            // Each cell's mark is read from its content description.
            marks.add(card.getAdapter().getView(i, null, card).getContentDescription().toString());
        }
        // Five cells: the three answered in the loop's pattern, then the two left unanswered.
        assertEquals(Arrays.asList("答对", "答错", "答对", "未答", "未答"), marks);
        back();
        ListView rank = find(open(result.findViewById(R.id.rankButton)).getWindow().getDecorView(), ListView.class);
        // The ranking comes from the server, so the wait ends once any ranked entry is listed.
        assertTrue(d.settleUntil(() -> !items(rank, KBOrder.class).isEmpty(), 10000));
        KBOrder mine = items(rank, KBOrder.class).get(0); // the user's own place comes first
        assertEquals(PreferenceUtil.getUserId(), mine.user.user_id);
        // The own entry's score must match the computed total within 0.01, which allows for float
        // rounding.
        assertEquals(score, mine.score, 0.01);
    }

    @Test
    public void errorReportWithAReasonReachesTheServerAndAnEmptyOneIsRefused() throws Exception {
        start();
        Activity p = open(study.findViewById(R.id.main_button_xszl));
        // The server's report list may already hold entries, so only growth from this count is
        // checked.
        int before = ExamApi.errorReports.size();
        for (String reason : new String[] {"答案应为B", ""}) {
            p.findViewById(R.id.btn_subject_report).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.report_reason)).setText(reason);
            // The toast count is read before the click, so the wait ends on the toast this
            // submission shows.
            int toasts = ShadowToast.shownToastCount();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(d.settleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
            // An empty reason gets the refusal toast, and a filled one gets the done string.
            assertEquals(reason.isEmpty() ? "请填写纠错原因" : p.getString(R.string.exam_report_done), toast());
        }
        // Only the filled reason reaches the server. Its question id is 1, the first question,
        // still on screen because nothing was answered.
        assertEquals(before + 1, ExamApi.errorReports.size());
        assertEquals("答案应为B", ExamApi.errorReports.get(before).get("reason"));
        assertEquals("1", ExamApi.errorReports.get(before).get("qid"));
    }

    @Test
    public void paidBankStaysLockedAfterThePayScreen() throws Exception {
        // No bank is made current, so the test stays on the category screen to browse to the paid
        // bank.
        CategoryActivity cats = banks.start();
        d = banks.d;
        ExamBankTest.clickItem(cats.findViewById(R.id.lv_category_top), "公务员");
        ExamBankTest.clickItem(cats.findViewById(R.id.lv_category_sub), "行政职业能力测验");
        ListView list = find(d.waitFor(CommonFragActivity.class).getWindow().getDecorView(), ListView.class);
        assertTrue(d.settleUntil(() -> ExamBankTest.shown(list).contains(1004L), 10000));
        ExamBankTest.openRow(list, 1004);
        KBLibDetailActivity detail = d.waitFor(KBLibDetailActivity.class);
        // The detail shows the bank's fee; the action button then asks for confirmation before the
        // pay screen opens.
        assertEquals("30金币", text(detail, R.id.fee));
        detail.findViewById(R.id.actionButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PayActivity pay = d.waitFor(PayActivity.class);
        assertTrue(d.settleUntil(() -> text(pay, R.id.tv_pay_info).length() > 0, 10000));
        // The pay info must name the newest order the stub server recorded.
        assertEquals("订单" + ExamApi.orders.get(ExamApi.orders.size() - 1).get("order_id") + "，需支付30金币", text(pay, R.id.tv_pay_info));
        pay.findViewById(R.id.btn_pay).performClick();
        // Paying returns to the same detail screen and shows the failure toast.
        assertEquals(detail, d.waitFor(KBLibDetailActivity.class));
        assertEquals(pay.getString(R.string.exam_pay_failed), toast());
        FragLibDetail frag = (FragLibDetail) detail.getSupportFragmentManager().findFragmentById(R.id.root_layout);
        // The bank must still need payment, keep its download label and have no local directory,
        // and its order must keep status 0.
        assertEquals(1, frag.lib.need_pay);
        assertEquals("下载题库", text(detail, R.id.actionButton));
        assertNull(ExamBankTest.lib(1004).localDir);
        assertEquals(0, ExamApi.orders.get(ExamApi.orders.size() - 1).get("status"));
    }

    @Test
    public void bankUsersFromTheMenuOpenAChatWithOne() throws Exception {
        start();
        long other = Users.add(AppDriver.newPhone(), "pw1234", "小李").id;
        // The stub server records the new user as having downloaded bank 1001.
        ExamApi.downloaded(1001, other);
        // Opens the menu, from which the bank's user list is opened.
        d.clickTitleRight(study, 0);
        ListView lv = find(open(study.findViewById(R.id.tv_menu_users)).getWindow().getDecorView(), ListView.class);
        // every user who downloaded the bank, the app's own user (at start) among them
        assertTrue(d.settleUntil(() -> items(lv, KBUser.class).stream().anyMatch(u -> u.user_id == other), 10000));
        assertTrue(items(lv, KBUser.class).stream().anyMatch(u -> u.user_id == PreferenceUtil.getUserId()));
        for (int i = 0; i < lv.getCount(); i++) {
            // Only the other user's row is clicked, after its name label is checked on a freshly
            // built row.
            if (lv.getItemAtPosition(i) instanceof KBUser && ((KBUser) lv.getItemAtPosition(i)).user_id == other) {
                View row = lv.getAdapter().getView(i, null, lv);
                assertEquals("小李", ((TextView) row.findViewById(R.id.user_list_user_name)).getText().toString());
                lv.performItemClick(row, i, i);
            }
        }
        ChatSessionFragActivity chat = d.waitFor(ChatSessionFragActivity.class);
        // The chat screen's session id extra must be the other user's id; -1 is only the fallback
        // when the extra is absent.
        assertEquals(other, chat.getIntent().getLongExtra(ChatSessionFragActivity.EXTRA_SESSION_ID, -1));
    }
}
