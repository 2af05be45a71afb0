/*
 * Checks the JavaScript bridge of WebMallActivity: each test opens the mall on a bundled page,
 * calls bridge methods by name with JSON arguments through AppRunner.callBridge, and reads the
 * effect from Robolectric shadows, from SPUtils preferences or from the page's evaluated callback.
 * The download test also runs a MockWebServer to serve the apk and watches the update notification
 * until the download ends.
 */
package com.ixtatra.community;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.activity.CaptureActivity;
import com.next.easynavigationdemo.ui.WeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class WebMallTest {

    private static final String PAGE = "file:///android_asset/www/index.html#/pages/index/index";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMallPageLoadsWithTheBridgeAndItsCallsActOnTheApp() throws Exception {
        WebMallActivity mall = AppRunner.openMall(PAGE);
        ShadowWebView web = shadowOf(AppRunner.webView(mall));
        assertEquals(PAGE, web.getLastLoadedUrl());

        AppRunner.callBridge(mall, "wxPayH5", "{\"payUrl\":\"https://pay.example/h5?id=1\"}");
        assertEquals("https://pay.example/h5?id=1", web.getLastLoadedUrl());
        assertEquals(Collections.singletonMap("Referer", "http://app.example"), web.getLastAdditionalHttpHeaders());
        AppRunner.callBridge(mall, "wxPayH5", "{}");
        // Without payUrl nothing new is loaded, so the last URL is still the previous pay page.
        assertEquals("https://pay.example/h5?id=1", web.getLastLoadedUrl());

        AppRunner.callBridge(mall, "callPhone", "{\"phoneNum\":\"4008001234\"}");
        Intent dial = shadowOf(mall).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        AppRunner.callBridge(mall, "showScan", "{}");
        // The scanner is started for a result with request code 100; CaptureActivity closes at
        // once here, so only the launch is checked.
        ShadowActivity.IntentForResult scan = shadowOf(mall).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        assertTrue(AppRunner.start(scan.intent) instanceof CaptureActivity);

        SPUtils.put(app, "wxpay", "true");
        AppRunner.callBridge(mall, "showIndex", "{}");
        // Getting an empty string rather than the default shows that showIndex overwrites the flag
        // with "" instead of removing the key.
        assertEquals("", SPUtils.get(app, "wxpay", "none"));
        assertEquals(WeiboActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());

        // Checked first so that the later isFinishing is known to come from signOut.
        assertFalse(mall.isFinishing());
        AppRunner.callBridge(mall, "signOut", "{}");
        assertEquals("yes", SPUtils.get(app, "login", ""));
        assertTrue(mall.isFinishing());
    }

    @Test
    public void showAblumAsksForStorageThenOpensThePicker() throws Exception {
        WebMallActivity mall = AppRunner.openMall(PAGE);
        AppRunner.callBridge(mall, "showAblum", "{}");
        // With nothing granted, the first call asks for camera and storage together and opens
        // nothing.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(mall).getLastRequestedPermission().requestedPermissions);

        // Granting storage alone is enough for the second call to open the image picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppRunner.callBridge(mall, "showAblum", "{}");
        Intent picker = shadowOf(mall).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }

    @Test
    public void appVersionAndGetWxPayAnswerThePage() throws Exception {
        WebMallActivity mall = AppRunner.openMall(PAGE);
        ShadowWebView web = shadowOf(AppRunner.webView(mall));
        AppRunner.callBridge(mall, "appVersion", "{}");
        assertEquals("cb({\"currentVersion\":\"1.2.0\"})", web.getLastEvaluatedJavascript());

        SPUtils.put(app, "wxpay", "true");
        // Reading the flag clears it when it is "true": the page gets "true" and the stored value
        // becomes "", while "paying" is answered and left as it is.
        AppRunner.callBridge(mall, "getWxPay", "{}");
        assertEquals("cb({\"wxpay\":\"true\"})", web.getLastEvaluatedJavascript());
        assertEquals("", SPUtils.get(app, "wxpay", "none"));

        SPUtils.put(app, "wxpay", "paying");
        AppRunner.callBridge(mall, "getWxPay", "{}");
        assertEquals("cb({\"wxpay\":\"paying\"})", web.getLastEvaluatedJavascript());
        assertEquals("paying", SPUtils.get(app, "wxpay", "none"));
    }

    @Test
    public void downloadShowsTheUpdateAndFetchesTheApk() throws Exception {
        MockWebServer server = new MockWebServer();
        // The apk body is 100,000 zero bytes; only its fetch and the finished progress are
        // checked.
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[100_000])));
        WebMallActivity mall = AppRunner.openMall(PAGE);
        AppRunner.callBridge(mall, "download", "{\"apkUrl\":\"" + server.url("/app.apk")
                + "\",\"versionCode\":\"1.3.0\",\"updateContent\":\"修复问题\"}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title puts a V before the versionCode the page gave, here 1.3.0, and the text is the
        // updateContent.
        assertEquals("发现新的版本V1.3.0", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("修复问题", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());

        // AdJsApi's listener deletes the apk once the download finishes.
        final File apk = new File(app.getFilesDir(), "update.apk");
        // waitUntil polls until the file is gone and the notification shows 100 percent; both must
        // hold, since the file is also absent before it is written.
        assertTrue(AppRunner.waitUntil(() -> !apk.exists() && shadowOf(manager).getAllNotifications().get(0)
                .extras.getInt(Notification.EXTRA_PROGRESS) == 100));
        // takeRequest confirms the apk was really fetched from this server.
        assertNotNull(server.takeRequest());
        server.shutdown();
    }
}
