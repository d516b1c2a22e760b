/*
 * Lets the user dictate a text message by voice, pick recipients by typing or speaking a contact
 * name or number, and send the message as SMS to each chosen recipient. Contacts come from the
 * platform contacts provider through ContactAdapter, which feeds the autocomplete field, and
 * through a direct scan when a name is spoken. Chosen people are kept in the recipients vector and
 * mirrored as removable chips in recipientsLayout, and clickedSend reads that vector on a
 * background thread. Speech results arrive in onActivityResult, where optional spoken punctuation
 * words are turned into symbols. Managed dialogs and showAdOrPromo decide, from stored counters
 * and flags, whether a rating prompt, a games list, a promo or an interstitial ad follows an
 * action.
 */
package com.caltaro.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import com.caltaro.voice.games.OtherGames;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class MainActivity extends Activity {
	static final int DIALOG_WRONG_SENDTO = 1;
	static final int DIALOG_SEND_MSG_OK = 2;
	static final int DIALOG_SEND_MSG_FAILED = 3;
	/**
	 * Dialog ids for showDialog; each id maps to one case in onCreateDialog and must stay unique.
	 */
	static final int DIALOG_CONTACT_NOT_FOUND = 0;
	static final int DIALOG_INFO = 4;
	static final int DIALOG_RATEIT = 5;
	static final int DIALOG_OTHER_GAMES = 6;
	static final int DIALOG_NO_GOOGLE_SEARCH = 7;

	private StartAppAd startAppAd = new StartAppAd(this);
	
	/**
	 * True only between onResume and onPause; an ad that finishes loading later is shown only
	 * while this is set.
	 */
	boolean visible = false;
	
	
	Context context;
	EditText messageInput; 
	AutoCompleteTextView recipientInput;
	LinearLayout recipientsLayout;
	Resources resources;
	
	/**
	 * Chosen recipients in the order they were added; clickedSend reads it on a worker thread, and
	 * each chip's click handler removes from it.
	 */
	Vector<Recipient> recipients = new Vector<Recipient>();
	
    /**
     * Request codes that tell onActivityResult whether the speech result is message text or a
     * recipient.
     */
    protected static final int RESULT_SPEECH = 1;
    protected static final int RESULT_SPEECH_CONTACT = 2;
    
    /**
     * Last spoken recipient phrase, kept so the contact-not-found dialog can quote it.
     */
    private String spokenText = "";
    
	static final String DISPLAY_NAME_TAG = ContactsContract.Data.DISPLAY_NAME;

	/**
	 * Column positions in PROJECTION below: id is column 0 and display name column 2, so
	 * reordering PROJECTION breaks every getInt/getString that uses these.
	 */
	private static final int ID_INDEX = 0;
    private static final int NAME_INDEX = 2;
	
    private static final String[] PROJECTION = new String[] {
		ContactsContract.Contacts._ID,
		ContactsContract.Contacts.LOOKUP_KEY,
		DISPLAY_NAME_TAG,
      ContactsContract.Data.HAS_PHONE_NUMBER
  };
	
    ContentResolver contentResolver;
    /**
     * Holds the cursor of the last spoken-contact scan; the autocomplete adapter keeps its own
     * cursor.
     */
    Cursor cursor;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The ad SDK is set up and its splash requested before the layout is set, so the splash
		// can cover startup.
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState,
		        new SplashConfig()
		            .setTheme(SplashConfig.Theme.ASHEN_SKY )
		            .setLogo(R.drawable.startapp_icon)             
		    );
		
		setContentView(R.layout.activity_main);

		context = this;
		resources = getResources();
		
		// sprawdzenie czy to telefon (czy ma GSM)
		
		TelephonyManager manager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		
		// Only GSM phones get the UI wired up; any other phone type shows a toast and closes,
		// leaving the view fields null.
		if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
		
		// wczytaj ustawienia domyslne, gdy ustawienia nie wczytane jeszcze
			PreferenceManager.setDefaultValues(this, R.xml.settings, false);
			
		// przygotuj autocomplete textview
			
			contentResolver = getContentResolver();

			// Initial list is every contact sorted by display name; typing replaces it through
			// runQueryOnBackgroundThread.
			cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null,
		            DISPLAY_NAME_TAG);
			
			ContactAdapter adapter = new ContactAdapter(this, cursor);
			
	        recipientInput = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);
	        recipientInput.setAdapter(adapter);
			recipientInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ContactAdapter adapter = (ContactAdapter) parent.getAdapter();
					Cursor cursor = adapter.getCursor();
					// The clicked position indexes the adapter's current, filtered cursor, so the
					// id and name come from the row the user tapped.
					cursor.moveToPosition(position);
					int contactId = cursor.getInt(ID_INDEX);
					String name = cursor.getString(NAME_INDEX);
					addRecipient(contactId, name, false);
					// Clearing the field after adding lets the user start typing the next
					// recipient.
					recipientInput.setText("");	
				}
			});
			
		// przypisz referencje do ukladu aby go dynamicznie modyfikowac
			messageInput = (EditText) findViewById(R.id.editText1);
			recipientsLayout = (LinearLayout) findViewById(R.id.recipients);		
	    	
	    	// On the first launch the info dialog is shown and the flag cleared; on later launches
	    	// only the non-ad branches of showAdOrPromo can run, since skipAd is true.
	    	if (VoicePrefs.isFirstTime(context)) {
	    		showDialog(DIALOG_INFO);
	    		VoicePrefs.clearFirstTime(context);
	    	}
	    	else {
	    		showAdOrPromo(true);
	    	}
			
		}
		else {
			showToast(R.string.nogsm);
			finish();
		}
		
	}

    
    @Override
    public void onBackPressed() {
        // Gives the ad SDK a chance to react to the back press before the default handling
        // finishes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    
    @Override
    public void onResume() {
    	visible = true;
    	// The flag is set by clickedSettings, so returning from the settings screen triggers one
    	// showAdOrPromo call, with ads allowed.
    	if (VoicePrefs.initialized) {
    		VoicePrefs.initialized = false;
    		showAdOrPromo(false);
    	}
        super.onResume();
        startAppAd.onResume();
    }    
    
    @Override
    public void onPause() {
    	visible = false;
        super.onPause();
        startAppAd.onPause();
    }    

    @Override
    protected void onDestroy() {
        // Closes the contacts cursor the recipient field's adapter holds (unset on non-GSM devices).
        if (recipientInput != null) ((ContactAdapter) recipientInput.getAdapter()).changeCursor(null);
        super.onDestroy();
    }
	
    /******************************************************************* 
     * W W W W W W CONTACT ADAPTER W W W W W W W W W W W W W W W W  
     *
     */
    
	public static final class ContactAdapter extends CursorAdapter implements Filterable {
        private ContentResolver mContentResolver;

        public ContactAdapter(Context context, Cursor c) {
            super(context, c);
            mContentResolver = context.getContentResolver();
        }

        @Override
        public final View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final TextView view = (TextView) inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent,
                    false);
            view.setText(cursor.getString(NAME_INDEX));
            return view;
        }

        @Override
        public final void bindView(View view, Context context, Cursor cursor) {
            final TextView tv = (TextView) view;
            tv.setText(cursor.getString(NAME_INDEX));
        }

        @Override
        public final CharSequence convertToString(Cursor cursor) {
            // The display name is what gets written into the text field when a suggestion is
            // picked.
            return cursor.getString(NAME_INDEX);
        }

        @Override
        public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A query provider set on the adapter takes precedence over the built-in filter below.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            StringBuilder buffer = null;
            String[] args = null;
            // With a constraint, only contacts with a phone number whose upper-cased name starts
            // with the typed text match; for example typing "an" binds "AN*" and matches "Anna"
            // and "Andrew". With a null constraint no selection is used, so all contacts are
            // returned.
            if (constraint != null) {
                buffer = new StringBuilder();
                buffer.append("has_phone_number LIKE \"1\" and ");
                buffer.append("UPPER(");
                buffer.append(DISPLAY_NAME_TAG);
                buffer.append(") GLOB ?");
                args = new String[] { constraint.toString().toUpperCase() + "*" };
            }
           return mContentResolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, buffer == null ? null : buffer.toString(),
                   args, DISPLAY_NAME_TAG);
        }
    }
	/******************************************************************* 
     * W W W W W W DIALOGS W W W W W W W W W W W W W W W W  
     *
     */
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds each managed dialog by id; the framework keeps the built dialog and calls
		// onPrepareDialog before each show, so text that changes between shows must be set there.
		// Unknown ids return null.
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) {
		
		case DIALOG_OTHER_GAMES: {
			RelativeLayout layout;
			int[] resImage = 
				new int[] {
					R.id.other_games1,
					R.id.other_games2,
					R.id.other_games3,
					R.id.other_games4,
					R.id.other_games5,
					R.id.other_games6
				
			};
			
			int[] resText = 
				new int[] {
					R.id.other_gamesText1,
					R.id.other_gamesText2,
					R.id.other_gamesText3,
					R.id.other_gamesText4,
					R.id.other_gamesText5,
					R.id.other_gamesText6
			};
			
			// The six image and six text view ids are handed to OtherGames before the layout is
			// inflated, so onPrepareDialog can later fill those views through
			// OtherGames.showOtherGames.
			OtherGames.setResourceIds(resImage, resText);
			layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.other_games_layout, null);
			
			builder.setView(layout);
			// Not cancelable, so the dialog only closes through onClickedOTherNo or its own
			// controls.
			builder.setCancelable(false);
			
			dialog = builder.create();			
			
			break;
		}
		
		case DIALOG_CONTACT_NOT_FOUND:
			builder.setTitle(null);
			builder.setCancelable(false);
			builder.setMessage(resources.getString(R.string.contactnotfound_1OF2) + " " + spokenText + " " + resources.getString(R.string.contactnotfound_2OF2));
			// "Try again" restarts spoken recipient input; cancel just closes.
			builder.setNegativeButton(getResources().getString(R.string.tryagain), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					clickedSpeakAddress(null);					
				}
			});

			builder.setPositiveButton(getResources().getString(R.string.cancel), null);
			dialog = builder.create();
			break;
		case DIALOG_WRONG_SENDTO:
			builder.setTitle(null);
			builder.setCancelable(false);
			builder.setMessage(resources.getString(R.string.wrongsendto));
			builder.setPositiveButton(getResources().getString(R.string.ok), null);
			dialog = builder.create();
			break;
		case DIALOG_SEND_MSG_OK:
			builder.setTitle(null);
			builder.setCancelable(true);
			// Picks the plural wording when more than one recipient is set at the time the dialog
			// is built.
			builder.setMessage(resources.getString(recipients.size()>1?R.string.sendokmultiply:R.string.sendok));
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// After the user acknowledges the send result, showAdOrPromo runs with ads
					// allowed.
					showAdOrPromo(false);				}
			});
			dialog = builder.create();
			break;
		case DIALOG_SEND_MSG_FAILED:
			builder.setTitle(null);
			builder.setCancelable(true);
			builder.setMessage(resources.getString(recipients.size()>1?R.string.sendfailedmultiply:R.string.sendfailed));
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showAdOrPromo(false);				}
			});
			dialog = builder.create();
			break;
		case DIALOG_INFO:
			builder.setTitle(R.string.info_title);
			builder.setCancelable(true);
			builder.setMessage(R.string.info);
			builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opening settings goes through clickedSettings so the return to this screen
					// triggers showAdOrPromo.
					clickedSettings(null);
				}
			});
			builder.setNegativeButton(R.string.ok, null) ;
			
			dialog = builder.create();
			break;
			
		case DIALOG_NO_GOOGLE_SEARCH: 
			builder.setTitle(R.string.googlesearch_title);
			builder.setCancelable(true);
			builder.setMessage(R.string.googlesearch_desc);
			builder.setPositiveButton(R.string.googlesearch_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// The store app URI is tried first; if starting it throws, the same page is
					// opened through the web URL instead.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+"com.google.android.voicesearch"));
			        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			        try {
			            context.startActivity(i);
			        } catch (Exception e) {
				        	Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.google.android.voicesearch"));
				        	i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				            context.startActivity(i2);
				        }
					}
				});
			
			builder.setNegativeButton(R.string.googlesearch_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
			    	// Shows the current interstitial and immediately starts loading the next one.
			    	startAppAd.showAd();		
					startAppAd.loadAd();
				}
			}) ;
			
			dialog = builder.create();
			break;
			
		case DIALOG_RATEIT: 
			builder.setTitle(R.string.dialog_rate_title);
			builder.setIcon(R.drawable.ic_launcher);
			builder.setCancelable(true);
			builder.setMessage(R.string.dialog_rate_desc);
			builder.setPositiveButton(R.string.dialog_rate_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Marked as rated before the store opens, so showAdOrPromo stops offering this
					// dialog even if the store fails to start.
					VoicePrefs.setRated(context);
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			        try {
			            context.startActivity(i);
			        } catch (Exception e) {
			        	Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
			        	i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            context.startActivity(i2);
			        }
				}
			});
			builder.setNegativeButton(R.string.dialog_rate_no, null) ;
			
			dialog = builder.create();
			break;
		default:
			break;
		}
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch(id) {
		
		case DIALOG_OTHER_GAMES: {
			OtherGames.showOtherGames(dialog, this);
			break;
		}
			
		case DIALOG_CONTACT_NOT_FOUND:
			((AlertDialog)dialog).setMessage(resources.getString(R.string.contactnotfound_1OF2) + " " + spokenText + " " + resources.getString(R.string.contactnotfound_2OF2));
			break;
		default:
			break;
		}
		
	}

	/**
	 * Public with a View argument so it can serve as a click handler for the games dialog's close
	 * control.
	 */
	public void onClickedOTherNo(View v) {
		dismissDialog(DIALOG_OTHER_GAMES);
		
	}
    
