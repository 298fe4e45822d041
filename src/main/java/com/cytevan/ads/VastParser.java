package com.cytevan.ads;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.vast.Creative;
import com.cytevan.ads.vast.InLine;
import com.cytevan.ads.vast.Linear;
import com.cytevan.ads.vast.MediaFile;
import com.cytevan.ads.vast.TrackingEvent;
import com.cytevan.ads.vast.TrackingUrl;
import com.cytevan.ads.vast.Vast;
import com.cytevan.ads.vast.VastException;
import com.cytevan.ads.vast.VastSchemaException;
import com.cytevan.ads.vast.VastVersionException;
import com.cytevan.ads.vast.VastXmlException;
import com.cytevan.ads.vast.VideoClicks;
import com.cytevan.ads.vast.Wrapper;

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

/**
 * VAST document builder.
 */
final class VastParser extends AdsDocumentBuilder {

    /** Namespace prefix */
    private String namespacePrefix;

    /**
     * Creates a new VastParser object.
     * @param resolver URL resolver instance
     */
    public VastParser(AdsValueParser resolver) {
        super(resolver);
    }

    /**
     * Parses Creatives node.
     * @param node Document node
     * @param strict Whether to check structure completeness
     * @return List of Creatives or <code>null</code> if empty
     * @throws VastSchemaException on parsing error
     * @throws XPathExpressionException on Xpath error
     */
    private List<Creative> parseCreatives(final Node node,
            boolean strict) throws
            VastSchemaException, XPathExpressionException {

        /** Creative path */
        String path = namespacePrefix + "Creatives/" + namespacePrefix
                + "Creative";
        /** Nodes collector */
        NodeList creativeNodes = (NodeList) xpath.compile(path).evaluate(node,
                XPathConstants.NODESET);
        /** Number of Creative nodes */
        int nNodes = creativeNodes.getLength();
        // Returns null rather than an empty list when there is no Creative element. Callers check
        // for both.
        if(nNodes == 0) {
            return null;
        }
        /** New Creative array */
        List<Creative> creatives = new ArrayList<Creative>(nNodes);
        for(int i=0;i<nNodes;i++) {
            /** Creative node */
            Node creativeNode = creativeNodes.item(i);
            /** Linear node */
            Node linearNode = evaluateNode(creativeNode, namespacePrefix + "Linear");
            // A Creative without a Linear child is skipped silently. The returned list can
            // therefore be empty even when Creative elements exist.
            if(linearNode != null) {
                /** New Linear Creative */
                Linear creative = new Linear();
                // Strict mode is used only for InLine. Without it, a Linear keeps only its
                // tracking events and video clicks.
                if(strict) {
                    // Parse Duration
                    creative.setDuration(evaluateText(linearNode, namespacePrefix
                            + "Duration"));

                    /** MediaFiles path */
                    path = namespacePrefix + "MediaFiles/" + namespacePrefix
                            + "MediaFile";
                    /** MediaFiles node collector */
                    NodeList mediaFilesNodes = (NodeList) xpath.compile(path)
                            .evaluate(linearNode, XPathConstants.NODESET);
                    /** MediaFile array */
                    List<MediaFile> mediaFiles;
                    /** Number MediaFile nodes */
                    int nMediaFiles = mediaFilesNodes.getLength();
                    if(nMediaFiles == 0) {
                        mediaFiles = null;
                    }
                    else {
                        // Parse MediaFiles
                        mediaFiles = new ArrayList<MediaFile>(nMediaFiles);
                        for(int j=0;j<nMediaFiles;j++) {
                            Node mediaFileNode = mediaFilesNodes.item(j);
                            /** New MediaFile instance */
                            MediaFile mediaFile = new MediaFile();

                            /** MediaFile attributes */
                            NamedNodeMap mediaFileAtts = mediaFileNode.getAttributes();
                            // A malformed numeric attribute, such as a non-numeric bitrate or
                            // width, fails the whole Ad as a schema error.
                            try {
                                // Parse MediaFile attributes
                                mediaFile.setMimeType(
                                        getAttribute(mediaFileAtts, "type"));
                                mediaFile.setApiFramework(
                                        getAttribute(mediaFileAtts, "apiFramework"));
                                mediaFile.setDelivery(
                                        getAttribute(mediaFileAtts, "delivery"));
                                mediaFile.setCodec(
                                        getAttribute(mediaFileAtts, "codec"));
                                mediaFile.setCaption(
                                        getAttribute(mediaFileAtts, "apiFramework"));
                                mediaFile.setBitrate(
                                        getLongAttribute(mediaFileAtts, "bitrate"));
                                mediaFile.setFileSize(
                                        getLongAttribute(mediaFileAtts, "fileSize"));
                                mediaFile.setMaxBitrate(
                                        getLongAttribute(mediaFileAtts, "maxBitrate"));
                                mediaFile.setWidth(
                                        getIntegerAttribute(mediaFileAtts, "width"));
                                mediaFile.setHeight(
                                        getIntegerAttribute(mediaFileAtts, "height"));
                                /** Scalable value */
                                Boolean scalable = getBooleanAttribute(
                                        mediaFileAtts, "scalable");
                                // The setter is called only when the attribute parsed, so an
                                // absent value keeps the MediaFile default.
                                if(scalable != null) {
                                    mediaFile.setScalable(scalable);
                                }
                                /** Maintain aspect ratio value */
                                Boolean maintainAspectRatio = getBooleanAttribute(
                                        mediaFileAtts, "maintainAspectRatio");
                                if(maintainAspectRatio != null) {
                                    mediaFile.setMaintainAspectRatio(maintainAspectRatio);
                                }
                            }
                            catch(NumberFormatException ex) {
                                throw new VastSchemaException(ex);
                            }
                            /** MediaFile source URL */
                            String url = getTrimmedText(mediaFileNode);
                            // A MediaFile with no text is rejected outright. A Tracking element
                            // with no text is only dropped.
                            if(url == null) {
                                throw new VastSchemaException("No MediaFile URL");
                            }
                            // Relative URLs are resolved against the base URL of the document
                            // being parsed.
                            mediaFile.setUrl(resolver.resolveUrl(baseUrl, url));
                            // Add MediaFile to MediaFiles
                            mediaFiles.add(mediaFile);
                        }
                    }
                    // Every Linear of an InLine must end with at least one MediaFile.
                    if((mediaFiles == null) || (mediaFiles.isEmpty())) {
                        throw new VastSchemaException("No MediaFiles");
                    }
                    creative.setMediaFiles(mediaFiles);
                }
                /** Tracking events path */
                path = namespacePrefix + "TrackingEvents/" + namespacePrefix
                        + "Tracking";
                /** Tracking events node collector */
                NodeList trackingEventsNodes = (NodeList) xpath.compile(path)
                        .evaluate(linearNode, XPathConstants.NODESET);
                /** Tracking event array */
                List<TrackingEvent> trackingEvents;
                /** Number of Tracking event nodes */
                int nTrackingEvents = trackingEventsNodes.getLength();
                if(nTrackingEvents == 0) {
                    trackingEvents = null;
                }
                else {
                    // Parse TrackingEvents
                    trackingEvents = new ArrayList<TrackingEvent>(nTrackingEvents);
                    for(int j=0;j<nTrackingEvents;j++) {
                        Node trackingEventNode = trackingEventsNodes.item(j);
                        /** Create new TrackingEvent instance */
                        TrackingEvent trackingEvent = new TrackingEvent();
                        /** Tracking event attributes */
                        NamedNodeMap trackingEventAtts = trackingEventNode
                                .getAttributes();
                        // Parse TrackingEvent attributes
                        trackingEvent.setEvent(
                                getAttribute(trackingEventAtts, "event"));
                        /** TrackingEvent URL */
                        String url = getTrimmedText(trackingEventNode);
                        // A Tracking element with no URL text is dropped. The list may end up
                        // empty, but it is not null once Tracking elements exist.
                        if(url != null) {
                            trackingEvent.setUrl(resolver.resolveUrl(baseUrl, url));
                            // Add TrackingEvent to TrackingEvents
                            trackingEvents.add(trackingEvent);
                        }
                    }
                }
                // Set TrackingEvent array
                creative.setTrackingEvents(trackingEvents);

                /** Video clicks */
                VideoClicks videoClicks = new VideoClicks();
                /** ClickThrough path */
                path = namespacePrefix + "VideoClicks/" + namespacePrefix
                        + "ClickThrough";
                /** ClickThrough node */
                Node clickThroughNode = (Node) xpath.compile(path).
                        evaluate(linearNode, XPathConstants.NODE);
                // Evaluated as a single NODE, so only the first ClickThrough in document order is
                // used. It is kept only when its resolved URL is not null.
                if(clickThroughNode != null) {
                    /** New TrackingUrl instance */
                    TrackingUrl clickThrough = parseTrackingUrl(clickThroughNode);
                    if(clickThrough.getUrl() != null) {
                        videoClicks.setClickThrough(clickThrough);
                    }
                }
                /** ClickTracking path */
                path = namespacePrefix + "VideoClicks/" + namespacePrefix
                        + "ClickTracking";
                /** ClickTracking nodes collector */
                NodeList clickTrackingNodes = (NodeList) xpath.compile(path).
                        evaluate(linearNode, XPathConstants.NODESET);
                /** Number of ClickTracking nodes */
                int nClickTrackings = clickTrackingNodes.getLength();
                // The ClickTracking list is set only when such elements exist. It may still be
                // empty after entries without URLs are dropped.
                if(nClickTrackings >0) {
                    /** List of ClickTracking elements */
                    List<TrackingUrl> clickTrackings = new ArrayList<TrackingUrl>(
                            nClickTrackings);
                    for(int j=0;j<nClickTrackings;j++) {
                        /** New TrackingUrl instance */
                        TrackingUrl clickTracking = parseTrackingUrl(
                                clickTrackingNodes.item(j));
                        if(clickTracking.getUrl() != null) {
                            clickTrackings.add(clickTracking);
                        }
                    }
                    videoClicks.setClickTracking(clickTrackings);
                }
                /** CustomClick path */
                path = namespacePrefix + "VideoClicks/" + namespacePrefix
                        + "CustomClicks";
                /** CustomClicks nodes collector */
                NodeList customClicksNodes = (NodeList) xpath.compile(path).
                        evaluate(linearNode, XPathConstants.NODESET);
                /** Number of CustomClicks nodes */
                int nCustomClicks = customClicksNodes.getLength();
                // Same rule as ClickTracking: the list is set only when elements exist, and
                // entries with a null URL are dropped.
                if(nCustomClicks >0) {
                    /** List of CustomClick elements */
                    List<TrackingUrl> customClicks = new ArrayList<TrackingUrl>(
                            nCustomClicks);
                    for(int j=0;j<nCustomClicks;j++) {
                        /** New TrackingUrl instance */
                        TrackingUrl customClick = parseTrackingUrl(
                                customClicksNodes.item(j));
                        if(customClick.getUrl() != null) {
                            customClicks.add(customClick);
                        }
                    }
                    videoClicks.setCustomClicks(customClicks);
                }
                // Set video clicks
                creative.setVideoClicks(videoClicks);

                /** Creative attributes */
                NamedNodeMap creativeAtts = creativeNode.getAttributes();
                // A non-numeric Creative sequence is reported as a schema error and fails the
                // enclosing Ad.
                try {
                    int length = creativeAtts.getLength();
                    // Parse Creative attributes
                    creative.setId(getAttribute(creativeAtts, "id"));
                    String sequence = getAttribute(creativeAtts, "sequence");
                    creative.setSequence((sequence == null)?(null):
                        (Integer.valueOf(sequence)));
                    String adId = null;
                    // Extract AdId attribute (name matched case-insensitively)
                    for(int j=0; j < length; j++) {
                        Node attribute = creativeAtts.item(j);
                        // The adId attribute name is matched case-insensitively, so "adId", "AdID"
                        // and "adid" are all accepted. The first matching attribute wins.
                        if (attribute.getNodeName().toLowerCase().equals("adid")) {
                            adId = attribute.getNodeValue().trim();
                            break;
                        }
                    }
                    creative.setAdId(adId);
                    creative.setApiFramework(getAttribute(creativeAtts, "apiFramework"));
                }
                catch(NumberFormatException ex) {
                    throw new VastSchemaException(ex);
                }
                creatives.add(creative);
            }
        }

        return creatives;
    }

