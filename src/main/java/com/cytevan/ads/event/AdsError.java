package com.cytevan.ads.event;

import java.util.Map;

/**
 * Error event carrying an error code and its description.
 *
 */
public class AdsError extends AdsEvent {

	/**
	 * Create an ads error event with the given type and error code.
	 * @param type adsError event type
	 * @param code the error code
	 */
	public AdsError(EventType type, EventCode code) {
		super(type, code);
	}
		
	/**
	 * Both placeholder spellings are replaced with the code's string form; a null URL stays null
	 * and the rest of the URL is unchanged.
	 */
	@Override
	public void setUrl(String url) {
		
		String codeStr = String.valueOf(code.getValue());
		this.url = (url==null) ? null : url.replace("[ERRORCODE]", codeStr).replace("[ERROR_CODE]", codeStr);
		
	}
		
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> map = super.toMap();
		map.put("code", code.getValue());
		map.put("description", code.getDescription());
		return map;
	}

}
