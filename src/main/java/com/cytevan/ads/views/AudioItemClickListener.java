/*
 * Selects the tapped audio track on the owner's player, then closes the owner's popup.
 */
package com.cytevan.ads.views;

import android.view.View;
import android.widget.AdapterView;

import com.cytavex.player.LgyTrack;

class AudioItemClickListener implements android.widget.AdapterView.OnItemClickListener {
	final AdsPlayerLegacyView owner;
	
	AudioItemClickListener(AdsPlayerLegacyView owner) {
		this.owner = owner;
	}
	
	/**
	 * The row id, not the list position, is cast to int and passed to selectTrack as the audio
	 * track's identifier.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// update audio track
		owner.player.selectTrack(LgyTrack.TrackType.TYPE_AUDIO, (int)id);

		// remove popup view
		owner.container.removeView(owner.popupView);
		owner.popupView = null;
	}
}
