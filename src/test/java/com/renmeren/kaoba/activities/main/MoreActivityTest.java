/*
 * Checks the account screens reached from the fourth home tab, each test starting from a freshly
 * registered random phone account. Some tests look at what reached the server, through
 * AccountApi's list of opinions and the Users records. Others look at what the UI shows: the
 * profile fields, the tab's header following edits and a picked avatar, and the update-check
 * toast. tearDown resets static state between tests.
 */
package com.renmeren.kaoba.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.im.profile.MyProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import stub.server.AccountApi;
import stub.server.Users;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        AppDriver d = AppDriver.launch();
        Activity home = d.register(AppDriver.newPhone(), "pw1234");
        d.tab(home, 3).findViewById(R.id.feedback_item).performClick();
        Activity feedback = d.waitFor(FeedBackAcitivy.class);
        // The nanoTime suffix makes the text unique, so a match proves this run's feedback arrived
        // and not an earlier test's.
        String opinion = "题目太少 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedback_opinion)).setText(opinion);
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.org");
        d.clickTitleRight(feedback, 0);
        // Home back on top means the feedback screen finished after sending.
        d.waitFor(HomeTabActivity.class);
        boolean found = false;
        // Holds the list's lock while scanning, so appends made under the same lock cannot
        // interleave with the loop.
        synchronized (AccountApi.opinions) {
            for (Map<String, String> o : AccountApi.opinions) {
                // Uses |= so the scan keeps going; any entry with both fields matching sets found.
                found |= opinion.equals(o.get("opinion")) && "me@example.org".equals(o.get("contact"));
            }
        }
        assertTrue(found);
    }

    @Test
    public void profileShowsAndSavesAnEdit() throws Exception {
        AppDriver d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        Activity home = d.register(phone, "pw1234");
        d.tab(home, 3).findViewById(R.id.user_info).performClick();
        Activity profile = d.waitFor(MyProfileActivity.class);
        EditText nickname = (EditText) profile.findViewById(R.id.profile_nickname);
        // The profile loads asynchronously, and a new account's nickname is expected to equal its
        // phone number.
        d.settleUntil(() -> phone.equals(nickname.getText().toString()), 10000);
        assertEquals(phone, nickname.getText().toString());

        nickname.setText("小明");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("xm@example.org");
        d.clickTitleRight(profile, 0);
        // Waits until the server has the new email, then checks both saved fields.
        d.settleUntil(() -> "xm@example.org".equals(Users.byAccount(phone).email), 10000);
        assertEquals("小明", Users.byAccount(phone).nickname);
        assertEquals("xm@example.org", Users.byAccount(phone).email);
    }

    @Test
    public void meTabHeaderShowsTheUserAndFollowsProfileEditsAndTheAvatar() throws Exception {
        AppDriver d = AppDriver.launch();
        String phone = AppDriver.newPhone();
        Activity me = d.tab(d.register(phone, "pw1234"), 3);
        TextView name = me.findViewById(R.id.user_name), desc = me.findViewById(R.id.user_desc);
        // The header's name view starts with the phone number; the same view references are reused
        // below to see later edits.
        assertTrue(d.settleUntil(() -> phone.equals(name.getText().toString()), 10000));

        me.findViewById(R.id.user_info).performClick();
        Activity profile = d.waitFor(MyProfileActivity.class);
        EditText nickname = profile.findViewById(R.id.profile_nickname);
        d.settleUntil(() -> phone.equals(nickname.getText().toString()), 10000);
        nickname.setText("小红");
        ((EditText) profile.findViewById(R.id.profile_title)).setText("考研党");
        d.clickTitleRight(profile, 0);
        // The header must pick up both edits without the tab being rebuilt.
        assertTrue(d.settleUntil(() -> "小红".equals(name.getText().toString()) && "考研党".equals(desc.getText().toString()), 10000));

        // the gallery answers the avatar's pick with a 6x3 picture
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 6x3 PNG whose width of 6 later identifies it in the avatar view.
        Bitmap.createBitmap(6, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://gallery/image/1");
        // The content resolver serves these bytes for the picked URI.
        shadowOf(d.app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        profile.findViewById(R.id.profile_avatar).performClick();
        d.settle();
        // The avatar click opened a screen outside the app, recorded last in outside; it is
        // answered with RESULT_OK and the picked URI.
        shadowOf(profile).receiveResult(d.outside.get(d.outside.size() - 1), Activity.RESULT_OK, new Intent().setData(picked));
        ImageView avatar = me.findViewById(R.id.user_avatar);
        // A width of 6 tells the picked picture apart from whatever the view showed before; this
        // waits up to 20 s.
        assertTrue(d.settleUntil(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 6, 20000));
    }

    @Test
    public void updateCheckAnswersThroughTheUpdateService() throws Exception {
        AppDriver d = AppDriver.launch();
        Activity home = d.register(AppDriver.newPhone(), "pw1234");
        d.tab(home, 3).findViewById(R.id.update_item).performClick();
        // Waits up to 10 s for the toast, then asserts it, so a timeout fails with the actual
        // text.
        d.settleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
