// Stand-in for the StartApp ad SDK (not rebuilt here): told when an ad was loaded or not.
package com.startapp.android.publish;

public interface AdEventListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad);
}
