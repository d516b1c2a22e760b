/*
 * Seeds the ContactsProvider registered under ContactsContract.AUTHORITY with four contacts, one
 * of which has no phone number, and then starts MainActivity. The tests check that a spoken number
 * or name, or a typed and picked contact, adds a TextView chip to the recipients layout and an
 * entry with an address to activity.recipients, in the same order. They also check that tapping a
 * chip removes both, and that sending then skips the removed address.
 */
package com.caltaro.voice;

import static com.caltaro.voice.ComposeTest.click;
import static com.caltaro.voice.ComposeTest.messageOf;
import static com.caltaro.voice.ComposeTest.speak;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.phone.SmsService;
import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

/** Jobs 3, 4 and 5: recipients by voice, by typing, and their removal. */
@RunWith(RobolectricTestRunner.class)
public class RecipientsTest {

	private MainActivity activity;
	private LinearLayout chips;

	/**
	 * Inserts the contact first and then one phone row per number. A contact given no numbers,
	 * such as Ann Lee, has no phone at all.
	 */
	private static void addContact(final ContentResolver resolver, final String name, final String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		// The new contact's id is read from the URI returned by the insert and links each phone
		// row to this contact.
		long id = ContentUris.parseId(resolver.insert(ContactsContract.Contacts.CONTENT_URI, contact));
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(Phone.CONTACT_ID, id);
			phone.put(Phone.NUMBER, number);
			resolver.insert(Phone.CONTENT_URI, phone);
		}
	}

	@Before
	public void startWithContacts() {
		// The provider must be registered before the activity is built, so that every contacts
		// query reaches it.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		addContact(resolver, "Bob Annan", "555-0300");
		addContact(resolver, "Ann Lee");
		addContact(resolver, "Anna Smith", "555-0100", "555-0101");
		addContact(resolver, "Carl Young", "555-0200");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		chips = (LinearLayout) activity.findViewById(R.id.recipients);
	}

	private String chipText(final int index) {
		return ((TextView) chips.getChildAt(index)).getText().toString();
	}

	@Test
	public void spokenNumberOrNameAddsChip() {
		activity.clickedSpeakAddress(null);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "600700800");
		// "ann" is in Ann Lee's name too, but she has no phone; Anna Smith comes before Bob Annan
		activity.clickedSpeakAddress(null);
		// "ANN" in capitals still matches, so case is ignored. The chip shows the name, but the
		// address taken is Anna Smith's first number, 555-0100, not 555-0101.
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "ANN");

		assertEquals(2, chips.getChildCount());
		assertEquals("600700800", chipText(0));
		// The chips and the recipients list share indexes: chip 0 belongs to entry 0.
		assertEquals("600700800", activity.recipients.get(0).address);
		assertEquals("Anna Smith", chipText(1));
		assertEquals("555-0100", activity.recipients.get(1).address);
	}

	@Test
	public void unknownNameShowsNotFoundAndTryAgainListensAgain() {
		activity.clickedSpeakAddress(null);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "Zoe");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The spoken name appears in the not-found message between spaces.
		assertTrue(messageOf(dialog).contains(" Zoe "));
		assertEquals(0, chips.getChildCount());

		// The negative button starts the recogniser again, so speak finds a new intent without
		// another click. Lower-case "carl" then finds Carl Young.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "carl");
		assertEquals("Carl Young", chipText(0));
	}

	@Test
	public void typedLettersOfferContactsWithPhoneAndPickingOneAddsChip() {
		AutoCompleteTextView input = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView);
		input.requestFocus();
		// Only one entry is offered, and the pick below shows it is Anna Smith. Ann Lee has no
		// phone, and Bob Annan is not offered either.
		input.setText("aN");
		// Idling lets the filtering posted to the main looper finish before the adapter is
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter offered = input.getAdapter();
		assertEquals(1, offered.getCount());

		input.showDropDown();
		shadowOf(Looper.getMainLooper()).idle();
		// AutoCompleteTextView commits a completion only while its popup is showing, which is why
		// showDropDown is called first. The item id identifies the chosen contact.
		input.onCommitCompletion(new CompletionInfo(offered.getItemId(0), 0, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Anna Smith", chipText(0));
		assertEquals("555-0100", activity.recipients.get(0).address);
		// After the pick the typed text is cleared, ready for the next recipient.
		assertEquals("", input.getText().toString());
	}

	@Test
	public void tappedChipIsRemovedAndSendSkipsIt() throws InterruptedException {
		// Only this test sends, so only this test registers the SMS service.
		ShadowServiceManager.addBinderService("isms", ISms.class, new SmsService());
		activity.clickedSpeakAddress(null);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "111222");
		activity.clickedSpeakAddress(null);
		speak(activity, MainActivity.RESULT_SPEECH_CONTACT, Activity.RESULT_OK, "333444");

		// Tapping chip 1 removes "333444" from both the layout and the list, so the send below
		// reaches only "111222".
		chips.getChildAt(1).performClick();
		assertEquals(1, chips.getChildCount());
		assertEquals(1, activity.recipients.size());
		ComposeTest.send(activity);
		assertEquals("111222", shadowOf(SmsManager.getDefault())
			.getLastSentMultipartTextMessageParams().getDestinationAddress());
	}
}
