package com.cytevan.ads;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.vmap.AdBreak;
import com.cytevan.ads.vmap.AdSource;
import com.cytevan.ads.vmap.TrackingEvent;
import com.cytevan.ads.vmap.Vmap;
import com.cytevan.ads.vmap.VmapException;
import com.cytevan.ads.vmap.VmapSchemaException;
import com.cytevan.ads.vmap.VmapVersionException;
import com.cytevan.ads.vmap.VmapXmlException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a Vmap from a VMAP document. parseDocument never throws: failures are recorded as an
 * error on the returned object.
 */
final class VmapParser extends AdsDocumentBuilder {

    /** Namespace prefix */
    private String namespacePrefix;

    /**
     * Creates a new VmapParser object.
     * @param resolver URL resolver instance
     */
    public VmapParser(AdsValueParser resolver) {
        super(resolver);
    }

    /**
     * Checks VMAP document.
     * @param vmap Vmap object to fill with document data
     * @param document Document to parse
     * @throws VmapSchemaException on schema violation
     * @throws VmapVersionException on version incompatibility
     * @throws VmapXmlException on Xpath error
     */
	private void parseVmap(Vmap vmap, Document document)
    		throws VmapSchemaException, VmapVersionException, VmapXmlException {

        try {
            /** Document element */
            Node documentElement = document.getDocumentElement();
            // Document element must be VMAP
            String localName = documentElement.getLocalName();
            // Only the local name is checked, so both VMAP and a prefixed vmap:VMAP root pass.
            if(!localName.equals("VMAP")) {
                throw new VmapSchemaException(
                        "Invalid document element (expected 'VMAP')");
            }
            /** Document namespace URI */
            String namespaceURI = documentElement.getNamespaceURI();
            // A namespaced root makes every later path use the "vmap:" prefix bound to the
            // document's URI. namespacePrefix is instance state shared by all helpers, so it must
            // be set here before any path is built.
            if(namespaceURI != null){
                // Namespace prefix
                namespacePrefix = "vmap:";
                // Set namespace in Xpath context
                Map<String,String> xmlns = new HashMap<String,String>();
                xmlns.put("vmap", namespaceURI);
                xpath.setNamespaceContext(new AdsNamespaceContext(xmlns));
            }
            else {
                namespacePrefix = "";
            }
            // Check VMAP version
            try {
                Float version = getFloatAttribute(documentElement.getAttributes(),
                        "version");
                // A missing version passes. "1.0" passes, while "2.0" or more raises
                // VmapVersionException (code 1001). A non-numeric version becomes a schema error
                // (code 1000).
                if ((version != null) && (version >= 2.0f)) {
                    throw new VmapVersionException(
                            "Unsupported version (expected 1.0)");
                }
                vmap.setVersion(version);
            }
            catch(NumberFormatException ex) {
                throw new VmapSchemaException(ex);
            }
            /* Check AdBreak nodes */
            // AdBreak path
            String path = namespacePrefix + "AdBreak";
            // AdBreak nodes collector
            NodeList nodes = (NodeList) xpath.compile(path).evaluate(
                    documentElement, XPathConstants.NODESET);
            // Number nodes
            int nb = nodes.getLength();
            // Unlike VAST, a VMAP with no AdBreak is a schema error.
            if(nb == 0) {
                throw new VmapSchemaException("No AdBreak");
            }
            else {
                // New AdBreak array
                List<AdBreak> adBreaks = new ArrayList<AdBreak>(nb);
                // One failing AdBreak aborts the whole document, and no partial list is stored.
                for(int i=0;i<nb;i++) {
                    // Parse AdBreak nodes
                    adBreaks.add(parseAdBreak(nodes.item(i)));
                }
                // Set AdBreaks
                vmap.setAdBreaks(adBreaks);
            }
        } catch(XPathExpressionException ex) {
            throw new VmapXmlException(ex);
        }
    }

