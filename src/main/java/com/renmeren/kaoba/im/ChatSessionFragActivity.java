/*
 * Hosts the chat for one session. continueCreate reads the session id and group flag from the
 * intent, titles the screen with the group's name for a group chat, and adds a ChatSessionFragment
 * under the tag "chat" unless one is already there. onActivityResult passes on the picker results
 * the fragment would not otherwise receive, so the fragment handles every result in one place.
 */
package com.renmeren.kaoba.im;

import android.content.Intent;
import android.os.Bundle;

import com.renmeren.kaoba.R;
import com.renmeren.kaoba.activities.KBBaseActivity;
import com.dratera.improtocol.data.IMGroup;
import com.dratera.improtocol.data.helper.DatabaseHelper;

/**
 * The chat screen: hosts a ChatSessionFragment for the session in EXTRA_SESSION_ID, a group when
 * EXTRA_IS_GROUP is set. Pickers started by the chat's panels report back here and go on to the
 * fragment.
 */
public class ChatSessionFragActivity extends KBBaseActivity {

    public static final String EXTRA_SESSION_ID = "sid";
    public static final String EXTRA_IS_GROUP = "group";
    private static final String TAG_CHAT = "chat";

    private ChatSessionFragment fragment;

    @Override
    protected int titleType() {
        return 1;
    }

    @Override
    protected void continueCreate(Bundle savedInstanceState) {
        super.continueCreate(savedInstanceState);
        enableBackButton();
        // -1 is the id used when the intent carries no session id. The fragment is still created
        // with it.
        long sessionId = getIntent().getLongExtra(EXTRA_SESSION_ID, -1);
        boolean isGroup = getIntent().getBooleanExtra(EXTRA_IS_GROUP, false);
        if (isGroup) {
            IMGroup group = DatabaseHelper.getHelper().getGroupDao().getGroupById(sessionId);
            // A missing group row or a null name falls back to the group_default_name string.
            setTitle(group == null || group.getGroup_name() == null
                    ? getString(R.string.group_default_name) : group.getGroup_name());
        }

        // On recreation the fragment manager restores the fragment under TAG_CHAT. Looking it up
        // first avoids adding a second chat fragment, and the setters run only for a fresh one.
        fragment = (ChatSessionFragment) getSupportFragmentManager().findFragmentByTag(TAG_CHAT);
        if (fragment == null) {
            fragment = new ChatSessionFragment();
            fragment.setSessionId(sessionId);
            fragment.setGroup(isGroup);
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment, TAG_CHAT).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests the fragment did not start itself.
        if ((requestCode >> 16) == 0 && fragment != null) {
            // This runs only when the top 16 bits are zero. For example, 3 >> 16 gives 0 and is
            // forwarded, while 0x00010003 >> 16 gives 1, which the support library uses to mark a
            // fragment's own request, so it is not forwarded.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
