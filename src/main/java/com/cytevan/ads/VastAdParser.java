/*
 * Turns a parsed VAST document tree into a flat list of playable Ad objects, following Wrapper ads
 * recursively and folding each wrapper's error, impression, tracking and click URLs into the
 * InLine ads they lead to. parse starts buildAds at depth zero with an empty parent tuple. For
 * each chosen ad descriptor, buildAds fills an Ad from one linear creative and one media file. It
 * then either appends that Ad (InLine) or pushes it onto the tuple and recurses into the wrapper's
 * nested Vast. Failures go through reportErrors, which dispatches an event and pings the error
 * URLs of the failing document, of every wrapper in the tuple and, for VMAP containers, of the
 * VMAP. The setters must run before parse, because buildAds and reportErrors read those fields on
 * every call.
 */
package com.cytevan.ads;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.model.IAd;
import com.cytevan.ads.vast.Creative;
import com.cytevan.ads.vast.InLine;
import com.cytevan.ads.vast.Linear;
import com.cytevan.ads.vast.MediaFile;
import com.cytevan.ads.vast.TrackingEvent;
import com.cytevan.ads.vast.TrackingUrl;
import com.cytevan.ads.vast.Vast;
import com.cytevan.ads.vast.VideoClicks;
import com.cytevan.ads.vast.Wrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

final class VastAdParser {
	private AdsController controller;
    private AdsValueParser durationParser;
    
    /**
     * buildAds rejects a document whose depth exceeds this value. The root is depth 0, so with the
     * default of 0 a root document parses, but any document reached through a wrapper (depth 1) is
     * reported as VAST_ERROR_302.
     */
    private int maxWrapperDepth;
    private Ad.ContainerType containerType;
    private String containerId;
    /**
     * Handed to every built Ad, and pinged by reportErrors only when containerType is VMAP.
     */
    private List<String> vmapErrorUrls;
    /**
     * Only lets an empty root document return null without reporting. An empty document reached
     * through a wrapper is reported as 303 whatever this flag says.
     */
    private boolean allowEmptyAds = true;
    
    /**
     * When set, the callback alone chooses the linear and the media file, and the built-in
     * mime-type preference is skipped. The fallback to the first media file still applies when it
     * returns null.
     */
    private VastCallback callback;

    public VastAdParser(AdsController controller, AdsValueParser durationParser) {
    	this.controller = controller;
        this.durationParser = durationParser;
    }
    
    /**
     * Compares two Ads by sequence
     */
    private class AdsComparator implements Comparator<com.cytevan.ads.vast.Ad> {
        @Override
        public int compare(com.cytevan.ads.vast.Ad ad1, com.cytevan.ads.vast.Ad ad2) {
            // A null sequence sorts before any number. buildAds only sorts ads that have a
            // sequence, so there the integer order decides: sequences 3, 1, 2 become 1, 2, 3.
            Integer sequence1 = ad1.getSequence(); 
            Integer sequence2 = ad2.getSequence();
            
            if (sequence1 == null) {
                if (sequence2 == null) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            else if (sequence2 == null) {
                return 1;
            }
            else {
                return sequence1.compareTo(sequence2);
            }
        }
    }
    
    /**
     * Compares two tracking URLs by id
     */
    private class TrackingUrlComparator implements Comparator<TrackingUrl> {
        @Override
        public int compare(TrackingUrl trackingUrl1, TrackingUrl trackingUrl2) {
            // Null ids sort before any non-null id. Non-null ids sort by plain
            // case-sensitive string order.
            String id1 = trackingUrl1.getId(); 
            String id2 = trackingUrl2.getId();
            
            if (id1 == null) {
                if (id2 == null) {
                    return 0;
                }
                else {
                    return -1;
                }
            }
            else if (id2 == null) {
                return 1;
            }
            else {
                return id1.compareTo(id2);
            }
        }
    }