    /**
     * Parses AdBreak node.
     * @param node AdBreak node
     * @return AdBreak object
     * @throws VmapSchemaException on schema violation
     * @throws VmapXmlException on VASTAdData serialization error
     * @throws XPathExpressionException on Xpath error
     */
    private AdBreak parseAdBreak(final Node node) throws VmapSchemaException,
            VmapXmlException, XPathExpressionException {

        /** New AdBreak instance */
        AdBreak adBreak = new AdBreak();
        /** AdBreak attributes */
        NamedNodeMap adBreakAtts = node.getAttributes();
        // Parse AdBreak attributes
        adBreak.setTimeOffset(getAttribute(adBreakAtts, "timeOffset"));
        adBreak.setBreakType(getAttribute(adBreakAtts, "breakType"));
        adBreak.setBreakId(getAttribute(adBreakAtts, "timeOffset"));
        /** AdSource path */
        String path = namespacePrefix + "AdSource";
        /** AdSource nodes collector */
        NodeList nodes = (NodeList) xpath.compile(path).
                evaluate(node, XPathConstants.NODESET);
        /** AdSource nodes number */
        int nNodes = nodes.getLength();
        // Exactly one AdSource is required. Zero and several are both rejected with the same
        // message.
        if(nNodes == 0 || nNodes > 1) {
            throw new VmapSchemaException("No AdSource");
        }
        else {
            /** AdSource node */
            Node adSourceNode = nodes.item(0);
            /** AdSource instance */
            AdSource adSource = new AdSource();
            /** AdSource attributes */
            NamedNodeMap adSourceAtts = adSourceNode.getAttributes();
            // Parse AdSource attributes
            adSource.setId(getAttribute(adSourceAtts, "id"));
            /** AllowMultipleAds value */
            Boolean allowMultipleAds = getBooleanAttribute(adSourceAtts,
                    "allowMultipleAds");
            if(allowMultipleAds != null) {
                adSource.setAllowMultipleAds(allowMultipleAds);
            }
            /** FollowRedirect value */
            Boolean followRedirects = getBooleanAttribute(adSourceAtts,
                    "followRedirects");
            if(followRedirects != null) {
                adSource.setFollowRedirects(followRedirects);
            }
            /** VASTAdData path */
            path = namespacePrefix + "VASTAdData";
            /** VASTAdData nodes collector */
            NodeList vastAdDataNodes = (NodeList) xpath.compile(path)
                    .evaluate(adSourceNode, XPathConstants.NODESET);
            /** Number of VASTAdData nodes */
            nNodes = vastAdDataNodes.getLength();
            /** AdTagURI path */
            path = namespacePrefix + "AdTagURI";
            /** AdTagURI nodes collector */
            NodeList adTagUriNodes = (NodeList) xpath.compile(path).evaluate(
                    adSourceNode, XPathConstants.NODESET);
            /** Number of AdTagURI nodes */
            int nAdTags = adTagUriNodes.getLength();
            // VASTAdData and AdTagURI are mutually exclusive. Two of either kind without the other
            // match no branch and end in the "No VASTAdData/AdTagURI" error.
            if(nNodes > 0 && nAdTags > 0) {
                throw new VmapSchemaException("Invalid VASTAdData/AdTagURI count");
            }
            else if(nNodes == 1) {
                /** VASTAdData node */
                Node vastAdDataNode = vastAdDataNodes.item(0);
                /** VASTAdData inner content */
                String vastAdData;
                try {
                    // Only the child nodes are serialized, so the stored string is the embedded
                    // content without the VASTAdData element around it.
                    vastAdData = serializeNodes(vastAdDataNode
                                .getChildNodes());
                } catch(TransformerException ex) {
                    throw new VmapXmlException(ex);
                }
                // Only a null or zero-length result is rejected. Whitespace-only content passes
                // this check.
                if ((vastAdData == null) || vastAdData.isEmpty()) {
                     throw new VmapSchemaException("Empty VASTAdData");
                }
                adSource.setVastAdData(vastAdData);
                // Parse VASTAdData attributes
                adSource.setTemplateType(getAttribute(vastAdDataNode
                        .getAttributes(), "templateType"));
            }
            else if(nAdTags == 1) {
                /** AdTagURI node */
                Node adTagUriNode = adTagUriNodes.item(0);
                /** Ad tag URI inner content */
                String adTagUri = getTrimmedText(adTagUriNode);
                // An AdTagURI with no text is a schema error.
                if (adTagUri == null) {
                     throw new VmapSchemaException("Empty AdTagURI");
                }
                adSource.setSourceUrl(
                        resolver.resolveUrl(baseUrl, adTagUri));
                // Parse AdTagURI attributes
                adSource.setTemplateType(getAttribute(adTagUriNode
                        .getAttributes(), "templateType"));
            }
            else {
                throw new VmapSchemaException("No VASTAdData/AdTagURI");
            }
            // Set adSource for this AdBreak
            adBreak.setAdSource(adSource);
        }
        /** TrackingEvent path */
        path = namespacePrefix + "TrackingEvents/" + namespacePrefix
                + "Tracking";
        /** TrackingEvent nodes collector */
        nodes = (NodeList) xpath.compile(path).evaluate(node,
                XPathConstants.NODESET);
        /** Number of TrackingEvent nodes */
        nNodes = nodes.getLength();
        /** TrackingEvent array */
        List<TrackingEvent> trackingEvents;
        // Null rather than an empty list when the AdBreak has no Tracking element.
        if(nNodes == 0) {
            trackingEvents = null;
        }
        else {
            trackingEvents = new ArrayList<TrackingEvent>(
                    nNodes);
            for(int i=0;i<nNodes;i++) {
                /** TrackingEvent node */
                Node trackingEventNode = nodes.item(i);
                /** New TrackingEvent instance */
                TrackingEvent trackingEvent = new TrackingEvent();
                /** TrackingEvent attributes */
                NamedNodeMap trackingEventAtts = trackingEventNode
                        .getAttributes();
                // Parse TrackingEvent attributes
                trackingEvent.setEvent(getAttribute(trackingEventAtts, "event"));
                /** Tracking URL */
                String trackingUrl = getTrimmedText(trackingEventNode);
                // A Tracking element with no URL text is dropped. The list may end up empty.
                if(trackingUrl != null) {
                    trackingEvent.setUrl(resolver.resolveUrl(baseUrl, trackingUrl));
                    trackingEvents.add(trackingEvent);
                }
            }
        }
        // Set tracking events
        adBreak.setTrackingEvents(trackingEvents);
        return adBreak;
    }