/**************************************************************/
	public void clickedClear(View view) {
		messageInput.setText("");
	}
	
/**************************************************************/
	public void clickedSpeak(View view) {
		     // Free-form speech recognition; the recognized text comes back in onActivityResult
		     // under RESULT_SPEECH.
		     Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);								
		    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);						//tryb for mowy z pelnym zrozumieniem tekstu
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.promptmsg));
			try {
				startActivityForResult(intent, RESULT_SPEECH);
			}
			catch (ActivityNotFoundException anfe) {
				showDialog(DIALOG_NO_GOOGLE_SEARCH);
			}
	}	
	
/**************************************************************/
	public void clickedSend(View view) {

		// Sending needs at least one recipient; an empty list only shows the wrong-recipient
		// dialog.
		if (recipients.size() == 0) {
			showDialog(DIALOG_WRONG_SENDTO);
			return;
		}
		
		final String text = messageInput.getText().toString();
		
		Logger.log("Wysylam wiadomosc: txt="+text);
		for (int i=0; i<recipients.size(); i++) { 
			Logger.log("Numer="+recipients.elementAt(i).address);
		}
		
		final SmsManager sm = SmsManager.getDefault();

		// The text is split once into SMS-sized parts, and the same parts are sent to every
		// recipient.
		final ArrayList<String> parts = sm.divideMessage(text);

		// Non-cancelable progress dialog blocks the UI until the worker thread reports back.
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage(resources.getString(recipients.size()>1?R.string.sendingMsgs:R.string.sendingMsg));
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.show();
		
		new Thread(new Runnable() {		
			@Override
			public void run() {
				boolean error = false;
				// Any exception stops the loop, so recipients after the failing one are not sent
				// to, and the whole send reports failure. Null sent and delivery intents mean
				// success here only means the platform accepted the parts without throwing.
				try {
					for (int i=0; i<recipients.size(); i++) {
						String sendToAddress = recipients.elementAt(i).address;
						sm.sendMultipartTextMessage(sendToAddress, null, parts, null, null);					
		        	}
				}
				catch (Exception e) {
		        	Logger.log("Sending failed");
		        	error = true;
				}
								
				final boolean finalError = error;
				// Dialogs can only be shown from the UI thread, so the result is posted back
				// there.
				runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						dialog.dismiss();
						if (!finalError) 		showDialog(DIALOG_SEND_MSG_OK);
						else 		showDialog(DIALOG_SEND_MSG_FAILED);
					}
				});	
			}
		}).start();
		
		
	}
	
