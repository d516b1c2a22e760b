// Stand-in for the StartApp ad SDK (not rebuilt here): it shows no ad and no splash, but answers
// as an ad service with an ad to give would, so the caller's own ad path runs: a load makes an ad
// ready (and tells the listener), a show uses it up.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.startapp.android.publish.splash.SplashConfig;

public class StartAppAd {
	private boolean ready;

	public StartAppAd(final Context context) {
	}

	public static void showSplash(final Activity activity, final Bundle savedInstanceState,
		final SplashConfig config) {
	}

	public void loadAd() {
		ready = true;
	}

	/**
	 * Calls back before returning, unlike the SDK, which calls back only after a network load
	 * ends.
	 */
	public void load(final AdEventListener listener) {
		loadAd();
		listener.onReceiveAd(new Ad());
	}

	public boolean isReady() {
		return ready;
	}

	public void showAd() {
		ready = false;
	}

	public void onBackPressed() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
