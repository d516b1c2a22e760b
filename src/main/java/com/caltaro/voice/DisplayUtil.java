package com.caltaro.voice;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Utilities to facilitate working with android resolutions and densities.
 */
public final class DisplayUtil {
	/** constant used to fill in field, because the second dimension should be
	 * calculated basing on the first */
	public static final int REQUIRED_WIDTH_HEIGHT_CALCULATE = -1;
	
	/**
	 * Returns the display scale, twice the density relative to 160 dpi.
	 * 
	 * @param c
	 *            context of application
	 * @return display scale
	 */
	public static float getDisplayScale(final Context c) {
		int density = c.getResources().getDisplayMetrics().densityDpi;
		// Twice the density ratio to 160 dpi, e.g. 160 dpi gives 2.0 and 480 dpi gives 6.0.
		return (density / (float) DisplayMetrics.DENSITY_DEFAULT) * 2f;
	}
}
