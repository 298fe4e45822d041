/*
 * Constructing it initializes the shared HSSClockManager instance through its init method.
 */
package com.cytavex.hss;

class ClockInitializer
{

	public ClockInitializer(SharedInstance inst, HSSPlayer player)
	{
		// init CM clock
		HSSClockManager.getInstance().init();
	}
	
}
