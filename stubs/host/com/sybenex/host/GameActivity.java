/*
 * Stand-in for the game's activity, the engine's Android activity that the SDK is called with.
 */
package com.sybenex.host;

import android.app.Activity;
import android.content.Intent;

public class GameActivity extends Activity {

    /** The engine's activity keeps the newest intent, where the game reads what started it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
