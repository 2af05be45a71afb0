/*
 * Keeps static references to the application, tracks activities added to a list, and relaunches
 * SplashActivity when the app comes back to the foreground after a long absence. The splash
 * callback is registered in onCreate only if the stored "user_privacy_policy" flag is already
 * true, so it takes effect from the first process start after consent. A counter of started
 * activities tells when the app goes to the background and when it returns.
 */
package com.ixtatra.community;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

public class DemoApplication extends Application {

    /**
     * Activities registered through addActivity; exit finishes all of them, and each is removed
     * when destroyed.
     */
    private List<Activity> activitys = new LinkedList<Activity>();
    private static DemoApplication app;
    /**
     * 3 × 60 × 1000 = 180000 ms, the minimum time in the background before the splash screen is
     * shown again.
     */
    private static final long MIN_SPLASH_INTERVAL = 3 * 60 * 1000;   // 启动画面间隔
    private static final String APP_ID = "YOUR_APP_ID";
    private static DemoApplication mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before setMinSplashInterval, which reads app.
        app = this;
        mContext = this;
        setMinSplashInterval(MIN_SPLASH_INTERVAL);
    }

    private static void setMinSplashInterval(long minSplashInterval) {
        Boolean isUserPrivacyPolicyAgree = (Boolean) SPUtils.get(app, "user_privacy_policy", false);
        // A missing or false flag registers no callbacks, so no splash is forced for this process.
        if (isUserPrivacyPolicyAgree == null || !isUserPrivacyPolicyAgree) return;
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int activityCount = 0;
            private long leaveTime = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the count before the increment, so only the first
                // started activity counts as a return. leaveTime starts at 0, so the very first
                // start always qualifies. When stopped at time T and restarted at T + 120000, the
                // gap is below 180000 and no splash is shown.
                if (activityCount++ == 0 && System.currentTimeMillis() - leaveTime >= minSplashInterval) {
                    if(!(activity instanceof SplashActivity)){
                        Intent intent = new Intent(activity, SplashActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        activity.startActivity(intent);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {


            }

            @Override
            public void onActivityPaused(Activity activity) {


            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Records the moment the last started activity stops, that is, when the app goes
                // fully to the background.
                if (--activityCount == 0) {
                    leaveTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                app.activitys.remove(activity);
            }
        });
    }

    public static Context getContext() {
        return mContext;
    }

    public static DemoApplication getInstence() {
        if (null == app) {
            app = new DemoApplication();
        }

        return app;

    }

    /**
     * Finishes every tracked activity and then ends the VM.
     */
    public void exit() {
        for (Activity activity : activitys) {
            activity.finish();
        }

        System.exit(0);
    }

    public void addActivity(Activity activity) {
        activitys.add(activity);
    }

}
