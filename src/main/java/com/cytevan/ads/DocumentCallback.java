/*
 * Callback that receives an AdsDocument once it has been loaded.
 */
package com.cytevan.ads;

interface DocumentCallback {

	void onDocumentLoaded(AdsDocument adsDoc);
	
}
