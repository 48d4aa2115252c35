package com.cn.dorrazo.Tool;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Date;

final class PlayerTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        int actionFlag = action & MotionEvent.ACTION_MASK;
        if (actionFlag == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            AdController.touchDownX = x;
            Date date = new Date();
            long time = date.getTime();
            AdController.touchDownTime = time;
            AdController.resetIdleTimer();
        } else if (actionFlag == MotionEvent.ACTION_UP) {
            Date date = new Date();
            long time1 = date.getTime();
            if (time1 - AdController.touchDownTime <= 2000L) {
                float x = event.getX();
                float deltaX = AdController.touchDownX - x;
                if (deltaX > 30.0F) {
                    AdController.switchAd(1);
                } else if (deltaX < -30.0F) {
                    AdController.switchAd(-1);
                } else {
                    String valueLine = AdController.adLines[AdController.currentIndex];
                    String[] split1 = valueLine.split("\\|");
                    String link = split1[6];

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
