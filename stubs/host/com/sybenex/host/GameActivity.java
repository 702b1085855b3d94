/*
 * Stand-in for the game's activity, the engine's Android activity that the SDK is called with.
 */
package com.sybenex.host;

import android.app.Activity;

public class GameActivity extends Activity {
}
