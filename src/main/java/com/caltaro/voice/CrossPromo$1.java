package com.caltaro.voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.caltaro.voice.games.OtherGames;

/**
 * Marks the promo as clicked, then opens the store page. The literal file and key names must stay
 * equal to SHARED_NAME and SHARED_CLICKED in CrossPromo, or shouldShowCrossPromo never sees the
 * click.
 */
final class CrossPromo$1 implements DialogInterface.OnClickListener {

		private final Context context;

		CrossPromo$1(final Context c) {
			this.context = c;
		}

		public void onClick(final DialogInterface dialog,
			final int which) {
			SharedPreferences prefs = context
				.getSharedPreferences("shared.houseads",
					0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("shared.clicked", true);
			// commit writes synchronously, so the flag is stored before the store page opens.
			editor.commit();

			OtherGames.openMarketPage(context,
				"com.caltaro.megazoomcamera");
		}
	}
