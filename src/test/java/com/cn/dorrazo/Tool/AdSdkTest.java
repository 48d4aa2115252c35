/*
 * Runs the ad SDK end to end under Robolectric. Each test serves a copy of stubs/server through a
 * local python HTTP server, launches StartActivity and pumps the main looper while the SDK's
 * threads fetch, cache and play ads. Playback is read from ShadowVideoView, and touches go
 * straight to the player or adView. AdController keeps its state in statics, so setup resets its
 * counters and teardown halts playback.
 */
package com.cn.dorrazo.Tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.StartActivity;
import com.cn.dorrazo.storage.sddata;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** Runs the ad SDK as StartActivity starts it, against the ad server's stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

    /**
     * The path resolves against the working directory, so the tests must run from the module root.
     */
    private static final Path STUB = Path.of("stubs/server");

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private Process server;
    private String[] ads;

    @Before
    public void startServer() throws Exception {
        // The files are copied so that a test can rewrite ads.txt through list without touching
        // the originals.
        for (File file : STUB.toFile().listFiles()) {
            Files.copy(file.toPath(), served.getRoot().toPath().resolve(file.getName()));
        }
        // ads keeps the original lines: ads[0] is the header and each further line is one ad, for
        // tests that rebuild the list.
        ads = Files.readString(STUB.resolve("ads.txt")).split("\n");
        server = new ProcessBuilder("python3", "-m", "http.server", "18931", "--bind", "127.0.0.1",
                "--directory", served.getRoot().getPath()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls the port up to 100 times, 100 ms apart, so setup waits at most about ten seconds
        // for the server to accept connections.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("127.0.0.1", 18931)) {
                break;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        // These statics outlive a test in the same JVM; without the reset, the paused state left
        // by the timeout test would hide every later ad.
        AdController.timeoutCount = 0;
        AdController.countingPaused = false;
    }

    @After
    public void stop() throws Exception {
        // Ends playback and marks the SDK as not running before the server goes away.
        AdController.stopPlayback();
        server.destroy();
        server.waitFor();
    }

    private void list(String... lines) throws Exception {
        Files.writeString(served.getRoot().toPath().resolve("ads.txt"), String.join("\n", lines));
    }

    private static StartActivity launch() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Lets the main thread run what the SDK's threads send it until done, or the time is up. */
    private static void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each pass runs queued main-looper work, then sleeps for real so background threads make
        // progress; a final idle runs whatever arrived last. Passing () -> false just waits the
        // full time.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
    }

    /**
     * When fromX equals toX the touch is a tap rather than a swipe.
     */
    private static void swipe(View view, float fromX, float toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX);
        touch(view, MotionEvent.ACTION_UP, toX);
    }

    private static String playing() {
        return shadowOf(AdController.player).getVideoPath();
    }

    /**
     * The first |-separated field of an entry is the local copy's path, which is what showItems
     * plays.
     */
    private static String cached(int index) {
        return AdController.adLines[index].split("\\|")[0];
    }

    @Test
    public void adsAreCachedShownAsPopupAndSwitchEverySixSeconds() throws Exception {
        launch();
        waitFor(AdController::isAdActive, 5000);
        assertTrue(AdController.popupMode);
        assertEquals(3, AdController.adLines.length);
        assertTrue(cached(0).startsWith(sddata.DIR));
        assertArrayEquals(Files.readAllBytes(STUB.resolve("ad1.mp4")), Files.readAllBytes(Path.of(cached(0))));
        assertEquals(cached(0), playing());

        waitFor(() -> AdController.currentIndex == 1, 8000);
        assertEquals(cached(1), playing());

        // A copy younger than three hours is played again, not fetched again.
        Files.writeString(Path.of(cached(0)), "cached");
        launch();
        waitFor(AdController::isAdActive, 5000);
        assertEquals("cached", Files.readString(Path.of(playing())));
    }

    @Test
    public void swipeWithinTwoSecondsPlaysNextOrPreviousAd() throws Exception {
        launch();
        waitFor(AdController::isAdActive, 5000);
        // A right-to-left swipe moves forward and a left-to-right swipe moves back; from index 1,
        // two backward steps wrap to 2, and a forward swipe on adView itself wraps to 0.
        swipe(AdController.player, 300, 100);
        assertEquals(cached(1), playing());
        swipe(AdController.player, 100, 300);
        swipe(AdController.player, 100, 300);
        assertEquals(cached(2), playing());
        swipe(AdController.adView, 300, 100);
        assertEquals(cached(0), playing());

        // A press held for more than two seconds is ignored, so the ad does not change.
        touch(AdController.player, MotionEvent.ACTION_DOWN, 300);
        Thread.sleep(2100);
        touch(AdController.player, MotionEvent.ACTION_UP, 100);
        assertEquals(cached(0), playing());
    }

    @Test
    public void tapOpensLinkOrDownloadsFileAndClosesPopup() throws Exception {
        StartActivity activity = launch();
        waitFor(AdController::isAdActive, 5000);
        // A tap on the first ad opens its link, hides the ad and stops the player.
        swipe(AdController.player, 100, 100);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://portal.example/ad1"), browser.getData());
        assertFalse(AdController.isAdActive());
        assertEquals(ShadowVideoView.STOP, shadowOf(AdController.player).getCurrentVideoState());

        activity = launch();
        waitFor(AdController::isAdActive, 5000);
        // A backward swipe wraps from 0 to the last ad, whose link is a file; clearing the
        // progress text means the final "100%" must come from this download.
        swipe(AdController.player, 100, 300);
        AdController.progressView.setText("");
        swipe(AdController.player, 100, 100);
        StartActivity opener = activity;
        waitFor(() -> shadowOf(opener).peekNextStartedActivity() != null, 5000);
        // The file takes the link's last path segment as its name in the cache folder.
        File file = new File(sddata.DIR + "app.25");
        assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
        assertArrayEquals(Files.readAllBytes(STUB.resolve("app.25")), Files.readAllBytes(file.toPath()));
        assertEquals("100%", AdController.progressView.getText().toString());
    }

    @Test
    public void closeButtonStopsAndHidesTheAd() throws Exception {
        launch();
        waitFor(AdController::isAdActive, 5000);
        // Child 1 is the close button, because AdSdk.init adds it second.
        AdController.adView.getChildAt(1).performClick();
        assertFalse(AdController.isAdActive());
        assertFalse(AdController.running);
        assertEquals(ShadowVideoView.STOP, shadowOf(AdController.player).getCurrentVideoState());
    }

    @Test
    public void untouchedAdHidesAfterTimeoutAndSecondBannerTimeoutEndsTheAds() throws Exception {
        // Timeouts of 1000 ms keep the test short; a popup that times out hides without raising
        // timeoutCount.
        list("0|1000|1000", ads[1], ads[2]);
        launch();
        waitFor(AdController::isAdActive, 5000);
        waitFor(() -> !AdController.isAdActive(), 9000);
        assertFalse(AdController.isAdActive());
        assertEquals(0, AdController.timeoutCount);

        list("1|1000|1000", ads[1], ads[2]);
        // Each floating banner sits at the bottom with a positive height and raises timeoutCount;
        // after the second one, countingPaused is set.
        for (int banner = 1; banner <= 2; banner++) {
            launch();
            waitFor(AdController::isAdActive, 9000);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AdController.adView.getLayoutParams();
            assertEquals(Gravity.BOTTOM, params.gravity);
            assertTrue(params.height > 0);
            waitFor(() -> !AdController.isAdActive(), 9000);
            assertEquals(ShadowVideoView.STOP, shadowOf(AdController.player).getCurrentVideoState());
            assertEquals(banner, AdController.timeoutCount);
        }
        assertTrue(AdController.countingPaused);

        // Once counting is paused, even a popup list shows nothing for the rest of the run.
        list("0|1000|1000", ads[1], ads[2]);
        launch();
        waitFor(() -> false, 1500);
        assertFalse(AdController.isAdActive());
    }

    @Test
    public void failuresLeaveOutAdsOrShowNothing() throws Exception {
        // An ad whose video cannot be fetched is dropped, leaving two, and the file-link ad moves
        // to index 1.
        list(ads[0], ads[1], ads[2].replace("ad2.mp4", "missing.mp4"), ads[3]);
        launch();
        waitFor(AdController::isAdActive, 5000);
        assertEquals(2, AdController.adLines.length);
        assertTrue(AdController.adLines[1].endsWith("app.25"));

        // Lines without the expected fields give no ad at all.
        list(ads[0], "short|1|2|3|4|5|6", "no ad here");
        launch();
        waitFor(() -> false, 1500);
        assertFalse(AdController.isAdActive());

        // With the server gone no ad appears, yet the game still starts after the splash's five
        // seconds.
        server.destroy();
        server.waitFor();
        StartActivity activity = launch();
        waitFor(() -> false, 1500);
        assertFalse(AdController.isAdActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(CoronaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