    /**
     * Parses XML document. Note : Failure in parsing does not raises
     * exception.
     * @param document Document to parse
     * @return AdsDocument object
     */
    @Override
    public AdsDocument parseDocument(Document document) {

        /** New Vmap instance */
        Vmap vmap = new Vmap();
        // Normalize XML
        document.normalizeDocument();
        /** Ads Error instance */
        AdsError error;
        /** Document validity */
        boolean isValid = false;
        // Parse document, always return Vmap object
        try {
            parseVmap(vmap, document);
            // isValid and error change only when parseVmap returns normally.
            isValid = true;
            error = null;
        }
        catch(VmapXmlException | VmapSchemaException ex) {
            error = new AdsError(EventType.VMAP_ERROR,
                    EventCode.VMAP_ERROR_1000);
            error.setUrl(baseUrl);
        }
        catch(VmapVersionException ex) {
            error = new AdsError(EventType.VMAP_ERROR,
                    EventCode.VMAP_ERROR_1001);
            error.setUrl(baseUrl);
        }
        catch(VmapException ex) {
            // Any other VmapException is reported with code 1002.
            error = new AdsError(EventType.VMAP_ERROR,
                    EventCode.VMAP_ERROR_1002);
            error.setUrl(baseUrl);
        }
        vmap.setFinished(isValid);
        vmap.setError(error);

        return vmap;
    }
}