    /**
     * Parses Impression node.
     * @param node Document node
     * @return List of TrackingUrl or <code>null</code> if empty
     * @throws XPathExpressionException on Xpath error
     */
    private List<TrackingUrl> parseImpressions(Node node)
            throws XPathExpressionException {

        /** Impression path */
        final String path = namespacePrefix + "Impression";
        /** Impressions nodes collector */
        NodeList impressionNodes = (NodeList) xpath.compile(path).evaluate(node,
                XPathConstants.NODESET);
        /** Number of Impression nodes */
        int nNodes = impressionNodes.getLength();
        // Returns null rather than an empty list when there is no Impression element.
        if(nNodes == 0) {
            return null;
        }
        /** New Impression array */
        List<TrackingUrl> impressions = new ArrayList<TrackingUrl>(nNodes);
        for(int i=0; i<nNodes; i++) {
            /** New TrackingUrl instance */
            TrackingUrl impression = parseTrackingUrl(
                    impressionNodes.item(i));
            // An Impression whose resolved URL is null is dropped. The list may end up empty.
            if(impression.getUrl() != null) {
                // Add Impression to Impressions
                impressions.add(impression);
            }
        }
        return impressions;
    }

    /**
     * <p>Parses TrackingUrl from Impression nodes, ClickTracking nodes,
     * CustomClicks nodes and ClickThrough nodes.</p>
     * @param node Document node
     * @return TrackingUrl object
     */
    private TrackingUrl parseTrackingUrl(Node node) {
        // Create new TrackingUrl instance
        TrackingUrl trackingUrl = new TrackingUrl();
        /** TrackingUrl attributes */
        NamedNodeMap trackingUrlAtts = node.getAttributes();
        // Parse TrackingUrl attributes
        trackingUrl.setId(getAttribute(trackingUrlAtts, "id"));
        /** Tracking URL */
        String url = getTrimmedText(node);
        // The text may be absent. Every caller drops the returned TrackingUrl when its URL is
        // null.
        trackingUrl.setUrl(resolver.resolveUrl(baseUrl, url));

        return trackingUrl;
    }

