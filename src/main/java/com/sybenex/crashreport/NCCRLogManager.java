package com.sybenex.crashreport;

import android.util.Log;

/**
 * The crash reporter's log: every message goes to the Android log under one tag, which callers
 * also use directly with android.util.Log.
 */
public final class NCCRLogManager {
	public static final String tag = "NCCR";

	private NCCRLogManager() {
	}

	public static void v(String message) {
		Log.v(tag, message);
	}

	public static void w(String message) {
		Log.w(tag, message);
	}

	public static void e(String message) {
		Log.e(tag, message);
	}
}
