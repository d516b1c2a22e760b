// Stand-in for the StartApp ad SDK (not rebuilt here): init has no ad service to register with.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
	public static void init(final Context context, final String developerId, final String appId,
		final boolean returnAds) {
	}
}