    /**
     * Parses XML document. Note : Failure in parsing does not raises
     * exception.
     * @param document Document to parse
     * @return Vast object
     */
    @Override
    public Vast parseDocument(final Document document) {

        /** New Vast instance */
        Vast vast = new Vast();
        // Normalize XML document
        document.normalizeDocument();
        /** AdsError instance */
        AdsError error;
        /** Document validity */
        boolean isValid = false;
        // Parse document, always return Vast object
        try {
            // isValid and error change only after parseVast returns. Any VastException leaves the
            // Vast invalid with an error set, although fields filled before the failure stay on
            // it.
            parseVast(vast, document);
            isValid = true;
            error = null;
        }
        catch(VastXmlException ex) {
            // XPath failures wrapped in VastXmlException are reported here with code 100.
            error = new AdsError(EventType.VAST_ERROR,
                    EventCode.VAST_ERROR_100);
            // The error carries the base URL, so it names the document that failed.
            error.setUrl(baseUrl);
        }
        catch(VastSchemaException ex) {
            error = new AdsError(EventType.VAST_ERROR,
                    EventCode.VAST_ERROR_101);
            error.setUrl(baseUrl);
        }
        catch(VastVersionException ex) {
            error = new AdsError(EventType.VAST_ERROR,
                    EventCode.VAST_ERROR_102);
            error.setUrl(baseUrl);
        }
        catch(VastException ex) {
            // Any other VastException not matched above is also reported with code 100.
            error = new AdsError(EventType.VAST_ERROR,
                    EventCode.VAST_ERROR_100);
            error.setUrl(baseUrl);
        }
        vast.setFinished(isValid);
        vast.setError(error);

        return vast;
    }

