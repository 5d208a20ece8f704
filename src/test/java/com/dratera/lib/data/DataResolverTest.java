/*
 * Tests the observer plumbing. A DataResolver matches a change uri against each observer's
 * authority and path pattern and delivers on the observer's handler. A DataFetcher turns a change
 * into fetched data or an error for its listener. Both tests drive delivery by idling the main
 * looper by hand.
 */
package com.dratera.lib.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataResolverTest {

    private final Handler handler = new Handler(Looper.getMainLooper());

    static class Recorder extends DataObserver {
        final List<String> seen = new ArrayList<String>();

        Recorder(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(Uri uri, Object data) {
            seen.add(uri.getLastPathSegment() + "=" + data);
        }
    }

    @Test
    public void observerReceivesMatchingChangeOnItsHandlerUntilUnregistered() {
        DataResolver resolver = new DataResolver();
        Recorder lib = new Recorder(handler);
        Recorder other = new Recorder(handler);
        resolver.registerUriObserver("com.test", "lib/#", lib);
        resolver.registerUriObserver("com.test", "feed/#", other);

        resolver.notifyObservers(Uri.parse("content://com.test/lib/7"), "changed");
        // Nothing yet: the change is posted to the observer's handler, not delivered inside
        // notifyObservers.
        assertEquals(0, lib.seen.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[7=changed]", lib.seen.toString());
        // The feed/# pattern does not match a lib path, so other never hears of the change.
        assertEquals(0, other.seen.size());

        resolver.unregisterObserver(lib);
        resolver.notifyObservers(Uri.parse("content://com.test/lib/8"), "again");
        shadowOf(Looper.getMainLooper()).idle();
        // Still one entry, because after unregistering, the lib/8 change reaches no one.
        assertEquals(1, lib.seen.size());
    }

    @Test
    public void fetcherDeliversFetchedDataToItsListener() throws Exception {
        final List<String> results = new ArrayList<String>();
        DataFetcher<String, Integer> fetcher = new DataFetcher<String, Integer>(handler,
                new DataFetcher.FetcherListener<String, Integer>() {
                    @Override
                    public void onDataChanged(DataFetcher<String, Integer> f, Uri uri, String data) {
                        results.add(data);
                    }

                    @Override
                    public void onDataError(DataFetcher<String, Integer> f, Uri uri, String msg, int no) {
                        results.add("error " + msg);
                    }
                }) {
            @Override
            public String fetchData(Uri uri, Integer change) {
                // A negative change throws, and the fetcher reports it through onDataError with
                // the exception's message.
                if (change < 0)
                    throw new IllegalArgumentException("negative");
                return uri.getLastPathSegment() + ":" + (change * 2);
            }
        };
        // register takes only a path, so the singleton's static authority is set first to match
        // the uris sent below.
        DataResolver.authority = "com.renmeren";
        fetcher.register("fetchtest/#");
        DataResolver.getInstance().notifyObservers(Uri.parse("content://com.renmeren/fetchtest/3"), 21);
        DataResolver.getInstance().notifyObservers(Uri.parse("content://com.renmeren/fetchtest/4"), -1);
        // Each pass sleeps to let the fetches finish and then idles the looper to deliver the
        // results, for at most 300 passes of 10 ms.
        for (int i = 0; i < 300 && results.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistered so the shared resolver keeps no observer after this test.
        fetcher.unRegister();
        // The two results may arrive in either order; once sorted, "3:42" (21 times 2) comes
        // before "error negative".
        results.sort(null);
        assertEquals("[3:42, error negative]", results.toString());
    }
}
