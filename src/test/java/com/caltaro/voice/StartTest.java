/*
 * Builds MainActivity as a launcher start would. It checks that a GSM phone gets the compose views
 * and, on the first run only, the info dialog, and that a later start in the same test shows the
 * rate-it dialog instead, because preferences carry over between the two starts. It also checks
 * that a CDMA phone type gets the nogsm toast and finishes the activity.
 */
package com.caltaro.voice;

import static com.caltaro.voice.ComposeTest.messageOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher activity starts as the phone would start it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void gsmPhoneShowsComposeScreenAndInfoDialogOnFirstRunOnly() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(first.findViewById(R.id.autoCompleteTextView));
		assertNotNull(first.findViewById(R.id.recipients));
		assertNotNull(first.findViewById(R.id.editText1));
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(info.isShowing());
		assertEquals(first.getString(R.string.info), messageOf(info));

		// Second start: the latest dialog is now rate-it, so the first-run info dialog is not
		// shown again.
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(second.getString(R.string.dialog_rate_desc),
			messageOf(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void otherPhoneTypeShowsNoGsmToastAndFinishes() {
		Context app = RuntimeEnvironment.getApplication();
		// The phone type must be set before the activity is built, since the check happens during
		// start-up.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
			.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.nogsm), ShadowToast.getTextOfLatestToast());
	}
}
