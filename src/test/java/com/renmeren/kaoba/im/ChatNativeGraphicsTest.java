/*
 * Drives the chat screen under native graphics, so a real JPEG can be decoded, and checks that a
 * picked picture and a picked video reach the friend on the server, while a camera result with no
 * file adds no row. It borrows a ChatTest instance for its helpers. start must run first, because
 * it sets the driver field d that openChat and received read. Each attachment takes the same path:
 * set the content resolver's cursor, click the attach button, and settle so the pick intent is
 * recorded in d.outside. The test then answers that intent with a result.
 */
package com.renmeren.kaoba.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.renmeren.kaoba.AppDriver;
import com.renmeren.kaoba.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chat under native graphics, where pictures are decoded for real. A class of its own: a graphics
 * mode is a sandbox of its own, and the server stand-in is one per JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatNativeGraphicsTest {
    private final ChatTest c = new ChatTest();

    @After
    public void tearDown() {
        AppDriver.reset();
    }

    /** A video that gets no thumbnail is sent with the bundled icon as its thumbnail. */
    @Test
    public void aPictureAndAVideoWithNoThumbnailAreSentFromTheChatScreen() throws Exception {
        long a = c.start("Alice");
        AppDriver d = c.d;
        ChatSessionFragment chat = c.openChat(a);
        ChatSessionFragActivity act = (ChatSessionFragActivity) chat.getActivity();
        java.io.File image = new java.io.File(d.app.getCacheDir(), "photo.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            // Writes a real 1200 by 800 JPEG, which native graphics can decode when the picker
            // result is handled.
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        org.robolectric.fakes.RoboCursor pickedImage = new org.robolectric.fakes.RoboCursor();
        pickedImage.setColumnNames(java.util.Arrays.asList("_data", "_size"));
        pickedImage.setResults(new Object[][] { { image.getPath(), image.length() } });
        // The resolver answers the query for the picked content URI with this cursor, whose _data
        // column points at the file just written.
        shadowOf(act.getContentResolver()).setCursor(pickedImage);
        chat.getView().findViewById(R.id.chat_attach_toggle).performClick();
        chat.getView().findViewById(R.id.chat_attach_image).performClick();
        d.settle();
        // The last recorded outgoing intent is the picker the click started; answering it with
        // RESULT_OK and a content URI resumes the chat's result handling.
        shadowOf(act).receiveResult(d.outside.get(d.outside.size() - 1), Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://gallery/images/1")));
        // Polls for up to 20 seconds until the server holds a message of type 131073 from the
        // app's user to the friend; ChatTest pushes pictures under the same type.
        assertTrue(d.settleUntil(() -> c.received(a).contains(131073), 20000));

        // a photo the camera did not write sends nothing
        int shown = chat.adapter.getCount();
        chat.getView().findViewById(R.id.chat_attach_photo).performClick();
        d.settle();
        // The camera returns RESULT_OK but an empty intent and no file, so the row count taken
        // just before must not change.
        shadowOf(act).receiveResult(d.outside.get(d.outside.size() - 1), Activity.RESULT_OK, new Intent());
        assertEquals(shown, chat.adapter.getCount());

        // a video: the gallery opened by the attach panel's video button answers with a file
        java.io.File video = new java.io.File(d.app.getCacheDir(), "clip.mp4");
        // Zero bytes are not a decodable video, so no thumbnail can be made from this file.
        java.nio.file.Files.write(video.toPath(), new byte[5000]);
        org.robolectric.fakes.RoboCursor picked = new org.robolectric.fakes.RoboCursor();
        picked.setColumnNames(java.util.Arrays.asList("_data", "duration"));
        picked.setResults(new Object[][] { { video.getPath(), 3000L } });
        shadowOf(act.getContentResolver()).setCursor(picked);
        chat.getView().findViewById(R.id.chat_attach_toggle).performClick();
        chat.getView().findViewById(R.id.chat_attach_video).performClick();
        d.settle();
        Intent pick = d.outside.get(d.outside.size() - 1);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://gallery/video/1")));

        assertTrue(d.settleUntil(() -> c.received(a).contains(131075), 20000));
    }
}
