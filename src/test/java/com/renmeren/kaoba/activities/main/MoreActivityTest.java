package com.renmeren.kaoba.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;
import com.renmeren.kaoba.im.profile.MyProfileActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        String opinion = "题目太少 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.feedback_opinion)).setText(opinion);
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("me@example.org");
        d.clickTitleRight(feedback, 0);
        d.waitFor(HomeTabActivity.class);
        boolean found = false;
        synchronized (AccountApi.opinions) {
            for (Map<String, String> o : AccountApi.opinions) {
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
        d.settleUntil(() -> phone.equals(nickname.getText().toString()), 10000);
        assertEquals(phone, nickname.getText().toString());

        nickname.setText("小明");
        ((EditText) profile.findViewById(R.id.profile_email)).setText("xm@example.org");
        d.clickTitleRight(profile, 0);
        d.settleUntil(() -> "xm@example.org".equals(Users.byAccount(phone).email), 10000);
        assertEquals("小明", Users.byAccount(phone).nickname);
        assertEquals("xm@example.org", Users.byAccount(phone).email);
    }

    @Test
    public void updateCheckAnswersThroughTheUpdateService() throws Exception {
        AppDriver d = AppDriver.launch();
        Activity home = d.register(AppDriver.newPhone(), "pw1234");
        d.tab(home, 3).findViewById(R.id.update_item).performClick();
        d.settleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
