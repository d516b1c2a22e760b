// Stand-in for the StartApp ad SDK (not rebuilt here): the splash settings, which no splash shows.
package com.startapp.android.publish.splash;

public class SplashConfig {
	public enum Theme {
		ASHEN_SKY
	}

	public SplashConfig setTheme(final Theme theme) {
		return this;
	}

	public SplashConfig setLogo(final int logoResource) {
		return this;
	}
}
