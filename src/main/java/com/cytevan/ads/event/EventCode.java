/*
 * Pairs each error code with a number and a readable description; getValue and getDescription
 * return them as set, and toString joins the constant's name and number for logs.
 */
package com.cytevan.ads.event;

/**
 * Error code of an AdsEvent. VAST and VMAP codes carry their IAB number, which replaces the
 * [ERRORCODE] macro of error URLs.
 */
public enum EventCode {

	/**
	 * UNSET, FILE_ERROR, COULD_NOT_LOAD_FILE_ERROR and PLAYER_ERROR use small numbers outside the
	 * VAST and VMAP ranges.
	 */
	UNSET (0, "No code"),
	FILE_ERROR (1, "Ads document could not be parsed"),
	COULD_NOT_LOAD_FILE_ERROR (2, "Ads document or media could not be loaded"),
	PLAYER_ERROR (3, "Player error"),
	VAST_ERROR_100 (100, "XML parsing error"),
	VAST_ERROR_101 (101, "VAST schema validation error"),
	VAST_ERROR_102 (102, "VAST version of response not supported"),
	VAST_ERROR_302 (302, "Wrapper limit reached"),
	VAST_ERROR_303 (303, "No ads VAST response"),
	VAST_ERROR_400 (400, "General linear error"),
	VAST_ERROR_401 (401, "File not found"),
	VAST_ERROR_402 (402, "Timeout of media file URI"),
	VAST_ERROR_403 (403, "No supported media file found"),
	VAST_ERROR_405 (405, "Problem displaying media file"),
	VMAP_ERROR_1000 (1000, "VMAP schema error"),
	VMAP_ERROR_1001 (1001, "VMAP version of response not supported"),
	VMAP_ERROR_1002 (1002, "VMAP parsing error"),
	VMAP_ERROR_1003 (1003, "Ad break type not supported"),
	/**
	 * This semicolon ends the constant list; the fields and constructor that follow need it.
	 */
	;

	/**
	 * Set once by the constructor and never changed afterwards.
	 */
	private int value;
	private String description;

	private EventCode(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int getValue() {
		return this.value;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public String toString() {
		// The description is left out: VAST_ERROR_401 prints as "VAST_ERROR_401 [401]".
		return this.name()+" ["+value+"]";
	}

}
