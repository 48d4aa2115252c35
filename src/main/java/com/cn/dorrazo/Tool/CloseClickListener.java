/*
 * Close-button handler: resets the idle timer, stops playback and hides the shared ad view.
 */
package com.cn.dorrazo.Tool;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        AdController.resetIdleTimer();
        AdController.stopPlayback();
        AdController.adView.setVisibility(View.GONE);
    }
}
