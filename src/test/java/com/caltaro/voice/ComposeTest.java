/*
 * Drives MainActivity under Robolectric through dictation, clearing the message, sending SMS and
 * opening settings. Before each test, SmsService is registered as the "isms" binder and a fully
 * started activity is built. The static helpers speak, send, click and messageOf are shared with
 * the other test classes. speak consumes the recogniser intent that the preceding click started,
 * so a click must always come first.
 */
package com.caltaro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.internal.telephony.ISms;
import com.android.phone.SmsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Jobs 2, 6, 7 and 8: dictate, clear, send and settings. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	/**
	 * Kept so that the settings test can drive the activity's lifecycle, such as a stop and
	 * restart, after setup.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private EditText message;

	@Before
	public void startApp() {
		// Registered before the activity is built and before SmsManager is touched, so
		// SmsManager's lookup of the "isms" service finds a binder.
		ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
		// SmsManager's default instance, and so what its shadow recorded, outlives a test
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// setup() takes the activity through create, start and resume, so any start-up dialogs and
		// preference defaults are in place before a test runs.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		message = (EditText) activity.findViewById(R.id.editText1);
	}

	/** Starts the recogniser as the given button does and hands back its answer. */
	static void speak(final Activity activity, final int request, final int resultCode, final String spoken) {
		// This takes the next queued start-for-result. If no click queued one, started is null and
		// the following line throws.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		assertEquals(request, started.requestCode);
		// The result holds a single candidate, so the activity sees exactly the given phrase as
		// what was heard.
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
			new ArrayList<String>(Arrays.asList(spoken)));
		// Robolectric matches the intent to its request code and delivers the result to the
		// activity's onActivityResult.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	/** Sends as the Send button does and waits for the sending thread to post its result. */
	static void send(final MainActivity activity) throws InterruptedException {
		activity.clickedSend(null);
		// Taken right after the click, while the sending thread is still at work, so this is the
		// progress dialog.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Polls up to 500 times at 10 ms, about 5 s in total, while the progress dialog is still
		// the latest dialog. Idling the main looper runs whatever the sending thread has posted.
		// If nothing replaces the dialog in time, the loop simply ends and the assertion below
		// decides.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == progress; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	static void click(final Dialog dialog, final int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idling runs anything the click posted to the main thread, so callers can assert on its
		// effects straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String messageOf(final Dialog dialog) {
		// Works only on an AlertDialog; any other Dialog throws ClassCastException here.
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	@Test
	public void dictatedTextGetsSpokenPunctuationOnlyWhenSwitchedOn() {
		// The first round runs with the punctuation setting at its default of off, so the spoken
		// words come back unchanged.
		activity.clickedSpeak(null);
		speak(activity, MainActivity.RESULT_SPEECH, Activity.RESULT_OK,
			"hello dot how are you question mark fine comma thanks");
		assertEquals("hello dot how are you question mark fine comma thanks", message.getText().toString());

		// commit() writes synchronously, so the next dictation already sees the switch turned on.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putBoolean(Settings.KEY_PUNCTUATION_ON, true).commit();
		activity.clickedSpeak(null);
		speak(activity, MainActivity.RESULT_SPEECH, Activity.RESULT_OK,
			"hello dot how are you question mark fine comma thanks");
		// Traced example: "dot" becomes ".", "question mark" becomes "?" and "comma" becomes ",".
		// Each mark stands alone between spaces, and the word after "." or "?" is capitalised, as
		// is the first word, but the word after "," is not.
		assertEquals("Hello . How are you ? Fine , thanks", message.getText().toString());
	}

	@Test
	public void cancelledDictationShowsErrorToast() {
		activity.clickedSpeak(null);
		// On a cancelled result the spoken text is ignored, an error toast is shown and the field
		// stays empty.
		speak(activity, MainActivity.RESULT_SPEECH, Activity.RESULT_CANCELED, "ignored");
		assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		assertEquals("", message.getText().toString());
	}

	@Test
	public void noRecogniserOffersVoiceSearchFromTheStore() {
		// With checkActivities(true), starting an intent that no activity resolves throws
		// ActivityNotFoundException, so the recogniser cannot start and the activity shows the
		// store dialog instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.clickedSpeak(null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.googlesearch_desc), messageOf(dialog));

		// Turned off again so the store intent from the positive button can start and be recorded
		// rather than throw.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.google.android.voicesearch",
			shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void clearEmptiesTheMessage() {
		message.setText("some text");
		activity.clickedClear(null);
		assertEquals("", message.getText().toString());
	}

	@Test
	public void sendReachesTheLastRecipientThenShowsPluralOk() throws InterruptedException {
		// Two spoken numbers make two recipients. Only the last send is recorded, so the
		// assertions below see the second address, 333444, with the whole short message as its
		// only part.
		activity.clickedSpeakAddress(null);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "111222");
		activity.clickedSpeakAddress(null);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "333444");
		message.setText("See you at noon");

		send(activity);
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault())
			.getLastSentMultipartTextMessageParams();
		assertEquals("333444", sent.getDestinationAddress());
		assertEquals(Arrays.asList("See you at noon"), sent.getParts());
		Dialog result = ShadowDialog.getLatestDialog();
		assertTrue(result.isShowing());
		// With two recipients the success dialog uses the plural string, sendokmultiply.
		assertEquals(activity.getString(R.string.sendokmultiply), messageOf(result));
	}

	@Test
	public void sendWithoutRecipientShowsWrongSendToAndSendsNothing() {
		// The message has text but there are no recipients, so the activity shows the wrongsendto
		// dialog. The null check relies on the shadow's record having been cleared in startApp.
		message.setText("nobody");
		activity.clickedSend(null);
		assertEquals(activity.getString(R.string.wrongsendto), messageOf(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
	}

	@Test
	public void settingsShowTheSevenKeysWithDefaultsAndReturnRunsAdStepOnce() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// These defaults are already stored right after start, before Settings has ever been
		// opened.
		assertEquals("dot", prefs.getString(Settings.KEY_DOT, null));
		assertEquals("question mark", prefs.getString(Settings.KEY_QUESTION, null));
		assertFalse(prefs.getBoolean(Settings.KEY_PUNCTUATION_ON, true));

		activity.clickedSettings(null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		// Settings is built from the very intent that the click started, to check that all seven
		// preference keys are present.
		Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
		for (String key : new String[] {Settings.KEY_PUNCTUATION_ON, Settings.KEY_DOT, Settings.KEY_COMMA,
			Settings.KEY_QUESTION, Settings.KEY_EXCLAMATION, Settings.KEY_COLON, Settings.KEY_DASH}) {
			assertNotNull(key, settings.findPreference(key));
		}

		// After the first start the count is 0. Returning from Settings through stop, restart and
		// resume raises it to 1 and shows the rate-it dialog. A pause and resume alone leave it at
		// 1, so the step is tied to the restart path.
		assertEquals(0, VoicePrefs.getBreakpoint(activity));
		controller.pause().stop().restart().start().resume();
		assertEquals(1, VoicePrefs.getBreakpoint(activity));
		assertEquals(activity.getString(R.string.dialog_rate_desc), messageOf(ShadowDialog.getLatestDialog()));
		controller.pause().resume();
		assertEquals(1, VoicePrefs.getBreakpoint(activity));
	}
}
