/*
 * Builds an XML request with one named action. Plain params become value attributes, and
 * cdataParams become param elements wrapping CDATA; the result is returned as bytes.
 */
package com.cytavex.hss;

import java.util.HashMap;
import java.util.Map;

class XmlRequestBuilder {
	
	public XmlRequestBuilder() {
	}
	
	protected byte[] buildRequest(String actionName, HashMap<String,String> params, HashMap<String,String> cdataParams) {
		StringBuffer request = new StringBuffer();
		
		request.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lgyrequest module=\"CM/HSS\">");
		
		request.append(String.format("\n\t<action name=\"%1$s\">", actionName));
		
		if (null != params) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Parameter order follows HashMap iteration order, which is unspecified.
				request.append(String.format("\n\t\t<param name=\"%1$s\" value=\"%2$s\"/>", entry.getKey(), entry.getValue()));
			}
		}
		
		if (null != cdataParams) {
			for (Map.Entry<String, String> entry : cdataParams.entrySet()) {
				// Example: name k with value v gives <param name="k"><![CDATA[v]]></param> on its
				// own indented line.
				request.append(String.format("\n\t\t<param name=\"%1$s\"><![CDATA[%2$s]]></param>", entry.getKey(), entry.getValue()));
			}
		}

		request.append("\n\t</action>");

		request.append("\n</lgyrequest>");
		
		// Encoded with the platform default charset.
		return request.toString().getBytes();
	}
}
