/*
 * Chooses a document builder from the local name of the parsed XML root element. VAST, MAST and
 * VMAP each get their own builder, all sharing one value parser, and any other root name, matched
 * case-sensitively, is rejected.
 */
package com.cytevan.ads;

import org.w3c.dom.Document;

final class AdsBuilderFactory {

	private AdsValueParser valueParser;

	public AdsBuilderFactory(AdsValueParser valueParser) {
		this.valueParser = valueParser;
	}

	public AdsDocumentBuilder createBuilder(Document xmlDocument)
			throws AdsParseException {
		String rootElement = xmlDocument.getDocumentElement().getLocalName();
		if (rootElement.equals("VAST"))
			return new VastParser(valueParser);
		if (rootElement.equals("MAST"))
			return new MastDocumentBuilder(valueParser);
		if (rootElement.equals("VMAP"))
			return new VmapParser(valueParser);
		throw new AdsParseException();
	}

}
