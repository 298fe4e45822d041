/*
 * Builds a Mast model from a MAST XML DOM using XPath queries from the base builder. parseDocument
 * normalizes the DOM, then parseMast checks the root name and version, detects a namespace and
 * reads the triggers. Each trigger pulls its start conditions, end conditions and sources, and
 * sources, targets and conditions recurse into their own children. Every XPath expression is
 * prefixed with namespacePrefix, which parseMast sets before the other readers run, so the prefix
 * is per-document state shared by all of them. Schema, version or XPath problems leave the Mast
 * unfinished instead of throwing.
 */
package com.cytevan.ads;

import com.cytevan.ads.mast.Condition;
import com.cytevan.ads.mast.Mast;
import com.cytevan.ads.mast.MastException;
import com.cytevan.ads.mast.MastSchemaException;
import com.cytevan.ads.mast.MastVersionException;
import com.cytevan.ads.mast.MastXmlException;
import com.cytevan.ads.mast.Source;
import com.cytevan.ads.mast.Target;
import com.cytevan.ads.mast.Trigger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class MastDocumentBuilder extends AdsDocumentBuilder {

	// Optional MAST Namespace prefix
	private String namespacePrefix;

	public MastDocumentBuilder(AdsValueParser valueParser) {
		super(valueParser);
	}

	/**
	 * Throws MastSchemaException for a non-MAST root, no triggers or a non-numeric version, and
	 * MastVersionException for version 2 or higher. XPath failures are wrapped in
	 * MastXmlException.
	 */
	private void parseMast(Mast mast, Document xmlDocument)
			throws MastSchemaException, MastVersionException, MastXmlException {
		try {
			Node rootNode = xmlDocument.getDocumentElement();
			String rootName = rootNode.getLocalName();
			if (!rootName.equals("MAST"))
				throw new MastSchemaException("Invalid document element (expected 'MAST')");
			String namespaceURI = rootNode.getNamespaceURI();
			// A namespaced root binds the prefix "mast" to its URI, so expressions such as
			// "mast:triggers/mast:trigger" match namespaced elements. Without a namespace the
			// expressions use bare names.
			if (namespaceURI != null) {
				namespacePrefix = "mast:";
				Map<String, String> prefMap = new HashMap<String, String>();
				prefMap.put("mast", namespaceURI);
				AdsNamespaceContext namespaceContext = new AdsNamespaceContext(prefMap);
				xpath.setNamespaceContext(namespaceContext);
			} else
				namespacePrefix = "";
			try {
				// A missing version gives null and is accepted. For example, "1.0" passes and
				// "2.0" is rejected.
				Float version = getFloatAttribute(rootNode.getAttributes(), "version");
				if (version != null && version >= 2)
					throw new MastVersionException("Unsupported version (expected 1.0)");
				mast.setVersion(version);
			} catch (NumberFormatException e) {
				throw new MastSchemaException(e);
			}
			// Only trigger elements directly under a triggers child of the root are read.
			String triggersExpression = namespacePrefix + "triggers" + "/"
					+ namespacePrefix + "trigger";
			NodeList nodeList = (NodeList) xpath.compile(triggersExpression)
					.evaluate(rootNode, XPathConstants.NODESET);
			int count = nodeList.getLength();
			if (count == 0)
				throw new MastSchemaException("No Triggers");
			List<com.cytevan.ads.mast.Trigger> triggers = new ArrayList<com.cytevan.ads.mast.Trigger>(
					count);
			for (int i = 0; i < count; i++)
				triggers.add(parseTrigger(nodeList.item(i)));
			mast.setTriggers(triggers);
		} catch (XPathExpressionException e) {
			throw new MastXmlException(e);
		}
	}

	/**
	 * Reads the direct condition children of node and recurses into each one for nested
	 * conditions. Returns null, not an empty list, for a null node or when there are no children,
	 * and any of the four attributes may be null.
	 */
	private List<Condition> parseConditions(Node node)
			throws XPathExpressionException {
		if (node == null)
			return null;
		String conditionsExpression = namespacePrefix + "condition";
		NodeList nodeList = (NodeList) xpath.compile(conditionsExpression)
				.evaluate(node, XPathConstants.NODESET);
		int count = nodeList.getLength();
		if (count == 0)
			return null;
		List<Condition> conditions = new ArrayList<Condition>(count);
		for (int i = 0; i < count; i++) {
			Node conditionNode = nodeList.item(i);
			Condition condition = new Condition();
			NamedNodeMap namedNodeMap = conditionNode.getAttributes();
			condition.setType(getAttribute(namedNodeMap, "type"));
			condition.setName(getAttribute(namedNodeMap, "name"));
			condition.setValue(getAttribute(namedNodeMap, "value"));
			condition.setOperator(getAttribute(namedNodeMap, "operator"));
			condition.setSubConditions(parseConditions(conditionNode));
			conditions.add(condition);
		}
		return conditions;
	}

	/**
	 * Each uri is resolved against baseUrl from the base builder. Nested source elements become
	 * children and target elements become targets. Returns null when node is null or has no source
	 * children.
	 */
	private List<Source> parseSources(Node node)
			throws XPathExpressionException {
		if (node == null)
			return null;
		String sourcesExpression = namespacePrefix + "source";
		NodeList nodeList = (NodeList) xpath.compile(sourcesExpression)
				.evaluate(node, XPathConstants.NODESET);
		int count = nodeList.getLength();
		if (count == 0)
			return null;
		List<Source> sources = new ArrayList<Source>(count);
		for (int i = 0; i < count; i++) {
			Node sourceNode = nodeList.item(i);
			Source source = new Source();
			NamedNodeMap namedNodeMap = sourceNode.getAttributes();
			source.setUri(resolver.resolveUrl(baseUrl, getAttribute(namedNodeMap, "uri")));
			source.setAltReference(getAttribute(namedNodeMap, "altReference"));
			source.setFormat(getAttribute(namedNodeMap, "format"));
			source.setChildren(parseSources(sourceNode));
			source.setTargets(parseTargets(sourceNode));
			sources.add(source);
		}
		return sources;
	}

	/**
	 * Called here only with source or target nodes taken from a node list. Returns null when there
	 * are no target children, and nested targets recurse.
	 */
	private List<Target> parseTargets(Node node)
			throws XPathExpressionException {
		String targetsExpression = namespacePrefix + "target";
		NodeList nodeList = (NodeList) xpath.compile(targetsExpression)
				.evaluate(node, XPathConstants.NODESET);
		int count = nodeList.getLength();
		if (count == 0)
			return null;
		List<Target> targets = new ArrayList<Target>(count);
		for (int i = 0; i < count; i++) {
			Node targetNode = nodeList.item(i);
			Target target = new Target();
			NamedNodeMap namedNodeMap = targetNode.getAttributes();
			target.setId(getAttribute(namedNodeMap, "id"));
			target.setRegionName(getAttribute(namedNodeMap, "regionName"));
			target.setTargets(parseTargets(targetNode));
			targets.add(target);
		}
		return targets;
	}

	/**
	 * Start conditions and sources are required and throw MastSchemaException when absent, while
	 * end conditions are optional and stay null. XPathConstants.NODE reads only the first
	 * startConditions, endConditions and sources child.
	 */
	private Trigger parseTrigger(Node node) throws MastSchemaException,
			XPathExpressionException {
		Trigger trigger = new Trigger();
		NamedNodeMap namedNodeMap = node.getAttributes();
		trigger.setId(getAttribute(namedNodeMap, "id"));
		trigger.setDescription(getAttribute(namedNodeMap, "description"));
		String startConditionsExpression = namespacePrefix + "startConditions";
		List<Condition> startConditions = parseConditions((Node) xpath.compile(
				startConditionsExpression).evaluate(node, XPathConstants.NODE));
		if (startConditions == null || startConditions.isEmpty())
			throw new MastSchemaException("No startConditions");
		trigger.setStartConditions(startConditions);
		String endConditionsExpression = namespacePrefix + "endConditions";
		trigger.setEndConditions(parseConditions((Node) xpath.compile(endConditionsExpression)
				.evaluate(node, XPathConstants.NODE)));
		String sourcesExpression = namespacePrefix + "sources";
		List<Source> sources = parseSources((Node) xpath.compile(
				sourcesExpression).evaluate(node, XPathConstants.NODE));
		if (sources == null || sources.isEmpty())
			throw new MastSchemaException("No sources");
		trigger.setSources(sources);
		return trigger;
	}

	/**
	 * Always returns the Mast, and its finished flag tells whether parsing completed. A failed
	 * parse can leave fields partly set; for example, the version is stored before the triggers
	 * are read.
	 */
	@Override
	public AdsDocument parseDocument(Document xmlDocument) {
		Mast mast = new Mast();
		// normalizeDocument merges adjacent text nodes before the XPath queries run.
		xmlDocument.normalizeDocument();
		boolean finished = false;
		try {
			parseMast(mast, xmlDocument);
			finished = true;
		} catch (MastException e) {
			// Ignore
		}
		mast.setFinished(finished);
		return mast;
	}

}
