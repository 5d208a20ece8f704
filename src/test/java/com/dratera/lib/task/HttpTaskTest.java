/*
 * Runs an HttpTask subclass against a local stub server's echo endpoint. A reply envelope with
 * data reaches onSuccess on the main thread, an error envelope reaches onFailure as a ZHException,
 * and a file block sent as multipart arrives as only its chosen bytes. run starts a task and pumps
 * the main looper until the callback has a result.
 */
package com.dratera.lib.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dratera.lib.async.Failure;
import com.dratera.lib.async.http.RequestParams;
import com.google.gson.reflect.TypeToken;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpTaskTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer s = StubServer.ensureRunning();
        // Echoes back the name field and, when a part named file was sent, its content as UTF-8; a
        // fail field instead answers with error 5001 naming the name.
        s.json("libtest/echo.json", req -> {
            if (req.get("fail") != null)
                throw new StubServer.ApiError(5001, "exists: " + req.get("name"));
            Map<String, String> data = new HashMap<>();
            data.put("name", req.get("name"));
            byte[] f = req.files.get("file");
            if (f != null)
                data.put("file", new String(f, "UTF-8"));
            return data;
        });
    }

    static class EchoTask extends HttpTask<Map<String, String>, Failure, Object> {
        final RequestParams params;

        EchoTask(RequestParams params, TaskCallback<Map<String, String>, Failure, Object> callback) {
            super("echo", callback, true);
            this.params = params;
        }

        @Override
        public void startRequest() {
            // Sends the test's params, with the second argument left null.
            execute(params, null);
        }

        @Override
        protected String getBaseUrl() {
            return "http://www.studyhub.example/";
        }

        @Override
        protected String getApiPath() {
            return "libtest/echo.json";
        }

        @Override
        protected Type getResponseType() {
            // The reply is read as a ZHResponse envelope around a string map, so the task either
            // unwraps the data or turns an error into a failure.
            return new TypeToken<ZHResponse<Map<String, String>>>() {
            }.getType();
        }

        @Override
        public Failure toFailure(Throwable error, String tip) {
            // Keeps both the tip and the cause, so tests can recover the ZHException through
            // getThrowable.
            return new Failure(tip, error);
        }
    }

    static class Result extends TaskCallback<Map<String, String>, Failure, Object> {
        Map<String, String> data;
        Failure failure;
        boolean main;

        @Override
        public void onSuccess(Map<String, String> result) {
            data = result;
            // Records whether the callback ran on the main looper, which the first test checks.
            main = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(Failure f) {
            failure = f;
        }
    }

    private static Result run(RequestParams params) throws InterruptedException {
        Result r = new Result();
        new EchoTask(params, r).execute();
        // Stops at the first result or after 500 steps of 10 ms; sleeping lets the request run,
        // and idling delivers the callback.
        for (int i = 0; i < 500 && r.data == null && r.failure == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return r;
    }

    @Test
    public void dataReplyReachesOnSuccessOnMainThread() throws Exception {
        RequestParams p = new RequestParams();
        // A Chinese name with a space and an ampersand must come back unchanged, so encoding and
        // decoding agree.
        p.put("name", "张三 & co");
        Result r = run(p);
        assertNull(r.failure);
        assertEquals("张三 & co", r.data.get("name"));
        assertTrue(r.main);
    }

    @Test
    public void errorEnvelopeReachesOnFailureAsZHException() throws Exception {
        RequestParams p = new RequestParams();
        p.put("name", "a");
        p.put("fail", "1");
        Result r = run(p);
        assertNull(r.data);
        ZHException e = (ZHException) r.failure.getThrowable();
        // The envelope's code and message land in status_code and desc: 5001 and "exists: a" for
        // name a.
        assertEquals(5001, e.status_code);
        assertEquals("exists: a", e.desc);
    }

    @Test
    public void multipartSendsOnlyTheFileBlock() throws Exception {
        File f = File.createTempFile("block", ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("0123456789".getBytes("UTF-8"));
        }
        RequestParams p = new RequestParams();
        p.put("name", "b");
        // Offset 3 and length 4 of "0123456789" pick the bytes at positions 3 to 6, so the server
        // sees "3456" and not the whole file.
        p.put("file", f, 3, 4);
        Result r = run(p);
        assertArrayEquals(new String[]{"b", "3456"}, new String[]{r.data.get("name"), r.data.get("file")});
    }
}
