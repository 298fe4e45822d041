/*
 * A runnable that writes the given text into a label and then makes the label VISIBLE; both are
 * fixed when it is constructed.
 */
package com.cytevan.ads.views;

import android.view.View;
import android.widget.TextView;

class SetTextVisibleTask implements Runnable {
	final TextView label;
	final String text;
	
	SetTextVisibleTask(AdsPlayerLegacyView view,
			final TextView label, final String text) {
		this.label = label;
		this.text = text;
	}

	@Override
	public void run() {
		label.setText(text);
		label.setVisibility(View.VISIBLE);
	}
}