    /**
     * Checks VAST document.
     * @param vast Vast object to fill with document data
     * @param document Document to parse
     * @throws VastSchemaException on schema violation
     * @throws VastVersionException on version incompatibility
     * @throws VastXmlException on bad XML syntax
     */
	private void parseVast(Vast vast,
            Document document) throws VastSchemaException, VastVersionException,
            VastXmlException {

        try {
            /** Document element */
            Node documentElement = document.getDocumentElement();
            // Document element must be VAST
            String localName = documentElement.getLocalName();
            // Only the local name is compared, so a root written as vast:VAST passes as well as
            // VAST. The namespace is handled separately just below.
            if(!localName.equals("VAST")) {
                throw new VastSchemaException(
                        "Invalid document element (expected 'VAST')");
            }
            /** Document namespace URI */
            String namespaceURI = documentElement.getNamespaceURI();
            // A namespaced root switches every later path to the "vast:" prefix, bound here to the
            // document's namespace URI. Unprefixed paths would not match elements in that
            // namespace. namespacePrefix is instance state that every helper reads, so it must be
            // set here before any path is built, and one instance should parse one document at a
            // time.
            if(namespaceURI != null){
                // Namespace prefix
                namespacePrefix = "vast:";
                // Set namespace in Xpath context
                Map<String,String> xmlns = new HashMap<String,String>();
                xmlns.put("vast", namespaceURI);
                xpath.setNamespaceContext(new AdsNamespaceContext(xmlns));
            }
            else {
                // Reset to empty so that a prefix left by an earlier namespaced document on this
                // instance does not break paths for a plain one.
                namespacePrefix = "";
            }
            // Get Error Url
            String path = namespacePrefix + "Error";
            String uri = evaluateText(documentElement, path);
            vast.setErrorUrl(resolver.resolveUrl(baseUrl, uri));
            // Check VAST version
            try {
                Float version = getFloatAttribute(documentElement.getAttributes(),
                        "version");
                // A missing version attribute gives null and is accepted. Any value of 4.0 or more
                // is rejected: "3.0" passes, while "4.0" and "4.2" raise VastVersionException and
                // are reported with code 102.
                if ((version != null) && (version >= 4.0)) {
                    throw new VastVersionException(
                            "Unsupported version (expected < 4.0)");
                }
                vast.setVersion(version);
            }
            catch(NumberFormatException ex) {
                // A non-numeric version, such as "x", is reported as a schema error (code 101),
                // not a version error.
                throw new VastSchemaException(ex);
            }
            /* Check Ad nodes */
            // Ad path
            path = namespacePrefix + "Ad";
            // Ad nodes collector
            NodeList adNodes = (NodeList) xpath.compile(path).
                    evaluate(documentElement, XPathConstants.NODESET);
            // Number of Ad nodes
            int nb = adNodes.getLength();
            // A VAST root with no Ad element is not an error. The document stays valid and is
            // marked empty, and no ads list is set.
            if(nb > 0) {
                // New Ad array
                List<com.cytevan.ads.vast.Ad> ads = new ArrayList<com.cytevan.ads.vast.Ad>(nb);
                // The first Ad that fails aborts the whole document, so no partial list of ads is
                // stored.
                for(int i=0;i<nb;i++) {
                    // Parse Ad nodes
                    ads.add(parseAd(adNodes.item(i)));
                }
                // Set Ads
                vast.setAds(ads);
            }
            else {
                vast.setEmpty(true);
            }
        }
        catch(XPathExpressionException ex) {
            // XPath compile or evaluation failures become XML errors (code 100).
            throw new VastXmlException(ex);
        }
    }

