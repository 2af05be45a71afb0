/*
 * Drives the whole app through AppRunner against a local PointsApiServer. It launches the
 * package's launcher intent, accepts the consent dialog whenever one shows, and follows each
 * started activity until the home is up. Once the home's two grids and banner title are filled, it
 * gathers the banner titles over one full cycle and prints them along with each grid's rows.
 */
package com.ixtatra.community;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.next.easynavigationdemo.ui.WeiboActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import pointsapi.PointsApiServer;

/**
 * The app's start here, Robolectric being its host; the README's start command runs it, the plain
 * test run leaves it out. It starts the launcher activity on the points API stand-in, taps 同意 when
 * the consent dialog shows, follows each started activity to the home and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Must run before the launch, so that Api already points at the local server when the
        // first request is made.
        PointsApiServer server = AppRunner.pointsApi();
        Context app = RuntimeEnvironment.getApplication();
        Activity activity = AppRunner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Each pass accepts a consent dialog if one shows, then moves to the activity the current
        // one started.
        while (!(activity instanceof WeiboActivity)) {
            View dialog = activity instanceof FragmentActivity ? AppRunner.dialog((FragmentActivity) activity) : null;
            if (dialog != null) {
                System.out.println("Consent: " + text(dialog, R.id.tv_title) + " -> " + text(dialog, R.id.tv_sure));
                dialog.findViewById(R.id.tv_sure).performClick();
                // Running the main looper lets the click's work, such as finish and the next
                // start, take effect before next is called.
                AppRunner.idle();
            }
            activity = AppRunner.next(activity);
        }
        final GridView hot = activity.findViewById(R.id.home_grid);
        final GridView recommend = activity.findViewById(R.id.recommend_grid);
        final TextView bannerTitle = activity.findViewById(R.id.bannerTitle);
        // The home fills its grids and banner asynchronously, so the reads below wait for all
        // three.
        AppRunner.waitUntil(() -> hot.getAdapter() != null && recommend.getAdapter() != null
                && bannerTitle.getText().length() > 0);

        List<CharSequence> titles = new ArrayList<>();
        // The banner cycles: each pass records its title and advances the clock 5 s, stopping when
        // a title comes round again.
        while (!titles.contains(bannerTitle.getText())) {
            titles.add(bannerTitle.getText());
            ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        }
        System.out.println("Banner: " + String.join(" | ", titles));
        print("Hot sale", hot);
        print("Recommend", recommend);
        server.stop();
        // Ends Glide's threads and caches so they do not outlive the test.
        Glide.tearDown();
    }

    private static void print(String name, GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        System.out.println(name + " (" + grid.getNumColumns() + " columns):");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row each time.
            View item = adapter.getView(i, null, grid);
            System.out.println("  " + text(item, R.id.home_page_jrtj_tv_title) + "  " + text(item, R.id.home_page_jrtj_tv_price)
                    + "  (was " + text(item, R.id.home_page_jrtj_tv_huajia) + ")  " + text(item, R.id.klgtext));
        }
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
