/*
 * Callback that receives an integer result code and an untyped result object.
 */
package com.cytavex.hss;

interface ResultCallback {	
	public void onResult(int resultCode, Object resultObject);
}
