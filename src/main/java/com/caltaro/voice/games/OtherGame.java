package com.caltaro.voice.games;

/**
 * Fields are filled by OtherGames: installed is refreshed on each showOtherGames call, and viewId
 * is set when a banner is shown.
 */
public final class OtherGame {

	/** application id */
	int appId;
	/** application state - installed on not */
	boolean installed;
	/** view id of the image belonging to the game */
	int viewId;

	public OtherGame(final int appId) {
		this.appId = appId;
	}
}
