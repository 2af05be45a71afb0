/*
 * Checks the home screen of WeiboActivity against the points API server that AppRunner starts for
 * each test: the banner turns through its entries and opens each link, the two product grids fill
 * and open products, and answers that come late or fail leave the screen empty but alive. home()
 * builds the activity and waits for all three sections to load, and opened() reads which page and
 * URL a tap started. tearDown stops the server and resets Glide so no image load reaches the next
 * test.
 */
package com.next.easynavigationdemo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.http.HttpConnectionManager;
import com.http.api.Api;
import com.ixtatra.community.AppRunner;
import com.ixtatra.community.R;
import com.ixtatra.community.WebActivity;
import com.ixtatra.community.WebMallActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import pointsapi.PointsApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String MALL = "file:///android_asset/www/index.html#/pages/integral/";

    private PointsApiServer pointsApi;

    @Before
    public void setUp() throws Exception {
        pointsApi = AppRunner.pointsApi();
    }

    @After
    public void tearDown() {
        pointsApi.stop();
        // Glide keeps a process-wide singleton; clearing it gives the next test a fresh instance.
        Glide.tearDown();
    }

    private WeiboActivity home() throws Exception {
        final WeiboActivity home = Robolectric.buildActivity(WeiboActivity.class).setup().get();
        final TextView bannerTitle = home.findViewById(R.id.bannerTitle);
        final GridView hot = home.findViewById(R.id.home_grid);
        final GridView recommend = home.findViewById(R.id.recommend_grid);
        // Together the three conditions mean the banner answer and both grid answers have been
        // applied; waitUntil returning false fails the test.
        assertTrue(AppRunner.waitUntil(() -> bannerTitle.getText().length() > 0
                && hot.getAdapter() != null && recommend.getAdapter() != null));
        return home;
    }

    private static String opened(Activity from) throws Exception {
        Activity page = AppRunner.next(from);
        // Class name plus the URL the new page's WebView last loaded, so one string pins both
        // where a tap went and what it opened.
        return page.getClass().getSimpleName() + " " + shadowOf(AppRunner.webView(page)).getLastLoadedUrl();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theBannerTurnsThroughItsBannersAndATapOpensTheLink() throws Exception {
        WeiboActivity home = home();
        TextView title = home.findViewById(R.id.bannerTitle);
        final ImageView image = home.findViewById(R.id.bannerImage);
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.titleView).getVisibility());
        // Waits for Glide to put a decoded bitmap on the banner image before the first tap.
        assertTrue(AppRunner.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable));

        // Four rounds with the fourth entry equal to the first, so the banner must wrap back to
        // the start after the third.
        String[] titles = {"新品上架", "数码专区", "春季活动", "新品上架"};
        String[] links = {
                WebMallActivity.class.getSimpleName() + " " + MALL + "shopHome/productDetail/productDetail?pid=p1",
                WebMallActivity.class.getSimpleName() + " " + MALL + "pClassList/pClassList?classifyId=c1",
                WebActivity.class.getSimpleName() + " https://www.provider.example/act/spring.html",
                WebMallActivity.class.getSimpleName() + " " + MALL + "shopHome/productDetail/productDetail?pid=p1"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title.getText().toString());
            image.performClick();
            assertEquals(links[i], opened(home));
            // Advancing the main looper by 5 seconds must turn the banner exactly once for the
            // next round's title to match.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void theGridsShowTheProductsAndATapOpensTheProduct() throws Exception {
        WeiboActivity home = home();
        GridView hot = home.findViewById(R.id.home_grid);
        GridView recommend = home.findViewById(R.id.recommend_grid);
        // The hot grid shows five products in one row of five; the recommend grid shows six in two
        // columns.
        assertEquals(5, hot.getAdapter().getCount());
        assertEquals(5, hot.getNumColumns());
        assertEquals(6, recommend.getAdapter().getCount());
        assertEquals(2, recommend.getNumColumns());

        // Both grids are checked against the same first four rows: title, price and old price with
        // one decimal after a ¥ sign, and an optional tag.
        String[][] rows = {
                {"蓝牙耳机", "¥ 199.0", "¥ 299.0", ""},
                {"保温杯", "¥ 19.9", "¥ 39.9", "克拉购商品"},
                {"双肩背包", "¥ 89.0", "¥ 129.0", "克拉返商品"},
                {"抽纸一箱", "¥ 20.0", "¥ 35.0", ""}};
        for (GridView grid : new GridView[]{hot, recommend}) {
            for (int i = 0; i < rows.length; i++) {
                View row = grid.getAdapter().getView(i, null, grid);
                assertEquals(rows[i][0], text(row, R.id.home_page_jrtj_tv_title));
                assertEquals(rows[i][1], text(row, R.id.home_page_jrtj_tv_price));
                assertEquals(rows[i][2], text(row, R.id.home_page_jrtj_tv_huajia));
                assertEquals(rows[i][3], text(row, R.id.klgtext));
                TextView oldPrice = row.findViewById(R.id.home_page_jrtj_tv_huajia);
                // The old price is drawn struck through, read from the paint flags.
                assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
            }
        }

        // Position i opens product p(i+1): position 2 gives p3, and position 5 in the recommend
        // grid gives p6.
        hot.performItemClick(null, 2, 2);
        assertEquals("WebMallActivity " + MALL + "shopHome/productDetail/productDetail?pid=p3", opened(home));
        recommend.performItemClick(null, 5, 5);
        assertEquals("WebMallActivity " + MALL + "shopHome/productDetail/productDetail?pid=p6", opened(home));

        // The home's view is made again, as on coming back to the tab: the grids load anew.
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and attaching the fragment destroys and recreates its view, so the grids found
        // afterwards are new views whose adapters must load again.
        home.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        final GridView hotAgain = home.findViewById(R.id.home_grid);
        final GridView recommendAgain = home.findViewById(R.id.recommend_grid);
        assertTrue(AppRunner.waitUntil(() -> hotAgain.getAdapter() != null && recommendAgain.getAdapter() != null));
        assertEquals(5, hotAgain.getAdapter().getCount());
        assertEquals(6, recommendAgain.getAdapter().getCount());
    }

    @Test
    public void leavingTheHomeBeforeItsAnswersArriveDropsThem() throws Exception {
        // The manager's places are taken until the home is left, so its requests run after that.
        final CountDownLatch left = new CountDownLatch(1);
        // Each of the MAX_CONNECTIONS runnables blocks on the latch, then hands itself back
        // through didComplete; until then the home's own requests wait.
        for (int i = 0; i < HttpConnectionManager.MAX_CONNECTIONS; i++) {
            HttpConnectionManager.getInstance().push(new Runnable() {
                @Override
                public void run() {
                    try {
                        left.await();
                    } catch (InterruptedException ignored) {
                    }
                    HttpConnectionManager.getInstance().didComplete(this);
                }
            });
        }
        // The home is built and destroyed while its requests are still waiting.
        Robolectric.buildActivity(WeiboActivity.class).setup().pause().stop().destroy();
        left.countDown();
        // The answers to the home left come in while the next home loads.
        home();
        // No assertion follows: the test fails only if an answer for the destroyed home throws
        // when it is applied during the sleep and idle.
        Thread.sleep(500);
        AppRunner.idle();
    }

    @Test
    public void aFailedRequestLeavesItsSectionEmpty() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // the banner's request is refused by code, the products' answered with no JSON
                return new MockResponse().setBody(request.getPath().endsWith("/act/lst") ? "{\"code\":1}" : "<html>");
            }
        });
        // Api.midUrl is static, so every home built after this line sends to this server.
        Api.midUrl = server.url("/api").toString();
        WeiboActivity home = Robolectric.buildActivity(WeiboActivity.class).setup().get();
        // Three requests, the banner list and the two product lists, all answered with something
        // the home cannot use.
        assertTrue(AppRunner.waitUntil(() -> server.getRequestCount() == 3));
        server.shutdown();
        // After shutdown this second home's requests find no server, which adds a connection
        // failure to the bad answers above.
        WeiboActivity unanswered = Robolectric.buildActivity(WeiboActivity.class).setup().get();
        Thread.sleep(500);

        for (WeiboActivity activity : new WeiboActivity[]{home, unanswered}) {
            AppRunner.idle();
            // Both kinds of failure leave an empty banner title and grids without adapters, and
            // neither activity finishes.
            assertEquals("", ((TextView) activity.findViewById(R.id.bannerTitle)).getText().toString());
            assertNull(((GridView) activity.findViewById(R.id.home_grid)).getAdapter());
            assertNull(((GridView) activity.findViewById(R.id.recommend_grid)).getAdapter());
            assertFalse(activity.isFinishing());
        }
    }
}
