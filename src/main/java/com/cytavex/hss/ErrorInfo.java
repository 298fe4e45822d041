/*
 * Holds a type, code and message and converts them to an HSSError whose first argument is chosen
 * from the type.
 */
package com.cytavex.hss;

import com.cytavex.hss.data.HSSError;

class ErrorInfo {
	
	public int type;	
	public int code;
	public String message;
	
	public ErrorInfo(int type, int code, String message) {
		super();
		this.type = type;
		this.code = code;
		this.message = message;
	}

	public static HSSError toError(ErrorInfo info) {
		// A null info gives HSSError(8, 0, null).
		if (null == info) {
			return new HSSError(8,0,null);
		}
		
		switch (info.type) {
			case 0 :
				return new HSSError(6,info.code,info.message);
			case 1 :
				return new HSSError(1,info.code,info.message);
			case 2 :
				return new HSSError(2,info.code,info.message);
			case 3 :
				return new HSSError(3,info.code,info.message);
			case 5 :
				// Type 5 drops code and message: code 1 gives 5, code 2 gives 4, and any other
				// code gives 6.
				switch (info.code) {
				case 1 : 
					return new HSSError(5,0,null);
				case 2 :
					return new HSSError(4,0,null);
				default :
					return new HSSError(6,0,null);
				}
			// Type 4 and any unlisted type map to 8, keeping code and message.
			case 4 :
			default:
				return new HSSError(8,info.code,info.message);
		}
		
		
	}
	
}
