// Stand-in for the Corona engine's activity, which runs the game; the engine is not rebuilt here.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CoronaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows a label instead of running the game.
        TextView game = new TextView(this);
        game.setText("Corona game");
        setContentView(game);
    }
}
