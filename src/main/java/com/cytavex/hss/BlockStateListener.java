/*
 * Callbacks told when the blocked state or the custom-settings flag changes.
 */
package com.cytavex.hss;

interface BlockStateListener {
	
	public void onBlockedChanged(boolean isBlocked);
	
	public void onSettingsChanged(boolean isCustom);

}
