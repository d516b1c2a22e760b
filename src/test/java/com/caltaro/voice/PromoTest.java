/*
 * Checks the promotion steps that run each time the user returns from Settings, as counted by
 * VoicePrefs' breakpoint, and checks CrossPromo and the other-apps dialog. The ManagedDialogs
 * shadow runs Activity's own showDialog and dismissDialog. A dialog id therefore keeps one Dialog
 * instance, which is prepared again at each show, and the tests rely on this when they re-check a
 * dialog they saved earlier. Each test starts from a freshly set-up MainActivity, and preferences
 * carry over to any activity built later in the same test.
 */
package com.caltaro.voice;

import static com.caltaro.voice.ComposeTest.click;
import static com.caltaro.voice.ComposeTest.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Field;

/** Jobs 9 and 10: the rate-it / other apps / ad rotation, the cross promo and the other apps dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PromoTest.ManagedDialogs.class)
public class PromoTest {

	/**
	 * Robolectric's Activity shadow, with the phone's own managed dialogs: showDialog creates the
	 * dialog, then prepares it at each show, and dismissDialog dismisses it.
	 */
	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@ForType(Activity.class)
		interface Phone {
			@Direct
			boolean showDialog(int id, Bundle args);

			@Direct
			void dismissDialog(int id);
		}

		@Implementation
		@Override
		protected boolean showDialog(final int id, final Bundle args) {
			// realActivity is the activity this shadow wraps. The reflector runs
			// Activity.showDialog on it, which creates the dialog on the first show and prepares
			// it at every show.
			return reflector(Phone.class, realActivity).showDialog(id, args);
		}

		@Implementation
		@Override
		protected void dismissDialog(final int id) {
			// Passes straight to Activity.dismissDialog, so the cached dialog for the id is only
			// hidden and can be shown again.
			reflector(Phone.class, realActivity).dismissDialog(id);
		}
	}

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void firstRun() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** Settings and back, which runs the ad/promo step once. */
	private void backFromSettings() {
		// Settings never actually runs here. The lifecycle calls that follow imitate the user
		// coming back from it, which runs the promo step once and raises the breakpoint by one.
		activity.clickedSettings(null);
		controller.pause().stop().restart().start().resume();
	}

	private static boolean adLoaded(final MainActivity activity) throws ReflectiveOperationException {
		// Reads MainActivity's private field by its name, so renaming that field makes this throw
		// NoSuchFieldException. The StartAppAd in use becomes ready when loaded and stops being
		// ready when shown.
		Field ad = MainActivity.class.getDeclaredField("startAppAd");
		ad.setAccessible(true);
		return ((StartAppAd) ad.get(activity)).isReady();
	}

	private String storePageOpened() {
		// Takes the next started intent. If nothing was started it is null and this throws.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private void install(final String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registers the package with the shadow package manager, so the activity sees that app as
		// installed.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void rateItAtFivesUntilRatedOtherAppsAtThreesElseAdButNotOnStart() throws Exception {
		// Count 1 shows the rate-it dialog. Declining it leaves no ad loaded.
		backFromSettings();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		assertEquals(activity.getString(R.string.dialog_rate_desc), messageOf(rate));
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(adLoaded(activity));

		// Count 2 loads an ad. Counts 3 and 4 follow, and count 4 shows the other-apps dialog.
		backFromSettings();
		assertTrue(adLoaded(activity));
		backFromSettings();
		backFromSettings();
		Dialog otherApps = ShadowDialog.getLatestDialog();
		assertTrue(otherApps.isShowing());
		assertTrue(otherApps.findViewById(R.id.other_games1) != null);
		activity.onClickedOTherNo(null);

		// Counts 5 and 6 follow, and at count 6 the same rate-it Dialog instance is showing again.
		backFromSettings();
		backFromSettings();
		assertTrue(rate.isShowing());
		click(rate, DialogInterface.BUTTON_POSITIVE);
		assertTrue(VoicePrefs.isRated(activity));
		assertEquals("market://details?id=com.caltaro.voice", storePageOpened());

		// Rated now, so rate-it no longer appears. The loop runs through count 10, whose
		// other-apps dialog is then dismissed.
		while (VoicePrefs.getBreakpoint(activity) < 10) {
			backFromSettings();
		}
		activity.onClickedOTherNo(null);
		// Count 11 shows neither dialog, as both isShowing checks below confirm.
		backFromSettings();
		assertFalse(rate.isShowing());
		assertFalse(otherApps.isShowing());

		// a start after the first skips the ad: count 11 is neither rate-it nor other apps
		MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting a new activity also raised the count, from 11 to 12, but loaded no ad.
		assertEquals(12, VoicePrefs.getBreakpoint(started));
		assertFalse(adLoaded(started));
	}

	@Test
	public void crossPromoKeepsItsDateWindowAndItsDownloadStoresTheClick() {
		Context app = RuntimeEnvironment.getApplication();
		// The check is false here both before and after the click.
		assertFalse(CrossPromo.shouldShowCrossPromo(app));

		// The positive click stores shared.clicked in the "shared.houseads" preferences and opens
		// the store page of the promoted app.
		new CrossPromo.ClickOnAd(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.getSharedPreferences("shared.houseads", 0).getBoolean("shared.clicked", false));
		assertEquals("market://details?id=com.caltaro.megazoomcamera", storePageOpened());
		assertFalse(CrossPromo.shouldShowCrossPromo(app));
	}

	@Test
	public void otherAppsDialogOffersAppsNotInstalledInOrderAndRefillsWhenReopened() {
		// An installed app is left out: the six names below do not include it.
		install("com.caltaro.transparentphone");
		activity.showDialog(MainActivity.DIALOG_OTHER_GAMES);
		Dialog dialog = ShadowDialog.getLatestDialog();
		int[] texts = {R.id.other_gamesText1, R.id.other_gamesText2, R.id.other_gamesText3,
			R.id.other_gamesText4, R.id.other_gamesText5, R.id.other_gamesText6};
		String[] names = {"Night Vision Camera HD", "Spy Camera HD", "Electronic Thermometer HD",
			"Mosquito Sound", "Mega Zoom Camera", "Thermal Camera HD"};
		// The slots fill in a fixed order, and the first image uses othergame_5.
		for (int i = 0; i < texts.length; i++) {
			assertEquals(names[i], ((TextView) dialog.findViewById(texts[i])).getText().toString());
		}
		ImageView first = (ImageView) dialog.findViewById(R.id.other_games1);
		assertEquals(R.drawable.othergame_5, shadowOf(first.getDrawable()).getCreatedFromResId());
		first.performClick();
		assertEquals("market://details?id=com.caltaro.nightvisioncamera", storePageOpened());

		// The dialog's Button sits in the same layout as the first image. Clicking every Button
		// found there closes the dialog.
		ViewGroup layout = (ViewGroup) first.getParent();
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof Button) {
				layout.getChildAt(i).performClick();
			}
		}
		assertFalse(dialog.isShowing());

		// After a second install the same dialog, shown again, is filled anew, so Spy Camera HD
		// moves up into the first slot.
		install("com.caltaro.nightvisioncamera");
		activity.showDialog(MainActivity.DIALOG_OTHER_GAMES);
		assertTrue(dialog.isShowing());
		assertEquals("Spy Camera HD", ((TextView) dialog.findViewById(texts[0])).getText().toString());
	}
}
