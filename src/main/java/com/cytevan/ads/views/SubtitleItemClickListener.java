/*
 * Selects the tapped subtitle track on the owner's player, then removes the popup from the owner's
 * container.
 */
package com.cytevan.ads.views;

import android.view.View;
import android.widget.AdapterView;

import com.cytavex.player.LgyTrack;

class SubtitleItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final AdsPlayerLegacyView owner;

	SubtitleItemClickListener(AdsPlayerLegacyView owner) {
		this.owner = owner;
	}

	/**
	 * The row id, narrowed to int, is used as the subtitle track identifier, so the adapter must
	 * report track ids rather than positions.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// update subtitle track
		owner.player.selectTrack(LgyTrack.TrackType.TYPE_SUBTITLE, (int)id);

		// remove popup view
		owner.container.removeView(owner.popupView);
		owner.popupView = null;
	}
}
