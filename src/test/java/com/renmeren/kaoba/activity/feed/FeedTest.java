/*
 * Drives the community tab end to end through the app's own screens under Robolectric. Each test
 * calls start to register a fresh user and reach the tab, then posts through post, reads the list
 * through shown and opens a feed's detail through open. The helpers read feeds straight from the
 * adapter of the fragment in R.id.content, so they see what the adapter holds, not only the rows
 * on screen. Waits use settleUntil with a ten-second limit wherever a server answer must arrive
 * first. tearDown resets the shared driver so no state carries into the next test.
 */
package com.renmeren.kaoba.activity.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.afrag.PreferenceUtil;
import com.renmeren.kaoba.dto.group.GroupComment;
import com.renmeren.kaoba.dto.group.GroupFeed;
import com.dratera.lib.pulltorefresh.PullToRefreshBase;
import com.dratera.lib.tabpage.TabBarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import stub.server.Users;

/** The community tab from the app's start: the feed list, posting, a feed's detail, praise and delete. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private AppDriver d;
    private FeedActivity tab;

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    /** Registers the app's user and opens the community tab. */
    private void start() throws Exception {
        d = AppDriver.launch();
        tab = (FeedActivity) d.tab(d.register(AppDriver.newPhone(), "pw1234"), 0);
    }

    private ListView list() {
        // Reaches the list through the fragment's internalView field, cast to ListView; it is
        // looked up again on every call, so a replaced fragment is picked up.
        return (ListView) ((FeedFrag) tab.getSupportFragmentManager().findFragmentById(R.id.content)).internalView;
    }

    /** The feed texts the list shows, in order. */
    private String shown() {
        StringBuilder s = new StringBuilder();
        // Items that are not feeds are skipped, and every feed text is followed by ';', so a check
        // such as startsWith("hello;") cannot be met by a longer text that merely begins with
        // hello.
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object o = list().getAdapter().getItem(i);
            if (o instanceof GroupFeed) {
                s.append(((GroupFeed) o).content).append(';');
            }
        }
        return s.toString();
    }

    private PostFeedActivity post(String text) {
        return post(text, null);
    }

    /** Writes a feed on the posting screen the tab's title button opens, with the picture the gallery gives, and sends it. */
    private PostFeedActivity post(String text, File photo) {
        // The tab's first right-hand title button opens the posting screen, and the same button
        // index on the posting screen sends the feed.
        d.clickTitleRight(tab, 0);
        PostFeedActivity p = d.waitFor(PostFeedActivity.class);
        ((EditText) p.findViewById(R.id.post_content)).setText(text);
        if (photo != null) {
            p.findViewById(R.id.post_photo).performClick();
            d.settle();
            // Robolectric's receiveResult answers the request intent passed as its first argument;
            // the last entry of outside goes there, and the result carries the photo file's URI as
            // its data, as a gallery pick would.
            shadowOf(p).receiveResult(d.outside.get(d.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        }
        d.clickTitleRight(p, 0);
        // Settling after the send lets it run, so callers can check isFinishing on the returned
        // screen: finishing means the feed was accepted, and still open means it was refused.
        d.settle();
        return p;
    }

    private GroupFeedDetailActivity open(String text) {
        ListView lv = list();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof GroupFeed && text.equals(((GroupFeed) o).content)) {
                // A freshly built row from getView is handed to performItemClick; every row with
                // exactly this text is clicked, and the detail screen is awaited only afterwards.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
            }
        }
        return d.waitFor(GroupFeedDetailActivity.class);
    }

    private static String tabText(GroupFeedDetailActivity a, int i) {
        // The label is trimmed, so padding around the tab text does not affect the comparisons.
        return ((TextView) a.tabBar.getTabView(i)).getText().toString().trim();
    }

    @Test
    public void feedsWithPicturesOfTwoUsersListNewestFirstAndEmptyIsRefused() throws Exception {
        start();
        // A second user is created on the stub server and posts with a plain HTTP request, as
        // another client would, into the bank that is current for the app's user.
        long b = Users.add(AppDriver.newPhone(), "pw1234", "Bob").id;
        // Bob's client posts to the same bank
        try (InputStream in = new URL("http://www.studyhub.example/m_feed/post.json?cuid=" + b
                + "&qbankid=" + PreferenceUtil.getInstance().getCurLibId() + "&content=" + URLEncoder.encode("from Bob", "UTF-8"))
                .openStream()) {
            in.readAllBytes();
        }
        File[] pics = { new File(d.app.getCacheDir(), "a.png"), new File(d.app.getCacheDir(), "b.png") };
        // The two PNGs differ in width (4 and 5 pixels), so their bytes differ and a swapped
        // picture would fail the byte comparison below.
        for (int i = 0; i < 2; i++) ImageIO.write(new BufferedImage(4 + i, 4, BufferedImage.TYPE_INT_RGB), "png", pics[i]);
        assertTrue(post("from Alice", pics[0]).isFinishing());
        assertTrue(post("again", pics[1]).isFinishing());
        // Newest first: the two feeds posted from this app come before the one sent earlier over
        // HTTP.
        assertTrue(d.settleUntil(() -> shown().startsWith("again;from Alice;from Bob;"), 10000));
        // each shows its own picture
        ListView lv = list();
        // n counts down from 1 because the list is newest first: the first feed row holds the
        // second picture and the next one the first. The loop stops once n drops below 0, so the
        // earlier feed without a picture is never checked, and rows that are not feeds leave n
        // unchanged.
        for (int i = 0, n = 1; n >= 0; i++) {
            if (!(lv.getAdapter().getItem(i) instanceof GroupFeed)) continue;
            ImageView photo = lv.getAdapter().getView(i, null, lv).findViewById(R.id.feed_photo);
            // photo is declared inside the loop, so each lambda waits on that row's own image
            // view.
            assertTrue(d.settleUntil(() -> photo.getDrawable() != null, 10000));
            try (InputStream in = new URL(((GroupFeed) lv.getAdapter().getItem(i)).photo).openStream()) {
                // The feed's photo URL is fetched and its bytes must equal the file that was
                // picked.
                assertArrayEquals(Files.readAllBytes(pics[n--].toPath()), in.readAllBytes());
            }
        }

        // Text of only spaces must be refused: the posting screen stays open and shows its custom
        // toast, whose text sits in the titleTv view.
        PostFeedActivity empty = post("  ");
        assertFalse(empty.isFinishing());
        assertEquals("content is empty", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.titleTv)).getText());
        // The refused screen is finished by hand, and after settling the list must be unchanged.
        empty.finish();
        d.settle();
        assertTrue(shown().startsWith("again;from Alice;from Bob;"));
    }

    @Test
    public void detailShowsCommentAndPraiseCountsOnceAndWithdraws() throws Exception {
        start();
        post("hello");
        assertTrue(d.settleUntil(() -> shown().startsWith("hello;"), 10000));
        GroupFeedDetailActivity a = open("hello");
        d.settle();
        assertEquals("hello", ((TextView) a.findViewById(R.id.feed_content)).getText().toString());
        ((EditText) a.findViewById(R.id.comment_input)).setText("nice");
        a.findViewById(R.id.send_btn).performClick();
        // The wait ends only when both the comment tab's label and the adapter of the shown tab
        // have taken in the new comment.
        assertTrue(d.settleUntil(() -> tabText(a, 0).equals("评论 1") && a.currentAdapter.getCount() == 1, 10000));
        assertEquals("nice", ((GroupComment) a.currentAdapter.getItem(0)).content);
        assertEquals("赞 0", tabText(a, 1));
        // the sticky bar shown once the header scrolls away carries the same tabs
        assertEquals("评论 1", ((TextView) ((TabBarView) a.findViewById(R.id.tab_bar_sticky)).getTabView(0)).getText().toString().trim());

        // a double tap sends the praise twice before the answer comes
        a.findViewById(R.id.praise_btn).performClick();
        a.findViewById(R.id.praise_btn).performClick();
        d.settle();
        // A single settle follows both clicks, and the label must show a count of 1, not 2.
        assertEquals("赞 1", tabText(a, 1));
        a.selectTab(1);
        assertTrue(d.settleUntil(() -> a.currentAdapter.getCount() > 0, 10000));
        // Once the praise tab has any row, one more settle gives a duplicate row time to arrive
        // before the count is checked to be exactly 1.
        d.settle();
        assertEquals(1, a.currentAdapter.getCount()); // the praiser, once
        // A third click on the same button withdraws the praise and takes the label back to zero.
        a.findViewById(R.id.praise_btn).performClick();
        assertTrue(d.settleUntil(() -> tabText(a, 1).equals("赞 0"), 10000));
    }

    @Test
    public void aRemovedFeedListIsNotRefreshedByALaterPost() throws Exception {
        start();
        // The list view is kept before its fragment is removed, so it can still be inspected
        // afterwards.
        ListView lv = list();
        tab.getSupportFragmentManager().beginTransaction().remove(tab.getSupportFragmentManager().findFragmentById(R.id.content)).commit();
        d.settle();
        post("later");
        // The list's grandparent is the pull-to-refresh container, and it must not start
        // refreshing after the post, because its fragment has already left the screen.
        assertFalse(((PullToRefreshBase<?>) lv.getParent().getParent()).isRefreshing());
    }

    @Test
    public void ownFeedDeletedLeavesTheList() throws Exception {
        start();
        post("mine");
        assertTrue(d.settleUntil(() -> shown().startsWith("mine;"), 10000));
        GroupFeedDetailActivity a = open("mine");
        d.settle();
        // Deleting from the detail closes that screen, and the feed list must drop the text within
        // the wait.
        a.findViewById(R.id.delete_btn).performClick();
        d.settle();
        assertTrue(a.isFinishing());
        assertTrue(d.settleUntil(() -> !shown().contains("mine;"), 10000));
    }
}
