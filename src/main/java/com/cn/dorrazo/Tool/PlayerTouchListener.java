/*
 * Touch handler for the player. A down event records x and time and resets the idle timer; an up
 * event within 2000 ms is treated as a swipe if x moved more than 30 px, and otherwise as a tap. A
 * tap opens the seventh '|' field of the current ad line, either through openFileLink or as a view
 * intent on AdSdk.activity, and closes the ad in popup mode. It always returns true, which
 * consumes the whole gesture.
 */
package com.cn.dorrazo.Tool;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

final class PlayerTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            AdController.touchDownX = x;
            long time = new Date().getTime();
            AdController.touchDownTime = time;
            AdController.resetIdleTimer();
        } else if (action == MotionEvent.ACTION_UP) {
            long time = new Date().getTime();
            if (time - AdController.touchDownTime <= 2000L) {
                float x = event.getX();
                // The value is positive when the finger moves left; a down at 200 and an up at 150
                // gives 50, which shows the next ad.
                float deltaX = AdController.touchDownX - x;
                if (deltaX > 30.0F) {
                    AdController.switchAd(1);
                } else if (deltaX < -30.0F) {
                    AdController.switchAd(-1);
                } else {
                    // Each ad line must have at least seven '|' fields, because index 6 holds the
                    // link.
                    String link = AdController.adLines[AdController.currentIndex].split("\\|")[6];

                    // The match is done on the lowercased link, so the suffix test ignores case.
                    if (link.toLowerCase().endsWith(AdController.getText(25))) {
                        AdController.openFileLink(link);
                    } else {
                        Intent browserIntent = AdController.buildViewIntent(link);
                        AdSdk.activity.startActivity(browserIntent);
                    }

                    if (AdController.popupMode) {
                        AdController.stopPlayback();
                        AdController.adView.setVisibility(View.GONE);
                    }
                }
            }
        }
        return true;
    }
}
