/*
 * Shows a grid of promotional banners for other apps in a dialog, one per image view slot,
 * skipping apps already installed on the device. setResourceIds must be called first to supply the
 * slot view ids, since showOtherGames reads their length. showOtherGames refreshes each entry's
 * installed flag, hides every slot, then fills slots in gameEntries order and records the filled
 * entries in visibleGames. Tapping a banner calls openMarketPage, which tries the store app's
 * market URI and falls back to the web store URL.
 */
package com.caltaro.voice.games;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaro.voice.Logger;

import java.util.ArrayList;

/**
 * Shows other game banners
 */
public final class OtherGames {

	/**
	 * These ids serve as OtherGame.appId, as keys for packageForId and the name switch, and as the
	 * suffix of the banner drawable name.
	 */
	public static final int APP_MOSQUITO = 0;
	public static final int APP_DOGWHISTLE = 1;
	public static final int APP_THERMOMETER = 2;
	public static final int APP_SMSBYVOICE = 3;
	public static final int APP_TRANSPARENTCAMERA = 4;
	public static final int APP_NIGHTVISIONCAMERA = 5;
	public static final int APP_THERMALCAMERA = 6;
	public static final int APP_SPYCAMERA = 7;
	public static final int APP_CARTOONCAMERA = 8;
	public static final int APP_HACKTHEWORLD = 9;
	public static final int APP_DOGSIMULATOR = 10;
	public static final int APP_FIREWORKS = 11;
	public static final int APP_ZOOMCAMERA = 12;

	/**
	 * Array order is display order: slots are filled from the first not-installed entry onward.
	 * APP_SMSBYVOICE has no entry here, so it is never shown.
	 */
	public static final OtherGame[] gameEntries = {
		new OtherGame(APP_TRANSPARENTCAMERA),
		new OtherGame(APP_NIGHTVISIONCAMERA),
		new OtherGame(APP_SPYCAMERA),
		new OtherGame(APP_THERMOMETER),
		new OtherGame(APP_MOSQUITO),
		new OtherGame(APP_ZOOMCAMERA),
		new OtherGame(APP_THERMALCAMERA),
		new OtherGame(APP_CARTOONCAMERA),
		new OtherGame(APP_FIREWORKS),
		new OtherGame(APP_DOGWHISTLE),

		new OtherGame(APP_HACKTHEWORLD),
		new OtherGame(APP_DOGSIMULATOR)

	};
	/** ids of the image view where the banner bitmap can be stored */
	static int[] imageViewIds = null;
	/** ids of the text view where the banner text can be stored */
	static int[] textViewIds = null;

	/**
	 * Replaced with a new list on every showOtherGames call; holds only games that got a found
	 * image view.
	 */
	static ArrayList<OtherGame> visibleGames;

	/**
	 * Unknown ids fall to the default branch and return the four-letter string "null", not a null
	 * reference.
	 */
	private static final String packageForId(final int id) {
		String ret = "null";
		switch (id) {
			case APP_MOSQUITO:
				ret = "com.caltaro.mosquitosound";
				break;

			case APP_DOGWHISTLE:
				ret = "com.caltaro.dogwhistle";
				break;

			case APP_THERMOMETER:
				ret = "com.caltaro.thermometer";
				break;

			case APP_SMSBYVOICE:
				ret = "com.caltaro.voice";
				break;

			case APP_TRANSPARENTCAMERA:
				ret = "com.caltaro.transparentphone";
				break;

			case APP_NIGHTVISIONCAMERA:
				ret = "com.caltaro.nightvisioncamera";
				break;

			case APP_THERMALCAMERA:
				ret = "com.caltaro.thermalcamera";
				break;

			case APP_SPYCAMERA:
				ret = "com.caltaro.spycamera";
				break;

			case APP_CARTOONCAMERA:
				ret = "com.caltaro.cartooncamera";
				break;

			case APP_HACKTHEWORLD:
				ret = "com.caltaro.hacktheworld";
				break;

			case APP_DOGSIMULATOR:
				ret = "com.caltaro.dogvision";
				break;

			case APP_FIREWORKS:
				ret = "com.caltaro.fireworks2015";
				break;

			case APP_ZOOMCAMERA:
				ret = "com.caltaro.megazoomcamera";
				break;

			default:
				break;
		}
		return ret;
	}
	
	/**
	 * Sets the ids of the resources where the images and texts wil be put.
	 * @param imagesRes array of ids of the imageViews to hold banner bitmaps
	 * @param textRes array of ids of the textView to hold the texts under the banners
	 */
	public static void setResourceIds(final int[] imagesRes,
		final int[] textRes) {
		// When textRes is non-null, imagesRes must also be non-null, since its length is compared
		// below.
		imageViewIds = imagesRes;
		textViewIds = textRes;
		if (textViewIds != null) {
			// Mismatched lengths drop the text ids so later indexing by slot stays in range; for
			// example, 4 image ids and 3 text ids leave no captions at all.
			if (imageViewIds.length != textViewIds.length) {
				Logger.log("Other games res len diff text res len");
				textViewIds = null;
			}
		}
	}

