package com.cytevan.ads;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses parse one XML format each. The XPath object is created per builder and XPath objects
 * are not thread-safe, so one builder should not be used by several threads at once.
 */
abstract class AdsDocumentBuilder {

	/**
	 * Used to resolve URLs.
	 */
	protected AdsValueParser resolver;

	/**
	 * XPath instance used to query the document.
	 */
	protected XPath xpath;

	/*
	 * The base URL for the Ad document.
	 */
	protected String baseUrl;

	/**
	 * Create a new document builder.
	 */
	public AdsDocumentBuilder(AdsValueParser resolver) {
		this.resolver = resolver;
		this.xpath = XPathFactory.newInstance().newXPath();
	}

	/**
	 * Parse the given XML document.
	 * 
	 * @param document
	 *            XML
	 * @return the parsed document
	 */
	public abstract AdsDocument parseDocument(Document document);

	/**
	 * 
	 * @param atts
	 * @param name
	 * @return
	 */
	protected Boolean getBooleanAttribute(NamedNodeMap atts, String name) {
		final String value = getAttribute(atts, name);
		if (value == null) {
			return null;
		}
		// Attribute values arrive trimmed. "1" and any case of "true" give true, while "0", "yes"
		// and any other text give false.
		if (value.equals("1")) {
			return Boolean.TRUE;
		}
		// all other values are parsed by Boolean.valueOf
		return Boolean.valueOf(value);
	}

	/**
	 * 
	 * @param attributes
	 * @param name
	 * @return
	 */
	protected Float getFloatAttribute(NamedNodeMap attributes, String name) {
		final String value = getAttribute(attributes, name);
		if (value == null) {
			return null;
		}
		// A value that is not a number, including an empty attribute, throws NumberFormatException
		// instead of returning null.
		return Float.valueOf(value);
	}

	/**
	 * 
	 * @param atts
	 * @param name
	 * @return
	 */
	protected Integer getIntegerAttribute(NamedNodeMap atts, String name) {
		final String value = getAttribute(atts, name);
		if (value == null) {
			return null;
		}
		// The same rule applies here, and a decimal such as "1.5" also throws.
		return Integer.valueOf(value);
	}

	/**
	 * 
	 * @param atts
	 * @param name
	 * @return
	 */
	protected Long getLongAttribute(NamedNodeMap atts, String name) {
		String value = getAttribute(atts, name);
		if (value == null) {
			return null;
		}
		return Long.valueOf(value);

	}

	/**
	 * Return the trimmed value of the named attribute, or null.
	 * 
	 * @param atts
	 * @return
	 */
	protected String getAttribute(NamedNodeMap atts, String name) {
		if (atts == null) {
			return null;
		}
		Node n = atts.getNamedItem(name);
		if (n == null) {
			return null;
		}
		String value = null;
		try {
			value = n.getNodeValue();
		} catch (DOMException e) {
			// value stays null
		}
		if (value == null) {
			return null;
		}
		// Unlike getTrimmedText, a blank value comes back as an empty string, not null.
		return value.trim();
	}

	/**
	 * Return the trimmed text content of the given node
	 * 
	 * @param node
	 * 
	 * @return
	 */
	protected String getTrimmedText(Node node) {
		// The node must not be null. Blank text is returned as null.
		String value = node.getTextContent();
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (value.isEmpty()) {
			return null;
		}
		return value;
	}

	/**
	 * Evaluate an XPath expression and return the trimmed text of the first
	 * matching node or null if none exists.
	 * 
	 * @param node
	 * @param expression
	 * 
	 * @return
	 * @throws XPathExpressionException
	 */
	protected String evaluateText(Object node, String expression)
			throws XPathExpressionException {

		// The expression is compiled again on every call.
		XPathExpression expr = xpath.compile(expression);
		Node n = (Node) expr.evaluate(node, XPathConstants.NODE);

		if (n != null) {
			return getTrimmedText(n);
		}

		return null;
	}

