package com.cn.dorrazo.Tool;

import android.os.Message;
import android.text.format.DateUtils;

import com.cn.dorrazo.storage.sddata;

import java.io.File;
import java.util.Date;

/**
 * Makes each playlist entry local, either by downloading it or by reusing a recent cached file,
 * and rewrites the entry to point at that file. The rewritten list then goes to the handler as
 * message 22, but only when playback conditions allow. Mode 1 watches the player for five seconds;
 * other modes poll for up to ten seconds.
 */
final class PreloadThread extends Thread {

    /**
     * Also sent as arg1, where a value of 1 picks the true flag in showPlaylist.
     */
    private final int mode;

    PreloadThread(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        int missingCount = 0;
        if (AdController.playlist != null && AdSdk.activity != null) {
            String[] playlist = AdController.playlist.split("\n");
            String cachedList = null;
            for (String adLine : playlist) {
                // Lines without '|' and lines whose first field is shorter than 10 characters are
                // left out of the cached list.
                if (adLine.contains("|")) {
                    String[] videoset = adLine.split("\\|");
                    if (videoset[0].length() >= 10) {
                        // The file name joins sddata.DIR, getText(3) and the first 16 characters
                        // of the hash of the first field, so the same source always maps to the
                        // same cache file.
                        String path = sddata.DIR + AdController.getText(3) + AdController.hash(videoset[0]).substring(0, 16);
                        File file = new File(path);
                        int downloadcode;
                        // A cached file younger than three hours is reused instead of downloaded again.
                        if (file.exists()) {
                            long iTimeDistance = (new Date().getTime() - file.lastModified());
                            // A file more than three hours old, or with a timestamp more than
                            // three hours in the future, is fetched again; a file two hours old is
                            // reused with code 1.
                            if (iTimeDistance > 3 * DateUtils.HOUR_IN_MILLIS || iTimeDistance < -3 * DateUtils.HOUR_IN_MILLIS) {
                                downloadcode = AdController.download(videoset[0], path);
                            } else {
                                downloadcode = 1;
                            }
                        } else {
                            downloadcode = AdController.download(videoset[0], path);
                        }

                        // A result of -1 drops the line; any other result keeps it with the local
                        // path.
                        if (downloadcode != -1) {
                            videoset[0] = path;
                            // The field list from the first '|' onward is kept, so "u|a|b" becomes
                            // the path followed by "|a|b".
                            adLine = videoset[0] + adLine.substring(adLine.indexOf('|'));
                            if (cachedList == null) {
                                cachedList = adLine;
                            } else {
                                cachedList = cachedList + "\n" + adLine;
                            }
                        }
                    }
                }
            }
            // If nothing could be cached, no message is sent.
            if (cachedList == null) {
                return;
            }
            if (mode == 1) {
                // Counts how many of the five one-second checks found no player.
                for (int i = 0; i < 5; ++i) {
                    if (AdController.getPlayer() == null) {
                        missingCount++;
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Sends only if the player was missing at most twice, exists now, no ad is active
                // and float mode is on.
                if (missingCount <= 2 && AdController.getPlayer() != null
                        && !AdController.isAdActive() && AdController.isFloatMode()) {
                    Message message = new Message();
                    message.what = 22;
                    message.obj = cachedList;
                    message.arg1 = mode;
                    AdController.handler.sendMessage(message);
                }
            } else {
                // Sends as soon as no ad is active and float mode is off; after ten failed checks
                // it gives up without sending.
                for (int i = 0; i < 10; ++i) {
                    if (!AdController.isAdActive() && !AdController.isFloatMode()) {
                        Message message = new Message();
                        message.what = 22;
                        message.obj = cachedList;
                        message.arg1 = mode;
                        AdController.handler.sendMessage(message);
                        break;
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