/**************************************************************/
	public void clickedSettings(View view) {
		// Set before launching settings so onResume on return knows to run showAdOrPromo.
		VoicePrefs.initialized = true;
		startActivity(new Intent(context, Settings.class));
	}
		
	
	/**************************************************************/
		public void clickedSpeakAddress(View view) {		     
			// Same recognizer as clickedSpeak but with the contact prompt; the result is matched
			// against contacts under RESULT_SPEECH_CONTACT.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);								
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.promptmsgcontact));
			
			
			try {
				startActivityForResult(intent, RESULT_SPEECH_CONTACT);
			}
			catch (ActivityNotFoundException anfe) {
				showDialog(DIALOG_NO_GOOGLE_SEARCH);
			}

		}
		
/**************************************************************/
	private void showToast(int messageId) {
		Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
	}
	
	
/**************************************************************/
    private void addRecipient(final int id, String name, boolean isPhoneNumber) {
		String phoneNoStr = null;
		Recipient r = new Recipient();
		
    	if (isPhoneNumber) {
    		phoneNoStr = name;
    	}
    	else {
	    	//dostan numer - wez z bazy tel. uproszczone		
	    	Cursor c = 
	    			getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

	    	if (c.getCount() != 0) { 
	    		c.moveToNext();
				phoneNoStr = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	    	}
	    	c.close();
    	}

    	if (phoneNoStr != null) {	
				r.id = id;
				r.address = phoneNoStr;
				r.label = name;

				final TextView recipientView = new TextView(context); 
			
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
				// Left and bottom margins equal the display scale factor in pixels, so spacing
				// grows with screen density.
				p.setMargins((int) DisplayUtil.getDisplayScale(context), 0, 0, (int) DisplayUtil.getDisplayScale(context));
				recipientView.setLayoutParams(p);
			
				recipientView.setBackgroundResource(R.drawable.recipient_bck); 
				recipientView.setText(name); 
				recipientView.setTextColor(Color.WHITE); 
				recipientView.setTextSize(22); 
	 
				// Tapping a chip removes it and the first recipient with the same id; typed
				// numbers get random ids so their chips do not collide with contact ids.
				recipientView.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						recipientsLayout.removeView(recipientView);
						for (Recipient r2 : recipients) {
							if (r2.id == id) {
								recipients.remove(r2);
								break;
							}
						}
					}
				});
			
				recipientsLayout.addView(recipientView);				
				// The chip and the vector entry are added together, keeping the visible list and
				// the send list in step.
				recipients.add(r);			
    	}
    }	

