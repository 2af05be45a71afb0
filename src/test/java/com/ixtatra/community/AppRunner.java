/*
 * Keeps the test in charge of Robolectric's main looper. start builds an activity and drains
 * pending work, and next follows the intents an activity started. waitUntil alternates draining
 * with short sleeps so that work from other threads can land.
 */
package com.ixtatra.community;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.http.api.Api;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import pointsapi.PointsApiServer;

/**
 * Runs the app in Robolectric the way the system runs it: starts what an activity started, and lets
 * the main thread work while the app's own threads (HTTP, Glide) do theirs.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /**
     * Starts the points API stand-in on loopback and points the app at it.
     */
    public static PointsApiServer pointsApi() throws Exception {
        PointsApiServer server = new PointsApiServer();
        // These are static fields, so every later request in the run goes to this server.
        Api.midUrl = server.midUrl();
        // Images are served under /image/ of the same address.
        Api.imageBaseUrl = Api.midUrl + "/image/";
        return server;
    }

    /**
     * Creates, starts and resumes the activity the intent names.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component name, so the intent must be explicit.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate and resume, and makes the activity visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Starts the activity that this one started last, or answers null if it started none.
     */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity also removes the intent, so each started activity is followed
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AppRunner.<T>start(intent);
    }

    /**
     * Opens the mall page on url from an activity, as the app's screens do.
     */
    public static WebMallActivity openMall(String url) throws ClassNotFoundException {
        // A plain Activity serves only as the context that starts the mall page.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        WebMallActivity.startActivity(opener, url);
        return next(opener);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main thread run until the condition holds, for 10 s at most.
     */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        // 10_000_000_000 ns is 10 s; nanoTime is used because it never jumps with the wall clock.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            // The 20 ms pause gives HTTP and Glide threads time to post their results.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The web view that a web page activity shows.
     */
    public static WebView webView(Activity activity) {
        // The page set its web view itself as the content, so it is the first child of
        // android.R.id.content.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Calls the mall page's bridge as its JavaScript does, with callback "cb", and lets the main
     * thread run. Answers what the bridge answers the call; answers to the callback are evaluated
     * in the page.
     */
    public static String callBridge(Activity mall, String method, String data) throws Exception {
        // _dsbridge is the name under which DWebView registers its bridge object.
        Object bridge = shadowOf(webView(mall)).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        // setAccessible allows the call even when the bridge's class is not public.
        call.setAccessible(true);
        // The arguments are the JSON the page's script would send: the data, plus _dscbstub naming
        // the callback cb.
        String answer = (String) call.invoke(bridge, method, "{\"data\":" + data + ",\"_dscbstub\":\"cb\"}");
        idle();
        return answer;
    }

    /**
     * The view of the dialog that CustomDialog shows on this activity, or null when none shows.
     */
    public static View dialog(FragmentActivity activity) {
        // The dialog fragment is looked up by the tag dialog.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog == null ? null : dialog.getView();
    }
}
