/*
 * A runnable that asks the owner view for a new layout and then shows or hides its subtitle and
 * audio buttons from the current track lists.
 */
package com.cytevan.ads.views;

import android.view.View;

class LayoutRefreshTask implements Runnable {
	final AdsPlayerLegacyView view;

	LayoutRefreshTask(AdsPlayerLegacyView view) {
		this.view = view;
	}

	/**
	 * The subtitle button needs one or more tracks, but the audio button needs two or more; a
	 * hidden button uses INVISIBLE, so it keeps its place in the layout.
	 */
	@Override
	public void run() {
		//Refresh
		view.requestLayout();

		//Display Subtitles button
		view.setControlVisibility(view.subtitlesButton,
				(view.subtitleTracks != null && view.subtitleTracks.size() != 0) ? View.VISIBLE : View.INVISIBLE);

		//Display Audio button
		view.setControlVisibility(view.audioButton,
				(view.audioTracks != null && view.audioTracks.size() > 1) ? View.VISIBLE : View.INVISIBLE);
	}
}
