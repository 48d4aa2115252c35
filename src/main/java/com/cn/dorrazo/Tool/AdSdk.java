/*
 * Wires the ad SDK to a host activity: init stores the activity, points the cache folder at its
 * cache dir, creates the handler and builds the hidden ad layout, then starts a StartupThread.
 */
package com.cn.dorrazo.Tool;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cn.dorrazo.storage.sddata;

public final class AdSdk {

    public static Activity activity;
    public static Activity host;

    public static void init(Activity activity) {
        AdSdk.activity = activity;
        host = activity;
        sddata.DIR = activity.getCacheDir().getPath() + "/";
        AdController.handler = new ControlMessageHandler();

        FrameLayout adView = new FrameLayout(activity);
        adView.setBackgroundColor(Color.BLACK);
        adView.setOnTouchListener(new SwipeTouchListener());
        VideoView player = new VideoView(activity);
        player.setOnTouchListener(new PlayerTouchListener());
        // Child order is fixed: the player is at 0, the close button at 1 and the progress text at
        // 2; the tests reach the button as child 1.
        adView.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new CloseClickListener());
        adView.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        TextView progress = new TextView(activity);
        progress.setTextColor(Color.WHITE);
        adView.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        // The layout stays GONE until showPlaylist reveals it, so isAdActive is false until then.
        adView.setVisibility(View.GONE);
        AdController.adView = adView;
        AdController.player = player;
        AdController.progressView = progress;

        // The thread starts last because AdController's methods read the handler and views from
        // the statics set just above.
        new StartupThread().start();
    }
}
