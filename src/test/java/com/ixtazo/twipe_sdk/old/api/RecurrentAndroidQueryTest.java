/*
 * Runs RecurrentAndroidQuery.sync against a local HTTP server. The server answers the first
 * failingRequests requests with failingStatus and "busy", and later ones with 200 and "answer n",
 * where n is the request count. That counter shows how many attempts sync made.
 */
package com.ixtazo.twipe_sdk.old.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ixtazo.twipe_sdk.OffMainThread;
import com.ixtazo.twipe_sdk.old.api.model.error.TWApiException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecurrentAndroidQueryTest {

    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /** status answered to the first requests, before a 200 */
    private int failingStatus;
    private int failingRequests;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port. sync reads it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counting starts at 1. With failingRequests 2, requests 1 and 2 fail and the third
            // gets "answer 3".
            boolean fail = requests.incrementAndGet() <= failingRequests;
            byte[] body = (fail ? "busy" : "answer " + requests.get()).getBytes();
            exchange.sendResponseHeaders(fail ? failingStatus : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void syncRetriesUpToTwiceThenGivesUp() throws Exception {
        failingStatus = 500;
        failingRequests = 2;
        assertEquals("answer 3", sync());
        assertEquals(3, requests.get());

        requests.set(0);
        // Three failures use up the first try and both retries. sync returns null after exactly 3
        // requests.
        failingRequests = 3;
        assertEquals(null, sync());
        assertEquals(3, requests.get());
    }

    @Test
    public void syncStopsAtTooManyRequests() throws Exception {
        failingStatus = 429;
        failingRequests = 1;
        // A 429 is not retried. sync throws with that status after a single request.
        assertEquals(429, assertThrows(TWApiException.class, this::sync).getStatusCode());
        assertEquals(1, requests.get());
    }

    private String sync() throws Exception {
        String[] result = {null};
        // sync runs on a worker thread while this thread idles the main looper.
        OffMainThread.run(() -> result[0] = new RecurrentAndroidQuery<>(RuntimeEnvironment.getApplication(),
                String.class, "http://127.0.0.1:" + server.getAddress().getPort() + "/list").sync());
        return result[0];
    }
}
