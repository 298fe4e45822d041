/*
 * Runnable that calls CheckinManager.sendCheckin and logs, rather than propagates, any exception
 * it raises.
 */
package com.cytavex.hss;

class CheckinTask implements Runnable {
	
	final CheckinManager checkinManager;
	
	CheckinTask(CheckinManager checkinManager) {
		this.checkinManager = checkinManager;
	}

	@Override
	public void run() {
		try {
			checkinManager.sendCheckin();
		} catch (Exception e) {
			HSSLog.error("HSSCheckinManager", "exception in checkin now");
		}
	}

}