    /**
     * parentTuple holds the Ads built for the enclosing wrappers, outermost first, and must not be
     * null since it is read and copied below. inSequence is true at the root and comes from the
     * wrapper's allowMultipleAds for nested documents. Every rejection returns null rather than an
     * empty list, and the caller simply adds nothing.
     */
    private List<Ad> buildAds(Vast vast, List<Ad> parentTuple, boolean inSequence, int depth) {
    	// The depth limit is checked before the null check, so an over-deep null document is still
    	// reported, with its domain taken from the innermost wrapper in the tuple.
    	if (depth > maxWrapperDepth) {
    		reportErrors(vast, parentTuple, new AdsError(EventType.VAST_ERROR, EventCode.VAST_ERROR_302), true);
    		return null;
    	}
    	
        // Check VAST object 
    	if (vast == null) {
            return null;
        }
        
        // Check VAST error code
        if (!vast.isFinished()) {
        	// reportErrors does nothing when the document carries no error object, so an
        	// unfinished document without one is dropped silently.
        	reportErrors(vast, parentTuple, vast.getError(), true);
            return null;
        }
        
        // Check VAST ad array
        if (vast.isEmpty()) {
        	// An empty root document is accepted quietly when allowEmptyAds is set. An empty
        	// document under a wrapper, or at the root when the flag is off, falls through and is
        	// reported as 303.
        	if (parentTuple.isEmpty() && allowEmptyAds) {
        	}
        	else {
        		reportErrors(vast, parentTuple, new AdsError(EventType.VAST_ERROR, EventCode.VAST_ERROR_303), true);
        	}
            return null;
        }
        
        List<com.cytevan.ads.vast.Ad> adsDesc = vast.getAds();        
        // Check inside ads array
        if (adsDesc == null) {
            return null;
        }
        else {
            // Sort by sequence and extract one without
            List<com.cytevan.ads.vast.Ad> filteredAdsDesc = null;
            List<com.cytevan.ads.vast.Ad> adSequence = new ArrayList<com.cytevan.ads.vast.Ad>();
            List<com.cytevan.ads.vast.Ad> adWithoutSequence = new ArrayList<com.cytevan.ads.vast.Ad>();
            Integer sequence;
            for (com.cytevan.ads.vast.Ad ad : adsDesc) {
                sequence = ad.getSequence();
                if (sequence == null) {
                    adWithoutSequence.add(ad);
                }
                else {
                    adSequence.add(ad);
                }
            }
            
            // Check inSequence or extract only the first one
            if (inSequence) {
                if (adSequence.isEmpty()) {
                    // No sequence ads
                    filteredAdsDesc = adWithoutSequence;
                }
                else {
                    // Add sequences
                    Collections.sort(adSequence, new AdsComparator());
                    filteredAdsDesc = adSequence;
                }
            }
            else {
                // Extract only one without sequence
                if (!adWithoutSequence.isEmpty()) {
                    // Only the first unsequenced ad is used when multiple ads are not allowed. If
                    // every ad has a sequence, filteredAdsDesc stays null and the document yields
                    // null.
                    filteredAdsDesc = adWithoutSequence.subList(0, 1);
                }
            }
            
            if (filteredAdsDesc == null) {
                return null;
            }
            else {
            	// One Ad is built per chosen descriptor. Wrapper descriptors are not appended
            	// themselves and only contribute through the tuple.
            	List<Ad> ads = new ArrayList<Ad>();
            	for (com.cytevan.ads.vast.Ad adDesc : filteredAdsDesc) {
                    
            		// Create Ad entry & fill common parts
                    Ad ad = new Ad();
                    ad.setAdId(adDesc.getId());
                    ad.setVastUrl(vast.getUrl());
                    ad.setVastErrorUrl(vast.getErrorUrl());
                    
                    ad.setContainerType(containerType);
                    ad.setContainerId(containerId);
                    ad.setVmapErrorUrls(vmapErrorUrls);
                    
                    // Common Ad error
                    ad.setErrorUrls(adDesc.getErrorUrls());
                    
                    // Common tracking URLs
                    ad.setImpressions(extractUrls(adDesc.getImpressionUrls()));
            		
                	// Creative ...
                	List<Creative> creativesDesc = adDesc.getCreatives();
                	if (creativesDesc != null) {                	
	                	// Extract all linears
	        			MediaFile mediaFile;
	        			// Only Linear creatives are candidates, and other creative kinds are
	        			// ignored.
	        			List<Linear> linearsDesc = new ArrayList<Linear>();
	        			for (Creative creativeDesc : creativesDesc) {
	        				if (creativeDesc instanceof Linear) {
	        					linearsDesc.add((Linear)creativeDesc);
	        				}
	        			}
	        			
	        			// Get selected linear
	        			Linear linearDesc = null;
	        			// If the callback returns null, or no linear exists, the Ad keeps no
	        			// duration, tracking events, click URLs or media file.
	        			if (callback != null) {
	        				linearDesc = callback.selectLinear(linearsDesc);
	        			}
	        			else if (!linearsDesc.isEmpty()) {
	        				linearDesc = linearsDesc.get(0);
	        			}
	        			if (linearDesc != null) {
	            			
	                		// Linear duration
	        				Long duration = 0L;
	        	            try {
	        	                String data = linearDesc.getDuration();
	        	                duration = durationParser.parseDuration(data);
	        	            }
	        	            catch (NumberFormatException e) {
	        	            }
	        	            // The duration stays 0 when parseDuration throws
	        	            // NumberFormatException. Other exceptions are not caught here.
	        	            ad.setDuration(duration);
	        	            
	        				// Tracking events
	        				List<TrackingEvent> trackingEventsDesc = linearDesc.getTrackingEvents();
	                        // Stays null when the linear has no tracking list. Otherwise the map
	                        // may still end up empty once every event has been skipped.
	                        Map<AdTrackingEventType, List<String>> trackingEvents = null;
	                        if (trackingEventsDesc != null) {
	                            trackingEvents = new HashMap<AdTrackingEventType, List<String>>();
	                            
	                            List<String> trackingUrls;
	                            AdTrackingEventType trackingEventType;                            
	                            for (TrackingEvent trackingEventDesc : trackingEventsDesc) {
	                            	// Check tracking event type
	                				try {
	                					// A null or unknown event name throws
	                					// IllegalArgumentException and the event is skipped.
	                					trackingEventType = toTrackingEventType(trackingEventDesc.getEvent());
	                				}
	                				catch (IllegalArgumentException e) {
	                					continue;
	                				}
	                				
	                				// Check tracking URL
	                				String trackingUrl = trackingEventDesc.getUrl(); 
	                				if (trackingUrl == null) {
	                					continue;
	                				}
	                                
	                                // Map key
	                                if (trackingEvents.containsKey(trackingEventType)) {
	                                	trackingUrls = trackingEvents.get(trackingEventType);
	                                }
	                                else {
	                                	trackingUrls = new ArrayList<String>();
	                                	trackingEvents.put(trackingEventType, trackingUrls);
	                                }
	                                
	                                // Repeated URLs for one type are dropped within this level.
	                                // Because expand maps to Fullscreen and collapse to
	                                // ExitFullscreen, their URLs share a list with fullscreen and
	                                // exitFullscreen.
	                                if (!trackingUrls.contains(trackingUrl)) {
	                                	trackingUrls.add(trackingUrl);
	                                }
	                            }
	                        }
	        				ad.setTrackingEvents(trackingEvents);
	        				
	        				// ClickThrough, ClickTracking & CustomClick URLs
	        				VideoClicks videoClicksDesc = linearDesc.getVideoClicks();
	        				if (videoClicksDesc != null) {
	        					// VideoClicks without a ClickThrough leave the Ad's click-through URL
	        					// unset.
	        					TrackingUrl clickThrough = videoClicksDesc.getClickThrough();
	        					if (clickThrough != null) {
	        					       ad.setClickThroughUrl(clickThrough.getUrl());
	        					}
	                            ad.setClickTrackingUrls(extractUrls(videoClicksDesc.getClickTracking()));
	                            ad.setCustomClickUrls(extractUrls(videoClicksDesc.getCustomClicks()));
	        				}
	        				
	        				// Get media files
	        				List<MediaFile> mediaFilesDesc = linearDesc.getMediaFiles();
	        				if (callback != null) {
	        					// The callback's choice is used as returned, and a null result
	        					// falls through to the first-file fallback below.
	        					mediaFile = callback.selectMediaFile(mediaFilesDesc);
	        				}
	        				else {
	                			mediaFile = null;
	                			if (mediaFilesDesc != null && !mediaFilesDesc.isEmpty()) {
	                                for (MediaFile mediaFileDesc : mediaFilesDesc) {
	                                	String type = mediaFileDesc.getMimeType();
	                                	if (type != null) {
		        		            		// The first file in list order whose mime type matches
		        		            		// one of these, compared case-insensitively, wins.
		        		            		if (
		        		            			type.equalsIgnoreCase("video/mp4") ||
		        		            			type.equalsIgnoreCase("video/x-flv") ||
		        		            			type.equalsIgnoreCase("image/jpeg") ||
		        		            			type.equalsIgnoreCase("image/jpg") ||
		        		            			type.equalsIgnoreCase("image/png")
		        		            			) {
		        		            			// Supported media selected
		        		            			mediaFile = mediaFileDesc;
		        		            			break;
		        		            		}
	                                	}
	        		            	}
	                			}
	        				}
	        				// Fall back to the first media file, not marked as selected
	        				boolean selected = true;
	        				// Example: files typed video/webm and application/x-mpegURL match
	        				// nothing, so the first one is attached but disabled.
	        				if (mediaFile == null && mediaFilesDesc != null && !mediaFilesDesc.isEmpty()) {
	        					mediaFile = mediaFilesDesc.get(0);
	        					selected = false;
	        				}
	        				if (mediaFile != null) {
	        					AdMediaFile adMediaFile = new AdMediaFile(mediaFile);
	        					adMediaFile.setEnabled(selected);
	                        	ad.setMediaFile(adMediaFile);
	                        	String type = mediaFile.getMimeType();
	        	            	// The prefix test is case-sensitive, and a null or non-image type
	        	            	// makes the Ad a VIDEO.
	        	            	if (type != null && type.startsWith("image/")) {
	        	        		    ad.setAdType(IAd.AdType.IMAGE);
	        	            	}
	        	            	else {
	        	            		ad.setAdType(IAd.AdType.VIDEO);
	        	            	}
	        				}
	        			}
                	}
                    
                    // Check inLine & check wrapper
                    if (adDesc instanceof InLine) {                        
                        // Handle InLine Ads
                        if (parentTuple != null && !parentTuple.isEmpty()) {
                            // Merge parent elements
                            // Merge lists
                            List<Ad> ancestorAds = new ArrayList<Ad>(parentTuple);
                            ancestorAds.add(ad);
                            
                            // Merged elements
                            List<String> errorUrls = new ArrayList<String>();
                            List<String> impressionUrls = new ArrayList<String>();
                            Map<AdTrackingEventType, List<String>> trackingEvents = new HashMap<AdTrackingEventType, List<String>>();
                            String clickThroughUrl = null;
                            List<String> clickTrackingUrls = new ArrayList<String>();
                            List<String> customClickUrls = new ArrayList<String>();
                            
                            // Parse all parent
                            List<String> ancestorUrls;
                            Map<AdTrackingEventType, List<String>> ancestorTrackingEvents;
                            Collection<String> ancestorEventUrls;
                            List<String> mergedEventUrls;
                            String ancestorClickThroughUrl;
                            List<String> ancestorClickTrackingUrls;
                            List<String> ancestorCustomClickUrls;
                            // Lists are concatenated without removing duplicates. Example: wrapper
                            // impressions [w1] and inline impressions [i1] merge to [w1, i1].
                            for (Ad ancestor : ancestorAds) {
                            	ancestorUrls = ancestor.getErrorUrls();
                            	if (ancestorUrls != null) {
                            		errorUrls.addAll(ancestorUrls);
                            	}
                            	ancestorUrls = ancestor.getImpressions();
                            	if (ancestorUrls != null) {
                            		impressionUrls.addAll(ancestorUrls);
                            	}
                            	ancestorTrackingEvents = ancestor.getTrackingEvents();
                            	if (ancestorTrackingEvents != null) {
                            		for (Entry<AdTrackingEventType, List<String>> entry : ancestorTrackingEvents.entrySet()) {
                            			AdTrackingEventType key = entry.getKey();
                            			ancestorEventUrls = entry.getValue();
                            			if (trackingEvents.containsKey(key)) {
                            				mergedEventUrls = trackingEvents.get(key);
                            				// mergedEventUrls is always a list owned by the merged
                            				// map, because the first occurrence of a key is
                            				// copied. addAll therefore never alters an ancestor's
                            				// lists.
                            				mergedEventUrls.addAll(ancestorEventUrls);
                            			}
                            			else {
                            				mergedEventUrls = new ArrayList<String>(ancestorEventUrls);
                            				trackingEvents.put(key, mergedEventUrls);
                            			}
                            		}
                            	}
                            	ancestorClickThroughUrl = ancestor.getClickThroughUrl();
                            	if (ancestorClickThroughUrl != null) {
                            		// The last non-null value wins, so the deepest level's
                            		// click-through URL overrides its wrappers.
                            		clickThroughUrl = ancestorClickThroughUrl;
                            	}
                            	ancestorClickTrackingUrls = ancestor.getClickTrackingUrls();
                            	if (ancestorClickTrackingUrls != null) {
                            		clickTrackingUrls.addAll(ancestorClickTrackingUrls);
                            	}
                            	ancestorCustomClickUrls = ancestor.getCustomClickUrls();
                            	if (ancestorCustomClickUrls != null) {
                            		customClickUrls.addAll(ancestorCustomClickUrls);
                            	}
                            }
                            
                            // Update Ad with all parents elements
                            if (!errorUrls.isEmpty()) {
                                ad.setErrorUrls(errorUrls);
                            }
                            if (!impressionUrls.isEmpty()) {
                                ad.setImpressions(impressionUrls);
                            }
                            if (!trackingEvents.isEmpty()) {
                                ad.setTrackingEvents(trackingEvents);
                            }
                            if (clickThroughUrl != null) {
                                ad.setClickThroughUrl(clickThroughUrl);
                            }
                            if (!clickTrackingUrls.isEmpty()) {
                                ad.setClickTrackingUrls(clickTrackingUrls);
                            }
                            if (!customClickUrls.isEmpty()) {
                            	ad.setCustomClickUrls(customClickUrls);
                            }
                        }
                    
                        // Append current Ad
                        ads.add(ad);
                    }
                    else if (adDesc instanceof Wrapper) {
                    	Wrapper wrapperDes = (Wrapper) adDesc;
                    	List<Ad> retrievedAds = null;
                    	
                        // Handle Wrapper Ads
                        List<Ad> wrapperAdTuple = new ArrayList<Ad>(parentTuple);
                        wrapperAdTuple.add(ad);
                        // The wrapper's nested document is parsed one level deeper. A null nested
                        // document returns null and adds nothing, without any report.
                        retrievedAds = buildAds(wrapperDes.getVast(), wrapperAdTuple, wrapperDes.isAllowMultipleAds(), depth + 1);

                        // Append ads
                        if (retrievedAds != null) {
                        	ads.addAll(retrievedAds);
                        }
                    }
                }
                
                // The list may be empty, for example when every chosen descriptor was a wrapper
                // that yielded no ads.
                return ads;
            }
        }
    }
    