	/**
	 * Evaluate an XPath expression and return the first matching result or null
	 * if none exists.
	 * 
	 * @param node
	 * @param expression
	 * 
	 * @return
	 * @throws XPathExpressionException
	 */
	protected Node evaluateNode(Object node, String expression)
			throws XPathExpressionException {

		XPathExpression expr = xpath.compile(expression);
		return (Node) expr.evaluate(node, XPathConstants.NODE);
	}

	/**
	 * Evaluate an XPath expression and return a list with the resolved text of
	 * all of the results.
	 * 
	 * @param node
	 * @param expression
	 * 
	 * @return
	 * @throws XPathExpressionException
	 */
	protected List<String> evaluateResolvedList(Object node,
			String expression, String localBaseUrl)
			throws XPathExpressionException {

		NodeList list = null;

		XPathExpression expr = xpath.compile(expression);
		list = (NodeList) expr.evaluate(node, XPathConstants.NODESET);

		int count = list.getLength();
		List<String> linkedList = new ArrayList<String>(count);
		for (int i = 0; i < count; ++i) {
			Node n = list.item(i);
			// A blank node gives null here, and the resolver receives it as is. The list keeps one
			// entry per matched node, so an empty node set gives an empty list.
			String value = getTrimmedText(n);
			value = resolver.resolveUrl(localBaseUrl, value);
			linkedList.add(value);
		}
		return linkedList;
	}

	/**
	 * Return a string of serialized XML content for the given list of nodes.
	 * 
	 * @param nodeList
	 * @return
	 */
	protected String serializeNodes(NodeList nodeList)
			throws TransformerException {
		String xml = null;

		DOMSource domSource = new DOMSource();
		StringWriter xmlAsWriter = new StringWriter();
		StreamResult xmlAsWriterStreamResult = new StreamResult(xmlAsWriter);
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer t = tf.newTransformer();

		// All nodes are written into one writer with no separator. Omitting the declaration keeps
		// one from being written before each node.
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

		for (int i = 0, count = nodeList.getLength(); i < count; ++i) {
			Node n = nodeList.item(i);
			domSource.setNode(n);
			t.transform(domSource, xmlAsWriterStreamResult);
		}

		/*
		 * Read the XML written to a String
		 */
		xml = xmlAsWriter.toString();
		// StringWriter.toString never returns null. The isEmpty check below is what turns an empty
		// node list, or whitespace-only output, into null.
		if (xml == null) {
			return null;
		}
		xml = xml.trim();
		if (xml.isEmpty()) {
			return null;
		}
		return xml;
	}

	/**
	 * {@link NamespaceContext} wrapper object for use in XPath queries.
	 * 
	 */
	@SuppressWarnings("rawtypes")
	protected class AdsNamespaceContext implements NamespaceContext {

		/**
		 * Map of prefixes to namespaces.
		 * 
		 * @see #AdsNamespaceContext
		 */
		protected Map<String, String> namespaces;

		/**
		 * Initialize the internal namespace map.
		 * 
		 * @param prefixMap
		 *            Map containing prefixes and their namespaces
		 */
		public AdsNamespaceContext(Map<String, String> prefixMap) {
			// The map is kept by reference, so later changes to it change the lookups.
			this.namespaces = prefixMap;
		}

		/**
		 * Return the namespace of the prefix, or an empty string if unknown
		 * 
		 * @return
		 */
		@Override
		public String getNamespaceURI(String prefix) {
			Objects.requireNonNull(prefix, "Invalid namespace prefix");
			String uri = namespaces.get(prefix);
			// An unknown prefix maps to the empty namespace URI rather than null. A null prefix
			// throws NullPointerException.
			return uri == null ? XMLConstants.NULL_NS_URI : uri;
		}

		@Override
		public Iterator getPrefixes(String val) {
			// Only the prefix-to-URI direction is implemented. Reverse lookups return null.
			return null;
		}

		@Override
		public String getPrefix(String uri) {
			return null;
		}
	}

}
