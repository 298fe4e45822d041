/*
 * Creates the ads player and request manager for the player type stored by the static
 * setPlayerType, which must be called first because both factory methods switch on that shared
 * field.
 */
package com.cytevan.ads.player;

import android.content.Context;

import com.cytevan.ads.IAdsPlayer;
import com.cytevan.ads.RequestManager;

public class AdsPlayerFactory {
	
    public static enum PlayerType {
        HSS,
        CUSTOM;
    }

    protected static PlayerType playerType;
    
    protected static IAdsPlayer player;

	public static IAdsPlayer createPlayer(Context context) {
		
		IAdsPlayer player = null;
		// If playerType was never set, switching on null throws a NullPointerException.
		switch(playerType) {
		
		case HSS:
			player = new HSSAdsPlayer(context);
			break;
			
		case CUSTOM:
			// Custom player must have been set beforehand
			player = AdsPlayerFactory.player;
			break;
			
		}
		
		return player;
		
	}

	public static RequestManager createRequestManager() {
		
		RequestManager requestManager = null;
		switch(playerType) {
		
		case HSS:
			requestManager = new HSSRequestManager();
			break;
			
		case CUSTOM:
			// CUSTOM has no request manager, so this throws rather than returning null.
			throw new UnsupportedOperationException();
			
		}
		
		return requestManager;
	}

    public static void setPlayerType(PlayerType playerType) {
	    AdsPlayerFactory.playerType = playerType;
    }

}