	/**
	 * The error object passed in gets its domain set before it is dispatched. sendVastError
	 * controls the extra ping to the failing document's own error URL, which is separate from the
	 * per-wrapper pings.
	 */
	private void reportErrors(Vast vast, List<Ad> adTuple, AdsError error, boolean sendVastError) {
        if (error == null) {
            return;
        }
        
        // Last ad 
    	Ad ad = null;
    	if (adTuple.size() > 0) {
        	// The last tuple entry is the innermost wrapper. It supplies the domain and error URL
        	// when no document is available.
        	ad = adTuple.get(adTuple.size() - 1);
        }
    	
    	// Get domain & used URL information
    	String domain = null, url = null;
        if (vast != null) {
        	domain = vast.getUrl();
        	url = vast.getErrorUrl();
        }
        else if (ad != null) {
        	domain = ad.getVastUrl();
        	url = ad.getVastErrorUrl();
        }
        error.setDomain(domain);
        
        // Send error event
        controller.dispatchEvent(error);
        
        // Send VAST error
        EventCode eventCode = error.getCode(); 
        // This ping targets the failing document's root <Error> URL.
        if (sendVastError) {
        	AdsError vastError;
        	vastError = new AdsError(EventType.TRACKING_VAST_ERROR, eventCode);
        	vastError.setDomain(domain);
        	vastError.setUrl(url);
        	// Send tracking error
        	controller.reportError(vastError);
	    }
        
        // No parent error tuples
        if (eventCode == EventCode.VAST_ERROR_303) {
        	return;
        }
        
        // Tuple errors
        List<String> errorUrls;
        // Each wrapper error URL gets its own tracking error, with that wrapper's VAST URL as its
        // domain.
        for (Ad tupleAd : adTuple) {
    		errorUrls = tupleAd.getErrorUrls();
    		if (errorUrls != null && !errorUrls.isEmpty()) {
    			domain = tupleAd.getVastUrl();
    			for (String errorUrl : errorUrls) {
    				// Create tracking error
    	        	AdsError trackingError = new AdsError(EventType.TRACKING_VAST_ERROR, eventCode);
    	        	trackingError.setDomain(domain);
    	        	trackingError.setUrl(errorUrl);
    	        	// Send tracking error
    	        	controller.reportError(trackingError);
    			}
    		}
        }
    	
        // VMap error
        if (containerType != null && containerType == Ad.ContainerType.VMAP) {
        	// VMAP error pings use the container id as their domain instead of a VAST URL.
        	if (vmapErrorUrls != null) {
	        	for (String vmapErrorUrl : vmapErrorUrls) {
	        		// Create tracking error
					AdsError trackingError = new AdsError(EventType.TRACKING_VMAP_ERROR, eventCode);
					// Set VMAP id as domain
					trackingError.setDomain(containerId);
					trackingError.setUrl(vmapErrorUrl);
					// Send tracking error
					controller.reportError(trackingError);
	        	}
        	}
        }
    }
    
