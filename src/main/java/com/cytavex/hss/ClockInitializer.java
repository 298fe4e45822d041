package com.cytavex.hss;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

class ClockInitializer
{

	/**
	 * Constructing this initializes the shared HSSClockManager.
	 */
	public ClockInitializer(SharedInstance inst, HSSPlayer player)
	{
		// init CM clock
		HSSClockManager.getInstance().init();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
}
