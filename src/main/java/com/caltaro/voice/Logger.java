package com.caltaro.voice;

import android.util.Log;

/**
 * Logging class
 */
public final class Logger {
	/** enables debug logging */
	public static boolean debugEnabled = false;
	/**
	 * Log to android output
	 * @param s string to be logged
	 */
	public static void log(final String s) {
		// Off by default. Callers still build their message strings before this check.
		if (debugEnabled) {
			Log.i("Voice", s);
		}
	}
}
