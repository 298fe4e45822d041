/*
 * Receives a Vast model through handleVast.
 */
package com.cytevan.ads;

import com.cytevan.ads.vast.Vast;

public interface VastContainer {

	void handleVast(Vast vast);

}
