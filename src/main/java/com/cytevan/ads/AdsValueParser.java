/*
 * Converts text values from ad documents: "25%" style percentages to ints, clock-style durations
 * to milliseconds, relative urls against a base url, and byte streams to namespace-aware DOM
 * documents. The patterns are compiled once in the constructor and reused by each call. Bad input
 * surfaces as NumberFormatException or AdsParseException.
 */
package com.cytevan.ads;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

final class AdsValueParser {

	// Pattern for verifying urls
	private Pattern urlPattern;

	// Pattern for parsing durations
	private Pattern durationPattern;

	// Pattern for parsing percentages
	private Pattern percentPattern;

	public AdsValueParser() {
		urlPattern = Pattern.compile("^https?://");
		// Accepts s, m:s or h:m:s, and only the last part may carry a fraction. With one colon the
		// first group fills and the second stays null.
		durationPattern = Pattern
				.compile("^(?:(\\d+):)?(?:(\\d+):)?(\\d+(?:\\.\\d+)?)$");
		percentPattern = Pattern.compile("^(\\d+)%$");
	}

	/**
	 * Accepts only digits followed by a percent sign, so values over 100 pass. A null, any other
	 * input, or digits too large for an int throw NumberFormatException.
	 */
	public int parsePercent(String value) {
		if (value != null) {
			Matcher matcher = percentPattern.matcher(value);
			if (matcher.matches())
				return Integer.parseInt(matcher.group(1));
		}
		throw new NumberFormatException("Invalid percentage format (expected: n%");
	}

	// Combine seconds, minutes and hours into milliseconds
	public long parseDuration(String value) {
		if (value != null) {
			Matcher matcher = durationPattern.matcher(value);
			if (matcher.matches()) {
				// Counts the unmatched hour and minute groups: 2 means seconds only, 1 means m:s
				// with minutes in group 1, and 0 means h:m:s.
				int nulls = 0;
				for (int i = 1; i <= 2; i++) {
					if (matcher.group(i) == null)
						nulls++;
				}
				// Example: "1:02:03.5" gives 3500 + 1*3600000 + 2*60000 = 3723500 ms.
				long duration = Math.round(Double.valueOf(matcher.group(3)) * 1000);
				if (nulls == 1)
					duration += Long.valueOf(matcher.group(1)) * 60000;
				else if (nulls == 0)
					duration += Long.valueOf(matcher.group(1)) * 3600000
							+ Long.valueOf(matcher.group(2)) * 60000;
				return duration;
			}
		}
		throw new NumberFormatException("Invalid duration format (expected: h:m:s[.ms]");
	}

	// Resolve relative urls with the parent (base) url, skip absolute urls
	public String resolveUrl(String baseUrl, String relativeUrl) {
		// If either url is null or empty, relativeUrl is returned unchanged.
		if (baseUrl != null && relativeUrl != null && !baseUrl.isEmpty() && !relativeUrl.isEmpty()) {
			Matcher matcher = urlPattern.matcher(relativeUrl);
			if (matcher.find())
				return relativeUrl;
			// A malformed base url leaves relativeUrl exactly as given.
			try {
				URL url = new URL(baseUrl);
				relativeUrl = new URL(url, relativeUrl).toString();
			} catch (MalformedURLException e) {
				// Ignore
			}
		}
		return relativeUrl;
	}

	// Creates a document object from the supplied stream
	public Document parseXml(InputStream inputStream) throws AdsParseException {
		Document xmlDocument = null;
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
					.newInstance();
			// Namespace awareness makes getLocalName return the bare element names that the
			// builders compare against.
			documentBuilderFactory.setNamespaceAware(true);
			// Do not resolve external entities
			try {
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// Features not supported by this parser
			}
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			xmlDocument = documentBuilder.parse(inputStream);
		} catch (Exception e) {
			// Reported below as a parse failure
		}
		// Every failure above, including an unreadable stream, ends here as an AdsParseException.
		if (xmlDocument == null)
			throw new AdsParseException();
		return xmlDocument;
	}

}
