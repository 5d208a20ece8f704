/*
 * Runs a real download through ZHLoadManager against a local stub server and watches the download
 * manager's change notifications. setUp serves a 16-byte file and a path that throws, and
 * registers one observer for event codes 1 to 6. Each notification's first path segment is read as
 * its code and recorded in order.
 */
package com.dratera.lib.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dratera.lib.StaticWrapper;
import com.dratera.lib.data.DataObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZHLoadManagerTest {

    private final List<Integer> events = new ArrayList<Integer>();
    private final DataObserver observer = new DataObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(Uri uri, Object data) {
            // The event code is parsed from the first segment of the change uri; a segment that is
            // not a number would throw here.
            events.add(Integer.valueOf(uri.getPathSegments().get(0)));
        }
    };

    @Before
    public void setUp() throws Exception {
        StaticWrapper.appContext = RuntimeEnvironment.getApplication();
        StubServer s = StubServer.ensureRunning();
        // Sixteen ASCII bytes, which the success test checks as both the file content and
        // totalSize.
        s.raw("libtest/file.bin", req -> "0123456789abcdef".getBytes("UTF-8"));
        s.raw("libtest/broken.bin", req -> {
            throw new IllegalStateException("broken");
        });
        DownLoadResolver d = ZHLoadManager.getInstance().getDownloadManager();
        for (int e = 1; e <= 6; e++)
            d.addObserver(observer, e);
    }

    /**
     * Queues the download, then waits in steps of 10 ms, for at most 500 steps, until a finish (5)
     * or failure (6) event shows up, and returns the task's token.
     */
    private long download(String path, File file) throws Exception {
        long token = ZHLoadManager.getInstance().getDownloadManager().addTask(RuntimeEnvironment.getApplication(), -1,
                "http://www.studyhub.example/" + path, file.getAbsolutePath(), "t", 1);
        for (int i = 0; i < 500 && !(events.contains(5) || events.contains(6)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return token;
    }

    @Test
    public void downloadReportsStartThenFinish() throws Exception {
        // The d folder is not created here, so the download has to create it.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/file.bin");
        long token = download("libtest/file.bin", file);
        // 添加(1)、开始(2)、进度(3)...、完成(5)
        assertEquals(1, (int) events.get(0));
        assertEquals(2, (int) events.get(1));
        // Progress events can come in any number, so only the first two events and the last are
        // fixed.
        assertEquals(5, (int) events.get(events.size() - 1));
        assertEquals("0123456789abcdef", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        HttpDownloadInfo info = ZHLoadManager.getInstance().getDownloadManager().getLoadInfo(token);
        assertEquals(16, info.totalSize);
        assertEquals(Load.STATUS_FINISHED, ZHLoadManager.getInstance().getDownloadManager().getDownloadStatus(token));
    }

    @Test
    public void serverErrorReportsFailure() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d/broken.bin");
        long token = download("libtest/broken.bin", file);
        // A server error ends the event run with 6, and the task's stored row reads STATUS_FAILED.
        assertEquals(6, (int) events.get(events.size() - 1));
        assertTrue(token > 0);
        assertEquals(Load.STATUS_FAILED, LoadDbHelper.getInstance().getHttpDownloadDao().get(token).status);
    }
}
