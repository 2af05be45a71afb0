/*
 * Exercises HttpConnectionUtil against a MockWebServer. The handler turns each callback into a
 * text event, and await waits for a number of them and resets the list. The tests then compare the
 * events and the recorded requests. Together they pin down how answers are sorted into handler
 * calls, how images are decoded, that the connection manager caps parallel requests, and how
 * JsonUtil parses.
 */
package com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Message;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.http.tools.JsonUtil;
import com.http.tools.RESTResult;
import com.ixtatra.community.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionUtilTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Synchronized, as the list is shared between the handler's callbacks and await.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by the bitmap callback so a test can check the decoded image.
     */
    private Bitmap bitmap;

    private final HttpHandler handler = new HttpHandler() {
        @Override
        protected void succeeded(String json) {
            events.add("succeeded " + json);
        }

        @Override
        protected void succeeded(Bitmap bm) {
            bitmap = bm;
            events.add("bitmap");
        }

        @Override
        protected void failed(String json) {
            events.add("failed " + json);
        }

        @Override
        protected void error() {
            events.add("error");
        }

        @Override
        protected void exception() {
            events.add("exception");
        }

        @Override
        protected void otherHandleMessage(Message msg) {
            events.add("other");
        }

        @Override
        protected void otherFailMessage(Message msg) {
            events.add("otherFail");
        }
    };

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Runs the main looper until at least count events arrive, for 10 s at most, then answers a
     * copy and clears the list so the next step starts empty; assertTrue fails the test on
     * timeout.
     */
    private List<String> await(int count) throws Exception {
        assertTrue(AppRunner.waitUntil(() -> events.size() >= count));
        List<String> seen = new ArrayList<>(events);
        events.clear();
        return seen;
    }

    @Test
    public void eachMethodSendsItsRequestAndCodeZeroSucceeds() throws Exception {
        // A success answer: code 0 with a data array.
        String ok = "{\"code\":0,\"data\":[1]}";
        String[] methods = {"GET", "POST", "PUT", "DELETE"};
        for (String method : methods) {
            server.enqueue(new MockResponse().setBody(ok));
            // Each request carries one extra header, token t1, which the server must receive.
            HttpConnectionUtil http = new HttpConnectionUtil(handler, Collections.singletonMap("token", "t1"));
            String url = server.url("/" + method).toString();
            switch (method) {
                case "GET": http.get(url); break;
                case "POST": http.post(url, "{\"a\":1}"); break;
                // PUT with a null body still sends the request, with an empty body as the check
                // below expects.
                case "PUT": http.put(url, null); break;
                default: http.delete(url); break;
            }
            // Success gives succeeded with the raw body, then other.
            assertEquals(Arrays.asList("succeeded " + ok, "other"), await(2));
            RecordedRequest request = server.takeRequest();
            assertEquals(method, request.getMethod());
            assertEquals("/" + method, request.getPath());
            assertEquals("t1", request.getHeader("token"));
            // startsWith allows a charset suffix after the media type.
            assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
            // Only POST carries a body; the other methods send none.
            assertEquals(method.equals("POST") ? "{\"a\":1}" : "", request.getBody().readUtf8());
        }
    }

    @Test
    public void otherAnswersGoToFailedExceptionOrError() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":5,\"msg\":\"no\"}"));
        new HttpConnectionUtil(handler).get(server.url("/").toString());
        // A non-zero code is a failure: failed with the body, then other and otherFail.
        assertEquals(Arrays.asList("failed {\"code\":5,\"msg\":\"no\"}", "other", "otherFail"), await(3));

        // HTTP 500 counts as exception even though the body says code 0.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"code\":0}"));
        new HttpConnectionUtil(handler).get(server.url("/").toString());
        assertEquals(Arrays.asList("exception", "other", "otherFail"), await(3));

        // A body that is not JSON also counts as exception.
        server.enqueue(new MockResponse().setBody("<html>"));
        new HttpConnectionUtil(handler).get(server.url("/").toString());
        assertEquals(Arrays.asList("exception", "other", "otherFail"), await(3));

        String refused = server.url("/").toString();
        // With the server shut down the connection is refused, which gives error.
        server.shutdown();
        new HttpConnectionUtil(handler).post(refused, "{}");
        assertEquals(Arrays.asList("error", "other", "otherFail"), await(3));
    }

    @Test
    public void bitmapAndGetPictureDecodeTheImage() throws Exception {
        // A 16-pixel-wide PNG from the test resources, served for both calls.
        Buffer png = new Buffer().readFrom(getClass().getResourceAsStream("/pointsapi/image/p1.png"));
        server.enqueue(new MockResponse().setBody(png));
        new HttpConnectionUtil(handler).bitmap(server.url("/p1.png").toString());
        assertEquals(Collections.singletonList("bitmap"), await(1));
        assertEquals(16, bitmap.getWidth());

        // Reset so that the second check sees only getPicture's image.
        bitmap = null;
        server.enqueue(new MockResponse().setBody(png));
        new HttpConnectionUtil(handler).getPicture(server.url("/p1.png").toString());
        assertEquals(Collections.singletonList("bitmap"), await(1));
        assertEquals(16, bitmap.getWidth());
    }

    @Test
    public void theManagerRunsAtMostFiveAtOnceAndThenTheRest() throws Exception {
        final AtomicInteger running = new AtomicInteger();
        final AtomicInteger most = new AtomicInteger();
        // Each answer is held 200 ms so requests overlap; running counts those in progress and
        // most keeps the peak.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                Thread.sleep(200);
                running.decrementAndGet();
                return new MockResponse().setBody("{\"code\":0}");
            }
        });
        // Seven requests: five start at once and two wait until earlier ones complete.
        for (int i = 0; i < 7; i++) {
            new HttpConnectionUtil(handler).get(server.url("/" + i).toString());
        }
        // Two events per request, succeeded and other: 7 × 2 = 14.
        assertEquals(14, await(14).size());
        // A peak of exactly five shows the cap was both reached and kept.
        assertEquals(HttpConnectionManager.MAX_CONNECTIONS, most.get());
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void toObjectThrowThrowsWhereToObjectAnswersNull() throws Exception {
        // The anonymous subclass keeps the generic type RESTResult<Object> for fastjson.
        TypeReference<RESTResult<Object>> type = new TypeReference<RESTResult<Object>>() {
        };
        RESTResult<Object> result = JsonUtil.toObject("{\"code\":3,\"data\":\"x\"}", type);
        assertEquals(3, result.getCode());
        // Serialising writes the fields back in the order code, then data.
        assertEquals("{\"code\":3,\"data\":\"x\"}", JsonUtil.toJson(result));
        // On malformed text toObject answers null, while toObjectThrow throws fastjson's
        // JSONException.
        assertNull(JsonUtil.toObject("{bad", type));
        assertNull(JsonUtil.toObjectThrow("", type));
        try {
            JsonUtil.toObjectThrow("{bad", type);
            fail();
        } catch (JSONException expected) {
        }
    }
}
