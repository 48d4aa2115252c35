/*
 * Checks the splash StartActivity under Robolectric: the logo's size and placement, the statistics
 * page it loads into a WebView, the portal link behind a tap on the logo, the five-second hand-off
 * to CoronaActivity and the requested orientation. A custom WebView shadow records the last
 * WebView that loaded data.
 */
package com.ansca.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.dorrazo.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartActivityTest.StatisticsWebView.class)
public class StartActivityTest {

    /** Keeps the WebView that loaded a page last, as StartActivity holds none. */
    @Implements(WebView.class)
    public static class StatisticsWebView extends ShadowWebView {
        /**
         * The field is static and never cleared, so it holds whichever WebView loaded last, even
         * one from an earlier test.
         */
        static StatisticsWebView last;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            last = this;
        }
    }

    /**
     * JUnit makes a new instance for each test, so each test gets a freshly created activity.
     */
    private final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

    @Test
    public void splashShowsLogoLoadsStatisticsAndStartsTheGameAfterFiveSeconds() {
        ImageView logo = activity.findViewById(R.id.touch_logo);
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        int screenH = activity.getWindowManager().getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
        assertEquals(screenH, lp.height);
        // The width follows a 2048:1536 ratio from the screen height with integer division, so a
        // height of 800 gives 1066.
        assertEquals(screenH * 2048 / 1536, lp.width);
        assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        assertEquals("http://portal.example/api/hhz/com.cn.dorrazo",
                StatisticsWebView.last.getLastLoadDataWithBaseURL().baseUrl);

        // 4900 ms of looper time start nothing; the next 100 ms reach five seconds, when the game
        // starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoronaActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnLogoOpensPortal() {
        // performClick returns true only when a click listener ran.
        assertTrue(activity.findViewById(R.id.touch_logo).performClick());
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals(Uri.parse("http://portal.example/"), portal.getData());
    }

    @Test
    public void requestsTheLandscapeOrientationsTheManifestDeclares() {
        // Sensor landscape lets either landscape side be used.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }
}
