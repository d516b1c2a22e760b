/*
 * Shows a preference screen built from the settings XML resource and publishes the key strings for
 * its punctuation options.
 */
package com.caltaro.voice;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity {
	public static final String KEY_DOT = "settings_dot";
	public static final String KEY_PUNCTUATION_ON = "settings_punctuaction_on";
	public static final String KEY_COMMA = "settings_comma";
	public static final String KEY_QUESTION = "settings_question";
	public static final String KEY_EXCLAMATION = "settings_exclamation";
	public static final String KEY_COLON = "settings_colon";
	public static final String KEY_DASH = "settings_dash";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//noinspection deprecation
		addPreferencesFromResource(R.xml.settings);
	}

}