    /**
     * Parses Ad node.
     * @param node Ad node
     * @return Ad object
     * @throws VastSchemaException on schema violation
     * @throws XPathExpressionException on Xpath error
     */
    private com.cytevan.ads.vast.Ad parseAd(final Node node) throws VastSchemaException,
            XPathExpressionException {

        /** Ad attributes */
        NamedNodeMap adAtts = node.getAttributes();
        /** Ad element */
        com.cytevan.ads.vast.Ad ad;
        /** Ad Id */
        String id;
        /** Ad sequence */
        Integer sequence;
        // A non-numeric sequence fails the Ad as a schema error before any child element is
        // inspected.
        try {
            id = getAttribute(adAtts, "id");
            sequence = getIntegerAttribute(adAtts, "sequence");
        }
        catch(NumberFormatException ex) {
            throw new VastSchemaException(ex);
        }
        /** InLine path */
        String path = namespacePrefix + "InLine";
        /** InLine nodes collector */
        NodeList inlineNodes = (NodeList) xpath.compile(path).evaluate(node,
                XPathConstants.NODESET);
        /** Number of InLine nodes */
        int nInLines = inlineNodes.getLength();
        /** Wrapper path */
        path = namespacePrefix + "Wrapper";
        /** Wrapper nodes collector */
        NodeList wrapperNodes = (NodeList) xpath.compile(path).evaluate(node,
                XPathConstants.NODESET);
        /** Number of Wrapper nodes */
        int nWrappers = wrapperNodes.getLength();
        // An Ad must hold exactly one InLine or exactly one Wrapper. Having both is rejected here.
        // Two InLines, or two Wrappers, match neither branch below and end in the "No
        // InLine/Wrapper" error.
        if((nInLines > 0) && (nWrappers > 0)) {
            throw new VastSchemaException("Invalid InLine/Wrapper count");
        }
        else if(nInLines == 1) {
            /** InLine node */
            Node inlineNode = inlineNodes.item(0);
            /** InLine Ad */
            ad = new InLine();
            // Parse InLine elements
            ad.setAdSystem(evaluateText(inlineNode, namespacePrefix + "AdSystem"));
            ((InLine) ad).setAdTitle(evaluateText(inlineNode, namespacePrefix + "AdTitle"));
            ((InLine) ad).setSurvey(evaluateText(inlineNode, namespacePrefix + "Survey"));
            ((InLine) ad).setDescription(evaluateText(inlineNode, namespacePrefix + "Description"));
            ad.setErrorUrls(evaluateResolvedList(inlineNode, namespacePrefix + "Error", baseUrl));
            ad.setImpressionUrls(parseImpressions(inlineNode));
            // Parse Creatives
            List<Creative> creatives = parseCreatives(inlineNode, true);
            if((creatives == null) || creatives.isEmpty()) {
                throw new VastSchemaException("No Creatives");
            }
            ad.setCreatives(creatives);
        }
        else if(nWrappers == 1) {
            /** Wrapper node */
            Node wrapperNode = wrapperNodes.item(0);
            /** Create Ad */
            ad = new Wrapper();
            /** Wrapper attributes */
            NamedNodeMap wrapperAtts = wrapperNode.getAttributes();
            /** Parse Wrapper attributes */
            Boolean followAdditionalWrappers = getBooleanAttribute(wrapperAtts,
                    "followAdditionalWrappers");
            // A missing or unparsed boolean attribute leaves the Wrapper's default value
            // untouched.
            if(followAdditionalWrappers != null) {
                ((Wrapper) ad).setFollowAdditionalWrappers(
                        followAdditionalWrappers);
            }
            Boolean allowMultipleAds = getBooleanAttribute(wrapperAtts,
                    "allowMultipleAds");
            if(allowMultipleAds != null) {
                ((Wrapper) ad).setAllowMultipleAds(allowMultipleAds);
            }
            Boolean fallbackOnNoAd = getBooleanAttribute(wrapperAtts,
                    "fallbackOnNoAd");
            if(fallbackOnNoAd != null) {
                ((Wrapper) ad).setFallbackOnNoAd(fallbackOnNoAd);
            }
            // Parse Wrapper elements
            String uri = evaluateText(wrapperNode, namespacePrefix
                    + "VASTAdTagURI");
            ((Wrapper) ad).setUrl(resolver.resolveUrl(baseUrl, uri));
            ad.setAdSystem(evaluateText(wrapperNode, namespacePrefix + "AdSystem"));
            ad.setErrorUrls(evaluateResolvedList(wrapperNode, namespacePrefix + "Error", baseUrl));
            ad.setImpressionUrls(parseImpressions(wrapperNode));
            // Wrapper creatives are parsed without the strict checks, so no MediaFiles are
            // required. The list may be null when the Wrapper has no Creatives.
            ad.setCreatives(parseCreatives(wrapperNode, false));
        }
        else {
            throw new VastSchemaException("No InLine/Wrapper");
        }
        // Id and sequence were read before the body was examined. They are applied last, to
        // whichever Ad subtype was built.
        ad.setId(id);
        ad.setSequence(sequence);
        return ad;
    }
}
