package com.caltaro.voice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Voice app preferences
 */
public final class VoicePrefs {

		/** key for private app shared preferences */
		public static final String SHARED_PRIV_NAME = "VOICE";


		/** indicate if application was rated */
		public static final String KEY_RATED = "APPRATE";
		/** was the app started before */
		public static final String KEY_FIRST_TIME = "FIRST_TIME";
		/** key for other games setting */
		public static final String KEY_OTHER_GAMES = "OTHER_GAMES";
		/** key for breakpoint counter */
		public static final String KEY_BREAKPOINT = "BREAKPOINT";

		/** flag to determine if app was already initialized */
		public static boolean initialized = false;

		/**
		 * @param c Activity context
		 * @return <b>true</b> if the app was not started before
		 */
		public static final boolean isFirstTime(final Context c) {
			// Defaults to true when the key was never written, so a fresh install counts as first
			// time.
			SharedPreferences prefs = c
				.getSharedPreferences(SHARED_PRIV_NAME, Context.MODE_PRIVATE);
			return prefs.getBoolean(KEY_FIRST_TIME, true);
		}

		/** set first time value to false permanently */
		public static final void clearFirstTime(final Context c) {
			// commit writes synchronously; after this, isFirstTime returns false until the app
			// data is cleared.
			SharedPreferences prefs = c
				.getSharedPreferences(SHARED_PRIV_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_FIRST_TIME, false);
			editor.commit();
		}
		/**
		 * Indicate if the app was rated.
		 * @param c context
		 * @return true if application was rated
		 */
		public static final boolean isRated(final Context c) {
			SharedPreferences prefs = c
				.getSharedPreferences(SHARED_PRIV_NAME, Context.MODE_PRIVATE);
			// Defaults to false until setRated has been called.
			return prefs.getBoolean(KEY_RATED, false);
		}

		/**
		 * Sets the information, that the app was rated
		 */
		public static final void setRated(final Context c) {
			SharedPreferences prefs = c
				.getSharedPreferences(SHARED_PRIV_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(KEY_RATED, true);
			editor.commit();
		}

	/**
	 * increments breakpoint counter
	 * @param c run context
	 */
	public static final void incrementBreakpoint(final Context c) {

		// Reads then writes in separate steps. With no stored value the count starts at 0, so the
		// first call stores 1.
		int count = getBreakpoint(c);
		SharedPreferences prefs = c
			.getSharedPreferences(SHARED_PRIV_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(KEY_BREAKPOINT, ++count);
		editor.commit();
	}

	/**
	 * returns current breakpoint counter value
	 * @param c run context
	 * @return breakpoint value
	 */
	public static final int getBreakpoint(final Context c) {
		SharedPreferences prefs = c
			.getSharedPreferences(SHARED_PRIV_NAME, Context.MODE_PRIVATE);
		// Returns 0 when nothing is stored.
		return prefs.getInt(KEY_BREAKPOINT, 0);
	}

	}
