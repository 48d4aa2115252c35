/*
 * Drives the app in Robolectric for about twenty seconds and prints each activity started and each
 * screen change, so a person can watch the launch flow. Each second it drains started intents,
 * builds a CoronaActivity when one is requested and renders the visible view tree as text through
 * describe.
 */
package com.ansca.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as its launcher does and lets it run for twenty seconds; not part of the test run. */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        String shown = "";
        for (int second = 0; second <= 20; second++) {
            // Drains every intent started since the last pass; an intent naming CoronaActivity
            // replaces the screen that gets described.
            for (Intent opened; (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println(second + "s opened: " + (opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getData()));
                if (opened.getComponent() != null && opened.getComponent().getClassName().equals(CoronaActivity.class.getName())) {
                    screen = Robolectric.buildActivity(CoronaActivity.class, opened).setup().get();
                }
            }
            String now = screen.getClass().getSimpleName() + ":" + describe(screen.getWindow().getDecorView());
            // Only changes are printed, so an unchanged screen produces no output.
            if (!now.equals(shown)) {
                System.out.println(second + "s screen: " + now);
            }
            shown = now;
            // The real sleep gives background threads time to work, and idleFor then runs the
            // main-looper messages due within the next second.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static String describe(View view) {
        // A hidden view hides its whole subtree, and groups contribute only their children's text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof ViewGroup) {
            StringBuilder children = new StringBuilder();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.append(describe(((ViewGroup) view).getChildAt(i)));
            }
            return children.toString();
        }
        if (view instanceof TextView) {
            return " [" + ((TextView) view).getText() + "]";
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Layout sizes may be the negative MATCH_PARENT or WRAP_CONTENT constants rather than
            // pixels.
            return " image " + view.getLayoutParams().width + "x" + view.getLayoutParams().height;
        }
        if (view instanceof VideoView) {
            return " video " + shadowOf((VideoView) view).getVideoPath();
        }
        return "";
    }
}