    /**
     * Matching ignores case. expand and collapse are folded into Fullscreen and ExitFullscreen. A
     * null or unsupported name throws IllegalArgumentException, which buildAds catches to skip
     * that tracking event.
     */
    private AdTrackingEventType toTrackingEventType(String trackingEvent) {
            
        if (trackingEvent == null) {
            throw new IllegalArgumentException("Null tracking event");
        }
        if (trackingEvent.equalsIgnoreCase("creativeView")) {
            return AdTrackingEventType.CreativeView;   
        }
        else if (trackingEvent.equalsIgnoreCase("start")) {
            return AdTrackingEventType.Start;   
        }
        else if (trackingEvent.equalsIgnoreCase("firstQuartile")) {
            return AdTrackingEventType.FirstQuartile;   
        }
        else if (trackingEvent.equalsIgnoreCase("midpoint")) {
            return AdTrackingEventType.Midpoint;    
        }
        else if (trackingEvent.equalsIgnoreCase("thirdQuartile")) {
            return AdTrackingEventType.ThirdQuartile;
        }
        else if (trackingEvent.equalsIgnoreCase("complete")) {
            return AdTrackingEventType.Complete;    
        }
        else if (trackingEvent.equalsIgnoreCase("mute")) {
            return AdTrackingEventType.Mute;    
        }
        else if (trackingEvent.equalsIgnoreCase("unmute")) {
            return AdTrackingEventType.Unmute;    
        }
        else if (trackingEvent.equalsIgnoreCase("pause")) {
            return AdTrackingEventType.Pause;    
        }
        else if (trackingEvent.equalsIgnoreCase("rewind")) {
            return AdTrackingEventType.Rewind;    
        }
        else if (trackingEvent.equalsIgnoreCase("resume")) {
            return AdTrackingEventType.Resume;    
        }
        else if (trackingEvent.equalsIgnoreCase("fullscreen")) {
            return AdTrackingEventType.Fullscreen;    
        }
        else if (trackingEvent.equalsIgnoreCase("exitFullscreen")) {
            return AdTrackingEventType.ExitFullscreen;    
        }
        else if (trackingEvent.equalsIgnoreCase("expand")) {
            return AdTrackingEventType.Fullscreen;    
        }
        else if (trackingEvent.equalsIgnoreCase("collapse")) {
            return AdTrackingEventType.ExitFullscreen;    
        }
        else if (trackingEvent.equalsIgnoreCase("skip")) {
            return AdTrackingEventType.Skip;    
        }
        else if (trackingEvent.equalsIgnoreCase("progress")) {
            return AdTrackingEventType.Progress;    
        }
        else {
            throw new IllegalArgumentException("Unsupported tracking event '" + trackingEvent + "'");
        }

    }
    
