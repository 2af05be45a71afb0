/*
 * Runs one JSON-over-HTTP request or image download per instance with OkHttp and reports each
 * stage to an HttpHandler as Android Messages. A verb method such as get or post stores method,
 * url and body through create, then pushes the instance to the HttpConnectionManager singleton.
 * Later, run does the blocking call and posts DID_START, then a result message or
 * DID_ERROR/DID_TIMEOUT, and in every case tells the manager didComplete. Since create overwrites
 * method, url and json, a second call before run replaces the first request's data.
 */
package com.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpConnectionUtil implements Runnable {
    //set header
    private Map<String, String> headers;

    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SO_TIMEOUT = 10000;

    private static final String CHARSET = "UTF_8";

    /**
     * GET
     */
    private static final int GET = 0;

    /**
     * POST
     */
    private static final int POST = 1;

    /**
     * PUT
     */
    private static final int PUT = 2;

    /**
     * DELETE
     */
    private static final int DELETE = 3;

    /**
     * GET bitmap
     */
    private static final int BITMAP = 4;
    /**
     * Handled exactly like BITMAP in run; both values are at or above BITMAP, which keeps them out
     * of processResponse.
     */
    private static final int GETPICTURE = 5;

    /**
     * about state
     */
    public static final int DID_START = 0;
    /**
     * Message.what codes that HttpHandler.handleMessage switches on; DID_START is sent first on
     * every run.
     */
    public static final int DID_ERROR = 1;
    public static final int DID_SUCCEED = 2;
    public static final int DID_TIMEOUT = 3;

    public static final int DID_GETPICTURE = 6;
    public static final int DID_GETPICTURE_1 = 7;

    /**
     * The value picks both the request shape and, through the method < BITMAP test, whether a text
     * result is sent.
     */
    private int method;
    private String url;
    private String json;
    private HttpHandler handler;
    private Bitmap bitmap;
    /**
     * Rebuilt on every run with 10-second connect, read and write timeouts.
     */
    OkHttpClient okHttpClient;

    /**
     * The default HttpHandler uses Handler's no-argument constructor, which binds to the calling
     * thread's Looper, so this constructor must run on a thread that has one.
     */
    public HttpConnectionUtil() {
        this(new HttpHandler());
    }


    public HttpConnectionUtil(Map<String, String> _headers) {
        this(new HttpHandler(), _headers);
    }

    public HttpConnectionUtil(HttpHandler _handler) {
        this(_handler, null);
    }

    /**
     * All constructors end here; handler must be non-null because run sends every message through
     * it.
     */
    public HttpConnectionUtil(HttpHandler _handler, Map<String, String> _headers) {
        handler = _handler;
        headers = _headers;
    }

    /**
     * json is only sent as a body for POST and PUT and is ignored by the other methods.
     */
    public void create(int method, String url, String json) {
        this.method = method;
        this.url = url;
        this.json = json;
        HttpConnectionManager.getInstance().push(this);
    }

    public void get(String url) {
        create(GET, url, null);
    }

    public void post(String url, String json) {
        create(POST, url, json);
    }

    public void put(String url, String json) {
        create(PUT, url, json);
    }

    public void delete(String url) {
        create(DELETE, url, null);
    }

    public void bitmap(String url) {
        create(BITMAP, url, null);
    }

    public void getPicture(String url) {
        create(GETPICTURE, url, null);
    }

    @Override
    public void run() {
        Message message = Message.obtain(handler, DID_START);
        handler.sendMessage(message);
        // A new client per run, so it shares no connection pool with other runs.
        okHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        // POST and PUT always get a body, an empty one when json is null, because OkHttp rejects
        // those methods without one.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            okhttp3.Response response = null;
            try {
                Request.Builder builder = null;
                switch (method) {
                    case GET:
                        builder = new Request.Builder().url(url);
                        addHeaders(builder);
                        Request request = builder.build();

                        Call call = okHttpClient.newCall(request);
                        // execute blocks this thread until the response arrives; any exception
                        // thrown while building or running the request ends in the DID_ERROR
                        // branch below.
                        response = call.execute();
                        break;
                    case POST:
                        builder = new Request.Builder().url(url);
                        addHeaders(builder);
                        if (json != null) {
                            builder.post(RequestBody.create(JSON, json));
                        } else {
                            builder.post(Util.EMPTY_REQUEST);
                        }
                        request = builder.build();

                        call = okHttpClient.newCall(request);
                        response = call.execute();
                        break;
                    case PUT:
                        builder = new Request.Builder().url(url);
                        addHeaders(builder);
                        if (json != null) {
                            builder.put(RequestBody.create(JSON, json));
                        } else {
                            builder.put(Util.EMPTY_REQUEST);
                        }
                        request = builder.build();

                        call = okHttpClient.newCall(request);
                        response = call.execute();
                        break;
                    case DELETE:
                        // DELETE carries no body here.
                        builder = new Request.Builder().url(url).delete();
                        addHeaders(builder);
                        request = builder.build();

                        call = okHttpClient.newCall(request);
                        response = call.execute();
                        break;
                    case BITMAP:
                    case GETPICTURE:
                        builder = new Request.Builder().url(url);
                        addHeaders(builder);
                        request = builder.build();

                        call = okHttpClient.newCall(request);
                        response = call.execute();
                        // The decoded bitmap goes out as DID_GETPICTURE, and no DID_SUCCEED
                        // follows for these two methods.
                        processBitmapEntity(response.body());
                        break;
                    // An unknown method leaves response null; for example method -1 is below
                    // BITMAP, so processResponse(null) throws a NullPointerException that is sent
                    // as DID_ERROR, while 9 sends nothing after DID_START.
                    default:
                        break;
                }
                // GET, POST, PUT and DELETE (0 to 3) send their body text; BITMAP and GETPICTURE
                // (4 and 5) have already sent their bitmap.
                if (method < BITMAP) processResponse(response);
            } catch (ConnectTimeoutException ex) {
                // The message object here is the header map, not the exception.
                Message msg = Message.obtain(handler, DID_TIMEOUT, headers);
                handler.sendMessage(msg);
            } catch (Exception ex) {
                Message msg = Message.obtain(handler, DID_ERROR, ex);
                handler.sendMessage(msg);
            }

        } finally {
            // Runs after success, after both catch branches, and for errors not caught above, so
            // the manager hears about every instance it ran.
            HttpConnectionManager.getInstance().didComplete(this);
        }
    }

    /**
     * Reads the whole body as text only for a 2xx status; any other status closes the body and
     * still sends DID_SUCCEED with an empty string, so a 404 reaches HttpHandler as "" and ends in
     * exception() there.
     */
    private void processResponse(okhttp3.Response response) throws IllegalStateException, IOException {
        String result = "";
        if (response.isSuccessful() && response.body() != null) {
            result = response.body().string();
        } else if (response.body() != null) {
            response.body().close();
        }
        Message msg = Message.obtain(handler, DID_SUCCEED, result);
        handler.sendMessage(msg);
    }

    /**
     * Decodes the whole stream, closes the body, and sends the result even when BitmapFactory
     * returns null for data it cannot decode.
     */
    private void processBitmapEntity(ResponseBody entity) throws IOException {
        Bitmap bm = BitmapFactory.decodeStream(entity.byteStream());
        entity.close();
        Message msg = Message.obtain(handler, DID_GETPICTURE, bm);
        handler.sendMessage(msg);

    }

    /**
     * Every request, GET and DELETE included, gets the JSON Content-Type; addHeader appends, so a
     * Content-Type key in headers is sent as a second value rather than replacing it.
     */
    private void addHeaders(Request.Builder httpMessage) {
        httpMessage.addHeader("Content-Type", "application/json;charset=UTF-8");
        if (headers != null) {
            for (String key : headers.keySet()) {
                httpMessage.addHeader(key, headers.get(key));
            }
        }
    }
}
