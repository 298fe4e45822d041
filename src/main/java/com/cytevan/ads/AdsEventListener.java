package com.cytevan.ads;

import com.cytevan.ads.event.AdsEvent;

/**
* The listener interface for receiving ads events.
*
* @see AdsEvent
*/
interface AdsEventListener {

	/**
	* Called when an ads event has occurred.
	*
	* @param event the event
	*/
	void onAdsEvent(AdsEvent event);
	
}