	public static void showOtherGames(final Dialog dialog, final Context c) {

		// check which games are installed
		for (int index = 0; index < gameEntries.length; ++index) {
			// The installed flag is recomputed on every call, so an app installed since the last
			// call loses its slot.
			gameEntries[index].installed = isPackageInstalled(packageForId(gameEntries[index].appId),
				c);
		}

		// hide all the views
		visibleGames = new ArrayList<OtherGame>();
		// Every slot is hidden first so slots left over after filling stay invisible; image views
		// are used without a null check here.
		for (int index = 0; index < imageViewIds.length; ++index) {

			ImageView imageView = (ImageView) dialog
				.findViewById(imageViewIds[index]);
			imageView.setVisibility(View.INVISIBLE);

			if (textViewIds != null) {
				TextView textView = (TextView) dialog
					.findViewById(textViewIds[index]);
				if (textView != null) {
					textView.setVisibility(View.INVISIBLE);
				}
			}
		}

		// for every image view in current view
		int currentImage = 0;
		// Stops when entries run out or all slots are used. Example with 3 slots and the first two
		// entries installed: entries 2, 3 and 4 fill slots 0, 1 and 2.
		for (int index = 0; index < gameEntries.length
			&& currentImage < imageViewIds.length; ++index) {

			// if not installed
			final OtherGame game = gameEntries[index];
			if (!game.installed) {
				ImageView imageView = (ImageView) dialog
					.findViewById(imageViewIds[currentImage]);
				// A missing view still consumes the slot, because currentImage advances below
				// either way, but the game is not added to visibleGames.
				if (imageView != null) {

					visibleGames.add(game);

					// Looks up the banner by name, e.g. APP_ZOOMCAMERA gives "othergame_12";
					// getIdentifier returns 0 when no such drawable exists.
					int id = c
						.getResources()
						.getIdentifier(
							"othergame_" + game.appId,
							"drawable",
							c.getPackageName());
					imageView.setImageResource(id);
					imageView.setVisibility(View.VISIBLE);
					// The listener captures the final game and context, so each banner opens its
					// own app's store page.
					imageView.setOnClickListener(new View.OnClickListener() {

						public void onClick(final View v) {
							Logger.log("Id=" + game.appId);
							openMarketPage(c, packageForId(game.appId));
						}
					});

					// if text ids defined
					if (textViewIds != null) {
						TextView textView = (TextView) dialog
							.findViewById(textViewIds[currentImage]);
						if (textView != null) {
							textView.setVisibility(View.VISIBLE);

							// name of the app
							String name;
							// Caption chosen by appId with the same cases as packageForId; unknown
							// ids show "null".
							switch (game.appId) {
								case APP_MOSQUITO:
									name = "Mosquito Sound";
									break;

								case APP_DOGWHISTLE:
									name = "Dog Whistle Trainer";
									break;

								case APP_THERMOMETER:
									name = "Electronic Thermometer HD";
									break;

								case APP_SMSBYVOICE:
									name = "SMS by Voice";
									break;

								case APP_TRANSPARENTCAMERA:
									name = "Transparent Phone Screen HD";
									break;

								case APP_NIGHTVISIONCAMERA:
									name = "Night Vision Camera HD";
									break;

								case APP_THERMALCAMERA:
									name = "Thermal Camera HD";
									break;

								case APP_SPYCAMERA:
									name = "Spy Camera HD";
									break;

								case APP_CARTOONCAMERA:
									name = "Cartoon Camera HD";
									break;

								case APP_HACKTHEWORLD:
									name = "Hack The World Camera HD";
									break;

								case APP_DOGSIMULATOR:
									name = "Dog Vision Simulator";
									break;

								case APP_FIREWORKS:
									name = "Fireworks 2015";
									break;

								case APP_ZOOMCAMERA:
									name = "Mega Zoom Camera";
									break;

								default:
									name = "null";
									break;
							}
							textView.setText(name);
						}
					}
					// Records which slot view shows this game.
					game.viewId = imageViewIds[currentImage];
				}
				// Advances only for not-installed games, so installed ones never take a slot.
				currentImage++;
			}
		}
	}

	/**
	 * Open google play for the app with particular package name
	 * @param c context 
	 * @param appPackageName package to open google play for
	 */
	public static void openMarketPage(final Context c,
		final String appPackageName) {
		Logger.log("Uruchamiam=" + appPackageName);
		Intent intent = new Intent(
			Intent.ACTION_VIEW,
			Uri.parse("market://details?id=" + appPackageName));
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when c is not an Activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
			| Intent.FLAG_ACTIVITY_NEW_TASK);
		// Any exception from the first launch, such as no app handling market URIs, triggers the
		// web fallback; a failure of the fallback launch is not caught.
		try {
			c.startActivity(intent);
		} catch (Exception anfe) {
			// if no market - try to open in browser
			Intent browseIntent = new Intent(
				Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id="
					+ appPackageName));
			browseIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(browseIntent);
		}
	}

	/**
	 * @param packagename package to look for
	 * @param c context
	 * @return <b>true</b> if the package is installed
	 */
	private static boolean isPackageInstalled(final String packagename,
		final Context c) {
		// Starts true and turns false only on NameNotFoundException; the returned package info is
		// discarded.
		boolean installed = true;
		PackageManager pm = c.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}
}
