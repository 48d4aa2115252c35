/*
 * Background loop that wakes every six seconds. Each pass either posts message 1 to advance the ad
 * or, once the time since the last switch exceeds the active timeout, stops playback, posts
 * message 4 to hide the view and ends.
 */
package com.cn.dorrazo.Tool;

import java.util.Date;

final class IdleTimerThread extends Thread {

    @Override
    public final void run() {
        boolean doskip;
        // Snapshot compared after each sleep; any change to timerGeneration ends this loop, so
        // only the newest timer acts.
        int generation = AdController.timerGeneration;

        while (AdController.running) {
            try {
                Thread.sleep(6000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // A newer timer has been started; let this one end.
            if (generation != AdController.timerGeneration) {
                break;
            }

            // Timeouts of zero or less turn the check off, and the loop then only keeps advancing
            // ads.
            if (AdController.bannerTimeout > 0 || AdController.popupTimeout > 0) {
                long currentTime = new Date().getTime();
                doskip = false;
                // Popup mode is measured against popupTimeout and banner mode against
                // bannerTimeout; for example, a 30000 ms banner timeout with the last switch 31000
                // ms ago triggers the skip.
                if (AdController.popupMode) {
                    if (AdController.popupTimeout > 0 && currentTime - AdController.lastSwitchTime > AdController.popupTimeout) {
                        doskip = true;
                    }
                } else if (AdController.bannerTimeout > 0 && currentTime - AdController.lastSwitchTime > AdController.bannerTimeout) {
                    doskip = true;
                }

                if (doskip) {
                    // Only banner timeouts that happen while counting is not paused are counted,
                    // and handleRepeatedTimeout runs from the second such timeout onward.
                    if (!AdController.popupMode && !AdController.countingPaused) {
                        AdController.timeoutCount = AdController.timeoutCount + 1;
                        if (AdController.timeoutCount > 1) {
                            AdController.handleRepeatedTimeout();
                        }
                    }

                    AdController.stopPlayback();
                    AdController.handler.sendEmptyMessage(4);
                    break;
                }
            }

            AdController.handler.sendEmptyMessage(1);
        }

    }

}