    /**
     * The caller's list is reordered in place by id, with null ids first, before the URLs are read
     * out. Null or empty input returns null, so setters receive null rather than an empty list.
     */
    private List<String> extractUrls(List<TrackingUrl> trackingUrls) {
        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            Collections.sort(trackingUrls, new TrackingUrlComparator());
            List<String> urls = new ArrayList<String>();
            for (TrackingUrl trackingUrl : trackingUrls) {
                urls.add(trackingUrl.getUrl());
            }
            return urls;
        }
        
        return null;
    }
    
    public List<Ad> parse(Vast vast) {
        // The root starts at depth 0 with an empty tuple and inSequence set to true, so all
        // sequenced root ads are returned in order. The result is null on failure or when no ad
        // qualifies.
        return buildAds(vast, new ArrayList<Ad>(), true, 0);
    }
    
    void setMaxWrapperDepth(int maxWrapperDepth) {
		this.maxWrapperDepth = maxWrapperDepth;
	}

	void setContainerType(Ad.ContainerType containerType) {
		this.containerType = containerType;
	}
	
	void setCallback(VastCallback callback) {
		this.callback = callback;
	}

	void setContainerId(String containerId) {
		this.containerId = containerId;
	}
	
	public void setVmapErrorUrls(List<String> vmapErrorUrls) {
		this.vmapErrorUrls = vmapErrorUrls;
	}
	
	public void setAllowEmptyAds(boolean allowEmptyAds) {
		this.allowEmptyAds = allowEmptyAds;
	}
}
