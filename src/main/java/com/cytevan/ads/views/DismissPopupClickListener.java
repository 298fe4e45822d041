/*
 * On any click, takes the owner's popup out of its container.
 */
package com.cytevan.ads.views;

import android.view.View;

class DismissPopupClickListener implements android.view.View.OnClickListener{
	final AdsPlayerLegacyView owner;
	
	DismissPopupClickListener(AdsPlayerLegacyView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		// remove popup view
		owner.container.removeView(owner.popupView);
		// Nulling the reference stops the removed view from being kept by the owner.
		owner.popupView = null;
	}
}