/********************************************************************************/
/* Wywołanie rozpoznawania mowy i otrzymanie wyniku				  */	
/********************************************************************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		switch (requestCode) {
			case RESULT_SPEECH: {
					if (resultCode == RESULT_OK && data != null) {
		      		 // Only the top recognition result is used.
		      		 ArrayList<String> res = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		      		 String text = res.get(0);
		      		 
		      		// przerobienie znaków na punkty itp
		      		 final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		      		 // Punctuation replacement runs only when enabled in settings; blank trigger
		      		 // words are skipped. For example, with the dot word set to "period", "see you
		      		 // period ok" becomes "see you . ok".
		      		 if (prefs.getBoolean(Settings.KEY_PUNCTUATION_ON, false)){
		      			
		      			 Logger.log("Tekst="+text);
		      			 
		      			 
		      			 String dot = prefs.getString(Settings.KEY_DOT, "").trim();
		      			 String comma = prefs.getString(Settings.KEY_COMMA, "").trim();
		      			 String question = prefs.getString(Settings.KEY_QUESTION, "").trim();
		      			 String colon = prefs.getString(Settings.KEY_COLON, "").trim();
		      			 String exclamation = prefs.getString(Settings.KEY_EXCLAMATION, "").trim();
		      			 String dash = prefs.getString(Settings.KEY_DASH, "").trim();
		      			 Logger.log("Znaki=\n"+"."+dot+"\n, "+comma+"\n? "+question+"\n: "+colon+"\n! "+exclamation+"\n- "+dash);
		      			 // Replacements run in a fixed order (dot, comma, question, colon,
		      			 // exclamation, dash), so a trigger word that contains another is affected
		      			 // by that order.
		      			 if (dot.length() > 0)			text = text.replace(dot, ".");
		      			 if (comma.length() > 0)		text = text.replace(comma, ",");
		      			 if (question.length() > 0)		text = text.replace(question, "?");
		      			 if (colon.length() > 0)		text = text.replace(colon, ":");
		      			 if (exclamation.length() > 0)	text = text.replace(exclamation, "!");
		      			 if (dash.length() > 0)			text = text.replace(dash, "-");
		      			 
		      			
		      			
		      			 Logger.log("Po zamianie="+text); 
		      			 
		      			 // uporzadkuj znaki
		      			StringBuilder b = new StringBuilder(text);
		      			
		      			// zacznij od dużej litery
		      			
		      			b.setCharAt(0, Character.toUpperCase(b.charAt(0)));
		      			
		      			// dalej obsluz kropki wielkimi literami i między litera znaki przestankowe
		      			
		      			for (int i=0; i<b.length()-2; i++) {		      				
		      				// After '.' or '?', a following space means the character after it is
		      				// capitalized; no space means the next character is capitalized and a
		      				// space inserted. Example: "ok.fine" becomes "Ok. Fine". The bound is
		      				// re-read each pass, so inserted spaces extend the scan, and i+2
		      				// always stays inside the text.
		      				if (b.charAt(i) == '.' || b.charAt(i) == '?') {
		      					if (b.charAt(i+1) == ' ') {
		      						
		      						b.setCharAt(i+2, Character.toUpperCase(b.charAt(i+2)));
		      							
		      					}
		      					else {
		      						b.setCharAt(i+1, Character.toUpperCase(b.charAt(i+1)));
		      						b.insert(i+1, ' ');
		      					}
		      				}
		      				else if (b.charAt(i) == ',') {
		      					// A comma directly followed by a character gets a space inserted,
		      					// for example "a,b" becomes "a, b".
		      					if (b.charAt(i+1) != ' ') b.insert(i+1, ' ');
		      				}
		      			}
		      			 text =b.toString();
		      			 		
		      			
		      			 Logger.log("Po sprzataniu="+text); 		      			
		      		 }
		      		 
		      		 // The result replaces, rather than appends to, whatever was in the message
		      		 // field.
		      		 messageInput.setText(text);
		          }
				 else {
					 	showToast(R.string.error);
				 }		        
		        break;
		        }
		        case RESULT_SPEECH_CONTACT: {
		                if (resultCode == RESULT_OK && null != data) {
		                	
		                    ArrayList<String> text = data
		                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		                    
		                    // Kept for the contact-not-found dialog text.
		                    spokenText = text.get(0);

		                    String spokenLowerText = text.get(0).toLowerCase();

		                    boolean phoneNumber = false;
		                    boolean found = false;
		                    
		                    // sprawdz czy numer jest telefonem
		                    
		                    try {
		                    	// Text that Integer.parseInt accepts, such as "123456", is treated
		                    	// as a phone number; anything else is treated as a name.
		                    	Integer.parseInt(spokenLowerText);
		                    	phoneNumber = true;
		                    }
		                    catch (NumberFormatException e) {
		                    	phoneNumber = false;
		                    }
		                    
		                    // jesli oddano numer
		                    
		                    if (phoneNumber) {
		                    	// A random id stands in for a contact id so the chip's removal
		                    	// handler can find this entry.
		                    	addRecipient(new Random().nextInt(), text.get(0), true);
		                    }
		                    else {
		                    
		                    	// przypisanie kontaktu
			                    cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, ContactsContract.Contacts.HAS_PHONE_NUMBER +" LIKE \"1\"", null,
			      		            DISPLAY_NAME_TAG);
			                    
			                    // Contacts with a phone number are scanned in display-name order
			                    // and the first whose lower-cased name contains the spoken text is
			                    // used; for example "ann" matches "Joanna". Scanning stops at the
			                    // first match.
			                    while (!found && cursor.moveToNext()) {
			                    	String contact = cursor.getString(NAME_INDEX);
			                    	String contactLower = contact.toLowerCase();
			                    	Logger.log(contactLower+" = "+spokenLowerText+" id="+cursor.getInt(ID_INDEX));
			                    	if (contactLower.contains(spokenLowerText)) {
			                    		found = true;
			                    		addRecipient(cursor.getInt(ID_INDEX), cursor.getString(NAME_INDEX), false);
			                    	}
			                    }
			                    cursor.close();
			                    // Only when no contact matched is the dialog shown, offering to
			                    // speak the name again.
			                    if (!found) {
			                    	showDialog(DIALOG_CONTACT_NOT_FOUND);
			                    }
		                    }
		                }
					 else {
						 	showToast(R.string.error);
					 }		        
			        break;
		        }
	}
		
	}
	
	/********************************************************************************/
	/* Klasa reprezentuje pojedynczego odbiorcę */
		
		final class Recipient {
			// ||| 1 identyfikator
			public int id;
			
			// ||| 2 adres
			public String address;
			
			// ||| 3 etykietka
			public String label;			
		}

		
		
		/********************************************************************************/
		
		/*  			AD or PROMO 
		 * @param skipAd - do not show ad, just promo
		 * 
		 */
			
			private void showAdOrPromo(boolean skipAd) {
			
				// The promo branch stores the current time under its own preferences file before
				// showing a non-cancelable promo dialog built in code.
				if (CrossPromo.shouldShowCrossPromo(this)) {
					{
						SharedPreferences prefs = getSharedPreferences("shared.houseads", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong("shared.lasttime", System.currentTimeMillis());
						editor.commit();
						}
					
				        AlertDialog.Builder builder = new AlertDialog.Builder(this);

				        LinearLayout ha_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.ha_layout, null);
				        ((ImageView)ha_layout.findViewById(R.id.ha_image)).setImageDrawable(getResources().getDrawable(R.drawable.fireworks));
				        ((TextView)ha_layout.findViewById(R.id.ha_desc)).setText("* Mega Zoom Camera *\n\nTake a photo even with x50 zoom!\nApplication \"Mega Zoom Camera\" will let you take photos with zoom x50 or even more. You will be able to set maximum hardware zoom value while taking photos. Additionally the program was equipped with mega digital zoom, which will let you observe and photograph objects, which are in the far distance.");
				        builder.setView(ha_layout);
				        builder.setCancelable(false);
				        
				        builder.setNegativeButton("later", null);
				        builder.setPositiveButton("Download ZOOM Camera", new CrossPromo.ClickOnAd(this));
				        AlertDialog d = builder.create();
				        d.show();
				        
					}
					else {
						// The counter is read before it is incremented, so the checks use the old
						// value. Example: while not rated, values 0, 5, 10 show the rating dialog;
						// 3, 8, 13 show the games dialog; any other value returns when skipAd is
						// set and otherwise shows an ad.
						int breakpoint = VoicePrefs.getBreakpoint(context);
						VoicePrefs.incrementBreakpoint(context);
					if (! VoicePrefs.isRated(context) && (breakpoint == 0 || breakpoint % 5 == 0))		showDialog(DIALOG_RATEIT);
					else if (breakpoint % 5 == 3) {
						showDialog(DIALOG_OTHER_GAMES);					}
					else if (skipAd) return;
					else {
						// A loaded ad is shown at once and the next one requested; otherwise an ad
						// is loaded and shown on arrival only if the activity is still visible.
						if (startAppAd.isReady()) {
				        	startAppAd.showAd();		
							startAppAd.loadAd();
						}
						else {		    	
					    	startAppAd.load(new AdEventListener() {						
								@Override
								public void onReceiveAd(Ad ad) {
									
									if (visible) {
										startAppAd.showAd();						
										startAppAd.loadAd();
									}
							    	
								}
								
								@Override
								public void onFailedToReceiveAd(Ad ad) {
								}
							});
								
						}
					
					}
				}
			}



}
