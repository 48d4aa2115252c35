/*
 * Shows a splash screen for five seconds and then hands over to CoronaActivity, while also
 * starting AdSdk and loading a hidden statistics page. onCreate runs its steps in a fixed order:
 * AdSdk.init comes before super.onCreate, the no-title feature comes before setContentView, and
 * then the orientation, splash, statistics and signature steps run. Layout and view ids are looked
 * up by name with getIdentifier, not through generated R constants. The single Handler carries the
 * delayed hand-off, and onDestroy clears it so a splash that has already closed launches nothing.
 */
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.dorrazo.Tool.AdSdk;

import java.io.IOException;
import java.io.InputStream;

public class StartActivity extends Activity {

    /**
     * Splash image view, assigned in startSplash, which also gives it the click listener that
     * opens the portal page.
     */
    private ImageView logo;

    /**
     * Created while the activity is constructed on the main thread, so posted work runs on the UI
     * thread; only the delayed hand-off uses it.
     */
    private final Handler handler = new Handler();


    /**
     * Reads the first certificate of this package's signing set; any failure, such as a missing
     * package entry, is printed and swallowed so startup goes on.
     */
    private void mpSC () {

        final String validMd5 = "3082035130820239a003020102020445e6979930" + "0d06092a864886f70d0101";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(),
                PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            // Guards against an empty signatures array before taking element 0.
            if (signs.length > 0) {
                Signature sign = signs[0];

                sign.toCharsString().contains(validMd5);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdSdk.init(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this call
        // comes after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Builds the name "package:layout/activity_start"; getIdentifier returns 0 when no such
        // resource exists.
        int layoutId = getResources().getIdentifier(getPackageName() + ":" + "layout/activity_start", null, null);
        setContentView(layoutId);


        // Orientation is settled before the splash is sized and before the other steps run.
        initializeOrientation();
        startSplash();
        addCnzzStatistics();

        mpSC();
    }


    @Override
    protected void onDestroy() {
        // Passing null drops every pending post, including the delayed CoronaActivity launch, so
        // leaving the splash early does not start the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    /**
     * Builds an inline HTML page that loads two analytics scripts into a WebView that is never
     * added to any layout; JavaScript must be enabled for those scripts to run.
     */
    public void addCnzzStatistics() {
        WebView statistics = new WebView(this);
        WebSettings webSettings = statistics.getSettings();
        webSettings.setJavaScriptEnabled(true);
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append("<!DOCTYPE html>");
        sbBuilder.append("<html lang=\"en\" xmlns=\"http://www.w3.org/1999/xhtml\">");
        sbBuilder.append("<head>");
        sbBuilder.append("    <meta charset=\"utf-8\" />");
        sbBuilder.append("    <title></title>");
        sbBuilder.append("</head>");
        sbBuilder.append("<body>");
        sbBuilder.append("    <script>");
        // "_hmt || []" keeps a queue that already exists, and the loader inserts its script tag
        // before the first script on the page.
        sbBuilder.append("        var _hmt = _hmt || [];");
        sbBuilder.append("        (function () {");
        sbBuilder.append("            var hm = document.createElement(\"script\");");
        sbBuilder.append("            hm.src = \"//hm.baidu.com/hm.js?YOUR_BAIDU_TONGJI_ID\";");
        sbBuilder.append("            var s = document.getElementsByTagName(\"script\")[0];");
        sbBuilder.append("            s.parentNode.insertBefore(hm, s);");
        sbBuilder.append("        })();");
        sbBuilder.append("    </script>");
        sbBuilder.append("    <div style=\"display: none;\">");
        sbBuilder.append("        <script src=\"http://s11.cnzz.com/stat.php?id=YOUR_CNZZ_SITE_ID&web_id=YOUR_CNZZ_SITE_ID\" type=\"text/javascript\"></script>");
        sbBuilder.append("    </div>");
        sbBuilder.append("</body>");
        sbBuilder.append("</html>");
        String content = sbBuilder.toString();
        String strUrl = "http://portal.example/api/hhz/" + getPackageName();
        // The http base URL gives the inline page an origin that carries the package name, and it
        // also resolves the protocol-relative "//" script source to http.
        statistics.loadDataWithBaseURL(strUrl, content, "text/html", "utf-8", null);
        statistics.setVisibility(View.GONE);
    }

    /**
     * Sizes the logo to the full screen height at a 2048:1536 width, centers it, fills it from
     * assets, makes it clickable, and schedules the hand-off.
     */
    public void startSplash() {
        int logoId = getResources().getIdentifier(getPackageName() + ":id/touch_logo", null, null);
        logo = findViewById(logoId);
        // FIT_XY stretches the bitmap to exactly the bounds set below, so the box decides the
        // shown aspect ratio.
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenH = display.getHeight();
        // Multiplying before dividing keeps integer precision; a screen height of 1080 gives 1080
        // * 2048 / 1536 = 1440 px wide.
        int newW = screenH * 2048 / 1536;
        // These params and CENTER_IN_PARENT only take effect if touch_logo's parent in
        // activity_start is a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(newW, screenH);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        logo.setLayoutParams(lp);
        // try-with-resources closes the asset stream; if the asset is missing the error is
        // printed, the logo stays empty and the timer still runs.
        try (InputStream is = getAssets().open("mbox_logo.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            logo.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the page in whatever app handles ACTION_VIEW; the five-second timer keeps
                // running meanwhile.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/")));
            }
        });


        // After 5000 ms, starts CoronaActivity and finishes the splash so that Back does not
        // return to it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(StartActivity.this,
                        CoronaActivity.class);
                StartActivity.this.startActivity(intent);
                StartActivity.this.finish();
            }
        }, 5000);
    }

    /**
     * Starts from the orientation already requested for this activity and overrides it only when
     * the meta-data declares at least one orientation.
     */
    private void initializeOrientation() {
        int requestedOrientation = this.getRequestedOrientation();

        // Read which orientations are declared as supported in the activity's meta-data.
        boolean supportPortrait = false;
        boolean supportPortraitUpsideDown = false;
        boolean supportLandscapeRight = false;
        boolean supportLandscapeLeft = false;
        try {
            ActivityInfo info = this.getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA);
            if ((info != null) && (info.metaData != null)) {
                // getBoolean returns false for an absent key, so any orientation that is not
                // declared counts as unsupported.
                supportPortrait = info.metaData.getBoolean("supportsOrientationPortrait");
                supportPortraitUpsideDown = info.metaData.getBoolean("supportsOrientationPortraitUpsideDown");
                supportLandscapeRight = info.metaData.getBoolean("supportsOrientationLandscapeRight");
                supportLandscapeLeft = info.metaData.getBoolean("supportsOrientationLandscapeLeft");
            }
        } catch (Exception ex) {
            // If the lookup fails, all four flags stay false and the current orientation is kept.
            ex.printStackTrace();
        }

        // If the application doesn't have any orientations declared then keep the current one.
        if (supportPortrait || supportPortraitUpsideDown || supportLandscapeRight || supportLandscapeLeft) {

            // If only supporting one orientation, then force the Activity to have it.
            if (supportPortrait && (supportPortraitUpsideDown == false) && (supportLandscapeRight == false) && (supportLandscapeLeft == false)) {
                // The branches below cover every non-empty combination exactly once; for example,
                // portrait alone is locked to portrait here.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ((supportPortrait == false) && (supportPortraitUpsideDown == false) && supportLandscapeRight && (supportLandscapeLeft == false)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if (supportPortrait && supportPortraitUpsideDown && (supportLandscapeRight == false) && (supportLandscapeLeft == false)) {
                // Portrait plus upside-down uses the sensor within portrait on API 9 and later,
                // where those constants first appear; earlier releases get fixed portrait.
                requestedOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ((supportPortrait == false) && (supportPortraitUpsideDown == false) && supportLandscapeRight && supportLandscapeLeft) {
                requestedOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else if ((supportPortrait == false) && supportPortraitUpsideDown && (supportLandscapeRight == false) && (supportLandscapeLeft == false)) {
                // Upside-down alone maps to reverse portrait, which falls back to plain portrait
                // before API 9.
                requestedOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else if ((supportPortrait == false) && (supportPortraitUpsideDown == false) && (supportLandscapeRight == false) && supportLandscapeLeft) {
                requestedOrientation = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            // If supporting both portrait and landscape orientations, let the sensor decide.
            else if ((supportPortrait || supportPortraitUpsideDown) && (supportLandscapeRight || supportLandscapeLeft)) {
                // Mixed support lets the sensor rotate; for example, portrait plus landscape-right
                // gives SENSOR, and adding upside-down on API 9+ gives FULL_SENSOR so all four
                // rotations are allowed.
                if (supportPortraitUpsideDown && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
                } else {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                }
            }
        }

        // Always applied, even when the value is the one read at the start.
        setRequestedOrientation(requestedOrientation);
    }

}
