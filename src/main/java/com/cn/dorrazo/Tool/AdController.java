/*
 * Fetches an ad list, shows its videos in an overlay on the host activity and steps through them,
 * with all state kept in statics that every method shares. initialize reads the header and starts
 * a PreloadThread; showPlaylist attaches adView and sends the lines to handler as message 3;
 * showItems and switchAd play an entry's local path. Worker threads reach the main thread only
 * through handler messages and posts.
 */
package com.cn.dorrazo.Tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cn.dorrazo.R;
import com.cn.dorrazo.storage.sddata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

final class AdController {

    static Handler handler;
    static FrameLayout adView;
    static VideoView player;
    static TextView progressView;

    static String playlist;
    static String[] adLines;
    static int currentIndex;
    static boolean floatMode;
    static volatile boolean popupMode;
    static long bannerTimeout;
    static long popupTimeout;

    static volatile boolean running;
    static volatile int timerGeneration;
    static volatile long lastSwitchTime;
    static int timeoutCount;
    static boolean countingPaused;

    static float touchDownX;
    static long touchDownTime;

    // The SDK's strings stay hidden behind their numbers: the number stands in for its text.
    static String getText(int id) {
        return String.valueOf(id);
    }

    // Reads the ad list; its first line is "float|bannerTimeout|popupTimeout", each further line one ad.
    static void initialize() throws IOException {
        try (InputStream in = new URL(AdSdk.activity.getString(R.string.ad_server)).openStream()) {
            playlist = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first line is parsed: "1|1000|1000" gives floatMode true and both timeouts
        // 1000. A header with fewer than three fields, or a timeout that is not a number, throws
        // before preloading starts.
        String[] head = playlist.split("\n")[0].trim().split("\\|");
        floatMode = "1".equals(head[0]);
        bannerTimeout = Long.parseLong(head[1]);
        popupTimeout = Long.parseLong(head[2]);
        new PreloadThread(isFloatMode() ? 1 : 0).start();
    }

    static int download(String url, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            URLConnection connection = new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    if (length > 0) {
                        // Progress goes out only when the length is known, as message 2 with the
                        // percent in arg1; the product is a long, so 4096 of 8192 bytes gives 50.
                        handler.obtainMessage(2, (int) (total * 100 / length), 0).sendToTarget();
                    }
                }
            }
            return 1;
        } catch (IOException e) {
            // The partial file is removed, so a result of -1 leaves nothing at path.
            file.delete();
            return -1;
        }
    }

    static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative and %032x pads it with leading zeros, so the
            // result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void showPlaylist(Activity host, String list, boolean floating) {
        // After the repeated banner timeout no more ads show in this run.
        if (countingPaused) {
            return;
        }
        // A floating banner is a quarter of the screen height at the bottom, for example 480 of
        // 1920 pixels; a popup fills the parent.
        int height = floating ? host.getResources().getDisplayMetrics().heightPixels / 4 : FrameLayout.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        // adView is added only once, because a view that already has a parent cannot be added
        // again; later calls only replace its layout.
        if (adView.getParent() == null) {
            host.addContentView(adView, params);
        } else {
            adView.setLayoutParams(params);
        }
        popupMode = !floating;
        adView.setVisibility(View.VISIBLE);
        handler.obtainMessage(3, 0, 0, list.split("\n")).sendToTarget();
        resetIdleTimer();
    }

    static void showItems(String[] items, int index) {
        adLines = items;
        currentIndex = index;
        player.setVideoPath(items[index].split("\\|")[0]);
        player.start();
    }

    static void switchAd(int step) {
        // Adding the length keeps the index non-negative: with three ads, index 0 and step -1 give
        // (0 - 1 + 3) % 3 = 2.
        showItems(adLines, (currentIndex + step + adLines.length) % adLines.length);
    }

    static void updateProgress(int percent) {
        progressView.setText(percent + "%");
    }

    static void resetIdleTimer() {
        // Records when the ad last changed; the bump of timerGeneration, which stopPlayback also
        // does, sets this timer run apart from earlier ones.
        lastSwitchTime = new Date().getTime();
        timerGeneration++;
        running = true;
        new IdleTimerThread().start();
    }

    static void stopPlayback() {
        player.stopPlayback();
        running = false;
        timerGeneration++;
    }

    // The banner was left untouched twice: no more ads in this run.
    static void handleRepeatedTimeout() {
        countingPaused = true;
    }

    static Intent buildViewIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    static void openFileLink(final String link) {
        new Thread(() -> {
            // The file is named after the link's last path segment, so a link ending in /app.25
            // gives DIR + "app.25"; only startActivity is posted back to the main thread.
            File file = new File(sddata.DIR + link.substring(link.lastIndexOf('/') + 1));
            if (download(link, file.getPath()) != -1) {
                Intent intent = buildViewIntent(Uri.fromFile(file).toString());
                handler.post(() -> AdSdk.activity.startActivity(intent));
            }
        }).start();
    }

    static VideoView getPlayer() {
        return player;
    }

    static boolean isAdActive() {
        // False before AdSdk.init has run and whenever adView is hidden.
        return adView != null && adView.getVisibility() == View.VISIBLE;
    }

    static boolean isFloatMode() {
        return floatMode;
    }
}
