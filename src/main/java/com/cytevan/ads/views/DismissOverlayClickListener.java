/*
 * A click listener that removes the owner's current popup from its container.
 */
package com.cytevan.ads.views;

import android.view.View;

class DismissOverlayClickListener implements android.view.View.OnClickListener{
	final AdsPlayerLegacyView owner;
	
	DismissOverlayClickListener(AdsPlayerLegacyView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		// remove popup view
		owner.container.removeView(owner.popupView);
		// Clearing the field records that no popup is shown any more.
		owner.popupView = null;
	}
}
