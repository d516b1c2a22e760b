package com.caltaro.voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.caltaro.voice.games.OtherGames;

import java.util.Calendar;

/**
 * Cross promotion of another app
 */
public final class CrossPromo {

	/** package of the app to be displayed */
	private static final String packageToDisplay = "com.caltaro.megazoomcamera";
	/** interval between cross promotion messages */
	private static final int INTERVAL = 2 * 60 * 1000;
	/** name of the shared preferences file */
	private static final String SHARED_NAME = "shared.houseads";
	/** name for "last shown" time preference */
	private static final String SHARED_LAST_TIME = "shared.lasttime";
	/** name for "promo clicked" preference */
	private static final String SHARED_CLICKED = "shared.clicked";
	/**
	 * Promo text kept alongside the display rules below.
	 */
	private static final String DESC = "* Mega Zoom Camera *" //
		+ "\n\n" //
		+ "Take a photo even with x50 zoom!\n" //
		+ "Application \"Mega Zoom Camera\" will let you take photos with" //
		+ " zoom x50 or even more. You will be able to set maximum hardware" //
		+ " zoom value while taking photos. Additionally the program was" //
		+ " equipped with mega digital zoom, which will let you observe and" //
		+ " photograph objects, which are in the far distance.";

	private static long getLastShownTime(final Context c) {
		SharedPreferences prefs = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		return prefs.getLong(SHARED_LAST_TIME, 0L);
	}

	private static boolean isPromoClicked(final Context c) {
		SharedPreferences prefs = c.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);

		return prefs.getBoolean(SHARED_CLICKED, false);
	}

	/**
	 * @param c
	 *            context to retrieve shared preferences
	 * @return <b>true</b> if the cross promo should be displayed<br>
	 *         <b>false</b> otherwise
	 */
	public static boolean shouldShowCrossPromo(final Context c) {
		// All checks must pass in this order: never clicked, more than INTERVAL (120000 ms) since
		// the last shown time, target package absent, and today inside the hard-coded calendar
		// window.
		boolean ret = false;
		Logger.log("IsClicked=" + isPromoClicked(c));
		if (!isPromoClicked(c)) {
			// Log arguments are built even with logging off, so this line reads the preferences
			// and clock an extra time.
			Logger.log("intrval=" + (System.currentTimeMillis() - getLastShownTime(c))
				+ ", " + INTERVAL);
			// With no stored time the default 0 makes the elapsed time huge, so this check passes
			// on first use.
			if ((System.currentTimeMillis() - getLastShownTime(c)) > INTERVAL) {

				// se e' gia presente non fare vedere il messaggio
				Logger.log("IsPackageInstalled="
					+ isPackageInstalled(packageToDisplay, c));
				if (!isPackageInstalled(packageToDisplay, c)) {

					final Calendar calendar = Calendar.getInstance();
					int year = calendar.get(Calendar.YEAR);
					int month = calendar.get(Calendar.MONTH); // Note: zero based!
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					Logger.log("Year=" + year + " month=" + month + " day=" + day);

					// MONTH is zero-based, so each month value here is one less than the calendar
					// month number. Outside the given year this never returns true.
					if ((year == 2015) && ((month < 6) || (month == 6 && day <= 5))) {
						ret = true;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * @param packagename package to look for
	 * @param c context
	 * @return <b>true</b> if the package is installed
	 */
	private static boolean isPackageInstalled(final String packagename,
		final Context c) {
		// Starts true; only NameNotFoundException marks the package as absent.
		boolean installed = true;
		PackageManager pm = c.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Marks the promo as clicked, then opens the store page.
	 */
	static final class ClickOnAd implements DialogInterface.OnClickListener {

		private final Context context;

		ClickOnAd(final Context c) {
			this.context = c;
		}

		public void onClick(final DialogInterface dialog,
			final int which) {
			SharedPreferences prefs = context
				.getSharedPreferences(SHARED_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(SHARED_CLICKED, true);
			// commit writes synchronously, so the flag is stored before the store page opens.
			editor.commit();

			OtherGames.openMarketPage(context,
				packageToDisplay);
		}
	}
}
