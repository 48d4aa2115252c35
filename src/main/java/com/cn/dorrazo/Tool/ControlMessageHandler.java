/*
 * Runs AdController's UI work on this handler's thread, chosen by msg.what: 1 advances one ad, 2
 * passes arg1 as progress, 22 shows the playlist text in obj with arg1 == 1 selecting the true
 * flag, 3 shows String items, and 4 hides the ad view. Every call is wrapped so that an exception
 * is dropped and later messages are still served.
 */
package com.cn.dorrazo.Tool;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ControlMessageHandler extends Handler {

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            try {
                AdController.switchAd(1);
            } catch (Exception e) {
            }
        } else if (msg.what == 2) {
            try {
                AdController.updateProgress(msg.arg1);
            } catch (Exception e) {
            }
        } else if (msg.what == 22) {
            try {
                if (msg.arg1 == 1) {
                    AdController.showPlaylist(AdSdk.host, msg.obj.toString(), true);
                } else {
                    AdController.showPlaylist(AdSdk.host, msg.obj.toString(), false);
                }
            } catch (Exception e) {
            }
        } else if (msg.what == 3) {
            // An obj that is not a String[] is ignored without any call.
            if (msg.obj instanceof String[]) {
                try {
                    AdController.showItems((String[]) msg.obj, msg.arg1);
                } catch (Exception e) {
                }
            }
        } else if (msg.what == 4 && AdController.adView != null) {
            try {
                AdController.adView.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
    }

}
