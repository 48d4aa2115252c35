/*
 * Swipe-only touch handling. A down event resets the idle timer and records x and time. An up
 * event within 2000 ms that moved more than 30 px switches ads: a leftward move gives +1 and a
 * rightward move gives -1. Taps and slower gestures do nothing, and returning true consumes the
 * gesture.
 */
package com.cn.dorrazo.Tool;

import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

final class SwipeTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            AdController.resetIdleTimer();
            float x = event.getX();
            AdController.touchDownX = x;
            long time = new Date().getTime();
            AdController.touchDownTime = time;
        } else if (action == MotionEvent.ACTION_UP) {
            long time = new Date().getTime();
            if (time - AdController.touchDownTime <= 2000L) {
                float x = event.getX();
                // A down at 100 and an up at 140 gives -40, which goes back one ad.
                float deltaX = AdController.touchDownX - x;
                if (deltaX > 30.0F) {
                    AdController.switchAd(1);
                } else if (deltaX < -30.0F) {
                    AdController.switchAd(-1);
                }
            }
        }
        return true;
    }

}
