/*
 * Drives the app's start under Robolectric: the launcher intent builds SplashActivity, whose
 * privacy dialog decides through the "user_privacy_policy" preference whether WeiboActivity is
 * started or the splash just finishes. Later tests store consent and rerun
 * DemoApplication.onCreate, after which the splash is skipped on launch and can be put over an
 * activity that comes back. Each test gets a points API server from AppRunner in setUp and stops
 * it in tearDown. started() consumes the next started intent, so each check sees only what was
 * started since the previous one.
 */
package com.ixtatra.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.next.easynavigationdemo.ui.WeiboActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pointsapi.PointsApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Robolectric gives each test a new application with empty preferences, so consent does not
     * carry over from another test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private PointsApiServer pointsApi;

    @Before
    public void setUp() throws Exception {
        pointsApi = AppRunner.pointsApi();
    }

    @After
    public void tearDown() {
        pointsApi.stop();
    }

    private Intent launcher() {
        // The intent a launcher would fire for this package; AppRunner.start with it returns the
        // SplashActivity, so the tests enter through the declared launcher activity.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private boolean consent() {
        // False when nothing is stored, the first-launch state each test starts in.
        return (Boolean) SPUtils.get(app, "user_privacy_policy", false);
    }

    private static String text(View dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String started(android.app.Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so asking twice
        // returns null the second time unless something new was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchAsksAndAgreeGoesHome() throws Exception {
        SplashActivity splash = AppRunner.start(launcher());
        View dialog = AppRunner.dialog(splash);
        assertEquals(app.getString(R.string.title_user_privacy_policy), text(dialog, R.id.tv_title));
        assertEquals(app.getString(R.string.content_user_privacy_policy_tip), text(dialog, R.id.tv_content));
        assertEquals("不同意", text(dialog, R.id.tv_cancel));
        assertEquals("同意", text(dialog, R.id.tv_sure));
        // Before any answer nothing is started: the home waits behind the dialog.
        assertNull(started(splash));

        dialog.findViewById(R.id.tv_sure).performClick();
        AppRunner.idle();
        assertTrue(consent());
        assertNull(AppRunner.dialog(splash));
        assertEquals(WeiboActivity.class.getName(), started(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declineAsksAgainThenContinuesOrExits() throws Exception {
        SplashActivity splash = AppRunner.start(launcher());
        AppRunner.dialog(splash).findViewById(R.id.tv_cancel).performClick();
        AppRunner.idle();
        View again = AppRunner.dialog(splash);
        // The first decline does not exit: a second dialog with its own text and labels takes the
        // first one's place, and consent stays false.
        assertEquals(app.getString(R.string.content_user_privacy_policy_tip_again), text(again, R.id.tv_content));
        assertEquals("不同意并退出", text(again, R.id.tv_cancel));
        assertEquals("同意并继续", text(again, R.id.tv_sure));
        assertFalse(consent());

        again.findViewById(R.id.tv_sure).performClick();
        AppRunner.idle();
        assertTrue(consent());
        assertEquals(WeiboActivity.class.getName(), started(splash));

        // Consent is cleared by hand so a fresh splash can take the other branch: two declines in
        // a row finish it with nothing started and nothing stored.
        SPUtils.put(app, "user_privacy_policy", false);
        SplashActivity declined = AppRunner.start(launcher());
        AppRunner.dialog(declined).findViewById(R.id.tv_cancel).performClick();
        AppRunner.idle();
        AppRunner.dialog(declined).findViewById(R.id.tv_cancel).performClick();
        AppRunner.idle();
        assertTrue(declined.isFinishing());
        assertFalse(consent());
        assertNull(started(declined));
    }

    @Test
    public void thePolicyLinkOpensItsPage() throws Exception {
        SplashActivity splash = AppRunner.start(launcher());
        TextView content = AppRunner.dialog(splash).findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // getSpans over [at, at+1) returns the span covering the policy name's first character,
        // and its onClick is called directly instead of through a touch.
        int at = text.toString().indexOf("《隐私政策》");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(content);

        WebActivity page = AppRunner.next(splash);
        assertEquals("https://www.provider.example/decl/app/hide.html", shadowOf(AppRunner.webView(page)).getLastLoadedUrl());
    }

    @Test
    public void withConsentALaterLaunchGoesStraightOnAndAShortAbsenceShowsNoSplash() throws Exception {
        SPUtils.put(app, "user_privacy_policy", true);
        // The next process start: DemoApplication sets its splash rule up once consent is stored.
        app.onCreate();
        assertSame(app, DemoApplication.getContext());
        assertSame(app, DemoApplication.getInstence());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        AppRunner.idle();
        // With consent stored the splash shows no dialog and starts the home straight away.
        assertNull(AppRunner.dialog(splash.get()));
        Intent home = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WeiboActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<WeiboActivity> weibo = Robolectric.buildActivity(WeiboActivity.class, home).setup();
        splash.pause().stop().destroy();

        weibo.pause().stop();
        // Stopping and restarting at once is the short absence: nothing is started on return, so
        // no splash covers the home.
        weibo.restart().resume();
        assertNull(started(weibo.get()));
    }

    @Test
    public void withConsentAnActivityComingBackAfterTheIntervalGetsTheSplashOverIt() throws Exception {
        SPUtils.put(app, "user_privacy_policy", true);
        app.onCreate();
        // The app has not been in front since the rule was set up: longer than any interval.
        WeiboActivity weibo = Robolectric.buildActivity(WeiboActivity.class).setup().get();
        // AppRunner.next gives the activity the home started, a SplashActivity here; it finishes
        // at once and starts nothing, so the home is shown again.
        SplashActivity over = AppRunner.next(weibo);
        assertTrue(over.isFinishing());
        assertNull(started(over));
    }

    @Test
    public void exitFinishesTheRecordedLiveActivitiesAndEndsTheProcess() {
        SPUtils.put(app, "user_privacy_policy", true);
        app.onCreate();
        DemoApplication application = DemoApplication.getInstence();
        WebActivity page = Robolectric.buildActivity(WebActivity.class).setup().get();
        application.addActivity(page);
        // A recorded activity that is destroyed is let go of: exit does not reach it.
        ActivityController<WebActivity> closed = Robolectric.buildActivity(WebActivity.class).setup();
        application.addActivity(closed.get());
        closed.pause().stop().destroy();
        // System.exit would end the test JVM, so a manager is installed whose checkExit throws
        // with the status instead.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Left empty so the installed manager refuses no other permission, including the one
            // that restoring the old manager in finally needs.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            application.exit();
            // Reached only if exit returns without calling System.exit.
            fail();
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(page.isFinishing());
        assertFalse(closed.get().isFinishing());
    }
}
