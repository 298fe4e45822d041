/*
 * Loads ad description documents and turns them into ad tunnels keyed by playback position.
 * openRequest sends a top-level request; each reply or failure comes back through onResponse or
 * onRequestError, is matched by id against pendingRequests under the lock, and becomes a parsed or
 * empty document. Finished VAST, MAST and VMAP documents spawn child requests for wrappers,
 * trigger sources and ad break sources, up to maxDepth, with each child linked to its parent
 * document. Documents report upward through notifyParent, and a top-level document, whose parent
 * is this manager, ends in onDocumentLoaded, which builds the tunnels and passes them, or an
 * error, to every listener.
 */
package com.cytevan.ads;

import android.content.Context;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.AdsEvent;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.mast.Mast;
import com.cytevan.ads.mast.Source;
import com.cytevan.ads.mast.Trigger;
import com.cytevan.ads.model.IAdTunnel;
import com.cytevan.ads.vast.Vast;
import com.cytevan.ads.vast.Wrapper;
import com.cytevan.ads.vmap.AdBreak;
import com.cytevan.ads.vmap.AdSource;
import com.cytevan.ads.vmap.TrackingEvent;
import com.cytevan.ads.vmap.Vmap;
import com.cytavex.hss.HSSLog;
import com.cytavex.tools.requests.handlers.RequestErrors;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.w3c.dom.Document;

public final class AdsManager implements RequestListener, DocumentCallback
{
  private VastCallback vastCallback;
  
  /**
   * Limits how deep child requests may nest, and is also handed to each ad parser as its maximum
   * wrapper depth.
   */
  private int maxDepth;
  
  /**
   * Passed to each loader or builder through setEnabled; with the VMAP builder it also decides
   * whether an empty ad list blocks its position.
   */
  private boolean followWrappers;
  
  /**
   * Used as the end position by every tunnel builder, so "end" breaks and percentages are measured
   * against it.
   */
  private long duration;
  
  private RequestManager requestManager;
  
  private AdsController adsController;
  
  private AdsValueParser adsParser;
  
  private HashMap<String, String> headers;
  
  /**
   * Null until setCookies is called, and passed to every request exactly as set.
   */
  private ArrayList<String> cookies;
  
  /**
   * Requests that are sent but not yet answered, keyed by request id; every access holds the lock,
   * because replies and sends may happen on different threads.
   */
  private Map<Integer, AdsResponse> pendingRequests;
  
  /**
   * A copy-on-write set, so notifying listeners iterates a snapshot and a listener added during
   * notification does not disturb the loop.
   */
  private CopyOnWriteArraySet<AdsManagerListener> listeners;
  
  private final Object lock;
  
  public AdsManager(Context context, RequestManager requestManager, AdsController controller)
  {
    this.maxDepth = 5;
    this.followWrappers = true;
    this.lock = new Object();
    this.requestManager = requestManager;
    this.adsController = controller;
    this.adsParser = new AdsValueParser();
    this.headers = new HashMap();
    this.pendingRequests = new HashMap();
    this.listeners = new CopyOnWriteArraySet();
    // Registering here routes every reply of the request manager to this object; ids not found in
    // pendingRequests are ignored.
    this.requestManager.addListener(this);
  }
  
  public void addListener(AdsManagerListener listener)
  {
    Objects.requireNonNull(listener);
    this.listeners.add(listener);
  }
  
  /**
   * Returns the request id that listeners later receive, or -1 if the request was refused.
   */
  public int openRequest(String url)
  {
    HSSLog.info("AdsManager", "open " + url);
    AdsResponse response = new AdsResponse(url);
    return submitRequest(response);
  }
  
  public void setCookies(ArrayList<String> cookies)
  {
    this.cookies = cookies;
  }
  
  public void setDuration(long duration)
  {
    this.duration = duration;
  }
  
  /**
   * A failed request is handled like a reply that could not be parsed: the error is dispatched,
   * then an empty document stands in, so the parent's chain of pending children still completes.
   */
  @Override
  public void onRequestError(int requestId, RequestErrors error, String errorMessage)
  {
    AdsResponse response;
    synchronized (this.lock)
    {
      // Removing the entry under the lock means each id is handled once, and a late or unknown id
      // is dropped.
      response = this.pendingRequests.remove(Integer.valueOf(requestId));
    }
    if (response == null) {
      return;
    }
    String url = response.getUrl();
    HSSLog.info("AdsManager", "request error " + url);
    AdsError adsError = new AdsError(EventType.COULD_NOT_LOAD_FILE_ERROR, EventCode.COULD_NOT_LOAD_FILE_ERROR);
    
    AdsDocument parentDocument = response.getParsedDocument();
    // The domain is the URL of the document that led to this request; a top-level request has
    // none.
    if (parentDocument != null) {
      adsError.setDomain(parentDocument.getUrl());
    }
    adsError.setUrl(url);
    this.adsController.dispatchEvent(adsError);
    

    AdsDocument document = null;
    // A child request has a container waiting for its VAST, so it receives an empty one instead of
    // nothing; a top-level request gets a generic empty document.
    VastContainer container = response.getContainer();
    if (container == null)
    {
      document = new EmptyAdsDocument();
    }
    else
    {
      EmptyVast emptyVast = new EmptyVast();
      container.handleVast(emptyVast);
      document = emptyVast;
    }
    document.setRequestId(response.getRequestId());
    document.setUrl(response.getUrl());
    AdsDocument parent = response.getDocument();
    // No parent means a top-level request, so completion is reported straight to this manager.
    if (parent == null) {
      document.setParent(this);
    } else {
      document.setParent(parent);
    }
    document.notifyParent();
  }
  
  public void setUserAgent(String userAgent)
  {
    this.headers.put("User-Agent", userAgent);
  }
  
  /**
   * Removing the entry under the lock means each request id is handled once; an unknown or
   * already handled id is ignored.
   */
  @Override
  public void onResponse(int requestId, byte[] data)
  {
    AdsResponse response;
    synchronized (this.lock)
    {
      response = this.pendingRequests.remove(Integer.valueOf(requestId));
    }
    if (response == null) {
      return;
    }
    response.setBody(data);
    
    String url = response.getUrl();
    // The body is read back from the response after setBody, so parsing uses whatever the response
    // holds.
    data = response.getBody();
    HSSLog.info("AdsManager", "request complete " + url);
    
    AdsDocument document = null;
    try
    {
      // A missing body is treated as a parse failure, so it reaches the same FILE_ERROR path.
      if (data == null) {
        throw new AdsParseException();
      }
      ByteArrayInputStream is = new ByteArrayInputStream(data);
      Document doc = this.adsParser.parseXml(is);
      

      AdsBuilderFactory builderFactory = new AdsBuilderFactory(this.adsParser);
      // The builder is chosen from the parsed document itself, and the request URL becomes its
      // base URL.
      AdsDocumentBuilder builder = builderFactory.createBuilder(doc);
      builder.baseUrl = url;
      document = builder.parseDocument(doc);
    }
    catch (AdsParseException e)
    {
      AdsError adsError = new AdsError(EventType.FILE_ERROR, EventCode.FILE_ERROR);
      
      AdsDocument parentDocument = response.getParsedDocument();
      if (parentDocument != null) {
        adsError.setDomain(parentDocument.getUrl());
      }
      adsError.setUrl(url);
      this.adsController.dispatchEvent(adsError);
    }
    VastContainer container = response.getContainer();
    // After a parse failure, a child gets an EmptyVast, which is a Vast, so the container check
    // below still hands it something.
    if (document == null) {
      if (container == null) {
        document = new EmptyAdsDocument();
      } else {
        document = new EmptyVast();
      }
    }
    document.setRequestId(response.getRequestId());
    document.setUrl(url);
    

    AdsDocument parent = response.getDocument();
    if (parent == null) {
      document.setParent(this);
    } else {
      document.setParent(parent);
    }
    // Only VAST results go to the container: the wrapper, MAST source or VMAP ad source that asked
    // for this request.
    if ((container != null) && ((document instanceof Vast)))
    {
      Vast vast = (Vast)document;
      container.handleVast(vast);
    }
    // Children sit one level deeper than this reply; with maxDepth 5, a reply at depth 4 may send
    // children at depth 5, but one at depth 5 would need depth 6 and sends none.
    int depth = response.getDepth() + 1;
    
    List<AdsResponse> childResponses = null;
    
    // Children are built only for a finished document, from a request marked active, within the
    // depth limit.
    if ((document.isFinished()) && (response.isActive()) && (depth <= this.maxDepth))
    {
      if ((document instanceof Vast))
      {
        Vast vast = (Vast)document;
        // Wrapper children of a fetched VAST hang off that VAST itself.
        childResponses = buildChildRequests(vast, null, depth, false);
      }
      else if ((document instanceof Mast))
      {
        Mast mast = (Mast)document;
        List<Trigger> triggers = mast.getTriggers();
        if (triggers != null)
        {
          childResponses = new ArrayList();
          // Every source of every trigger gets its own request, all active, so MAST sources may
          // lead to further wrappers.
          for (Trigger trigger : triggers)
          {
            List<Source> sources = trigger.getSources();
            if (sources != null) {
              for (Source source : sources)
              {
                AdsResponse newResponse = new AdsResponse(source.getUri());
                newResponse.setDocument(mast);
                newResponse.setParsedDocument(mast);
                newResponse.setContainer(source);
                newResponse.setActive(true);
                newResponse.setDepth(depth);
                childResponses.add(newResponse);
              }
            }
          }
        }
      }
      else if ((document instanceof Vmap))
      {
        Vmap vmap = (Vmap)document;
        List<AdBreak> adBreaks = vmap.getAdBreaks();
        if (adBreaks != null)
        {
          String baseUrl = vmap.getUrl();
          childResponses = new ArrayList();
          for (AdBreak adBreak : adBreaks)
          {
            AdSource adSource = adBreak.getAdSource();
            if (adSource != null)
            {
              // Inline VAST data takes precedence over a source URL and is parsed here without a
              // request.
              String vastAdData = adSource.getVastAdData();
              String sourceUrl = adSource.getSourceUrl();
              if (vastAdData != null)
              {
                Vast vast;
                try
                {
                  ByteArrayInputStream is = new ByteArrayInputStream(vastAdData.getBytes());
                  Document doc = this.adsParser.parseXml(is);
                  
                  VastParser parser = new VastParser(this.adsParser);
                  parser.baseUrl = baseUrl;
                  vast = parser.parseDocument(doc);
                }
                catch (AdsParseException e)
                {
                  // Inline data that cannot be parsed becomes an EmptyVast carrying a
                  // VAST_ERROR_100 error, so the ad source still receives a result.
                  vast = new EmptyVast();
                  AdsError adsError = new AdsError(EventType.VAST_ERROR, EventCode.VAST_ERROR_100);
                  
                  adsError.setDomain(baseUrl);
                  vast.setError(adsError);
                }
                adSource.handleVast(vast);
                if (vast.isFinished())
                {
                  // The inline VAST has no request of its own, so its wrapper children are linked
                  // directly to the VMAP.
                  List<AdsResponse> vastResponses = buildChildRequests(vast, vmap, depth, true);
                  if (vastResponses != null) {
                    childResponses.addAll(vastResponses);
                  }
                }
              }
              else if (sourceUrl != null)
              {
                AdsResponse newResponse = new AdsResponse(sourceUrl);
                newResponse.setDocument(vmap);
                newResponse.setParsedDocument(vmap);
                newResponse.setContainer(adSource);
                // An ad source that does not follow redirects still gets a request, marked
                // inactive so its reply spawns no further children.
                newResponse.setActive(adSource.isFollowRedirects());
                newResponse.setDepth(depth);
                childResponses.add(newResponse);
              }
            }
          }
        }
      }
      // No children to wait for means the document can report upward at once.
      int count = childResponses == null ? 0 : childResponses.size();
      if (count == 0)
      {
        document.notifyParent();
      }
      else
      {
        // The count is set before any request goes out, so completions reported during the loop,
        // such as those for refused requests, are matched against it.
        document.setPendingCount(count);
        for (AdsResponse newResponse : childResponses) {
          // A refused request is never answered, so it counts as loaded at once.
          if (submitRequest(newResponse) < 0) {
            document.onDocumentLoaded(null);
          }
        }
      }
    }
    else
    {
      // Inactive, unfinished or too deep documents report upward without fetching anything.
      document.notifyParent();
    }
  }
  

  /**
   * Turns each Wrapper ad of a VAST into a child request and skips inline ads; returns null when
   * the VAST has no ads and an empty list when it has no wrappers. With link set, the children are
   * attached to parent instead of to the VAST, and each child stays active only if its wrapper
   * allows further wrappers.
   */
  private List<AdsResponse> buildChildRequests(Vast vast, AdsDocument parent, int depth, boolean link)
  {
    List<com.cytevan.ads.vast.Ad> ads = vast.getAds();
    if (ads == null) {
      return null;
    }
    List<AdsResponse> childResponses = new ArrayList();
    
    for (com.cytevan.ads.vast.Ad newAd : ads) {
      if ((newAd instanceof Wrapper))
      {
        Wrapper newWrapper = (Wrapper)newAd;
        
        String wrapperUrl = newWrapper.getUrl();
        
        AdsResponse newResponse = new AdsResponse(wrapperUrl);
        if (link) {
          newResponse.setDocument(parent);
        } else {
          newResponse.setDocument(vast);
        }
        newResponse.setParsedDocument(link ? parent : vast);
        newResponse.setContainer(newWrapper);
        newResponse.setActive(newWrapper.isFollowAdditionalWrappers());
        newResponse.setDepth(depth);
        
        childResponses.add(newResponse);
      }
    }
    return childResponses;
  }
  



  /**
   * Returns the request id, or -1 if the request manager refused it, in which case nothing is
   * tracked.
   */
  private int submitRequest(AdsResponse response)
  {
    // The tag is built from the response's identity hash, so concurrent requests get distinct
    // tags.
    String tag = "AdsRequest@" + Integer.toHexString(response.hashCode());
    String url = response.getUrl();
    
    // The shared headers map goes with every request, so a User-Agent set at any point applies to
    // requests sent after it.
    int requestId = this.requestManager.sendRequest(tag, url, true, this.headers, this.cookies);
    if (requestId < 0) {
      return -1;
    }
    // The id is stored on the document, so listeners see the same number openRequest returned.
    response.setRequestId(requestId);
    synchronized (this.lock)
    {
      this.pendingRequests.put(Integer.valueOf(requestId), response);
    }
    return requestId;
  }
  









  /**
   * Reached when a top-level document has finished with all its children; builds
   * position-to-tunnel maps and notifies every listener with the original request id.
   */
  @Override
  public void onDocumentLoaded(AdsDocument document)
  {
    Map<Long, AdTunnel> adTunnels = null;
    // An unfinished document counts as failed: its own error event is dispatched, and listeners
    // get onAdsError instead of tunnels.
    if (!document.isFinished())
    {
      AdsEvent adsEvent = document.getError();
      this.adsController.dispatchEvent(adsEvent);
      
      // For a failed VAST, the error code is also reported as a tracking error to the VAST's error
      // URL.
      if (((document instanceof Vast)) && (adsEvent != null))
      {
        Vast vast = (Vast)document;
        
        AdsError adsError = new AdsError(EventType.TRACKING_VAST_ERROR, adsEvent.getCode());
        
        adsError.setDomain(vast.getUrl());
        adsError.setUrl(vast.getErrorUrl());
        this.adsController.reportError(adsError);
      }
      for (AdsManagerListener listener : this.listeners) {
        listener.onAdsError(document.getRequestId());
      }
      return;
    }
    
    if ((document instanceof Vast))
    {
      VastAdsLoader adsLoader = new VastAdsLoader(this.adsController, this.adsParser);
      adsLoader.endPosition = this.duration;
      adsLoader.adParser.setMaxWrapperDepth(this.maxDepth);
      adsLoader.setEnabled(this.followWrappers);
      adsLoader.adParser.setCallback(this.vastCallback);
      Vast vast = (Vast)document;
      // A TreeMap keeps the tunnels ordered by start position.
      TreeMap<Long, AdTunnel> newAdTunnels = new TreeMap();
      
      List<Ad> prerollAdList = adsLoader.adParser.parse(vast);
      // A VAST yields at most one preroll tunnel at position 0; with no ads, listeners get an
      // empty map rather than null.
      if ((prerollAdList != null) && (!prerollAdList.isEmpty()))
      {
        AdTunnel newAdTunnel = new AdTunnel();
        newAdTunnel.setStartPosition(0L);
        newAdTunnel.setType(IAdTunnel.TunnelType.PREROLL);
        newAdTunnel.setAdList(prerollAdList);
        newAdTunnels.put(Long.valueOf(0L), newAdTunnel);
      }
      adTunnels = newAdTunnels;
    }
    else if ((document instanceof Mast))
    {
      MastAdTunnelBuilder builder = new MastAdTunnelBuilder(this.adsController, this.adsParser);
      builder.endPosition = this.duration;
      builder.adParser.setMaxWrapperDepth(this.maxDepth);
      builder.setEnabled(this.followWrappers);
      builder.adParser.setCallback(this.vastCallback);
      adTunnels = builder.buildAdTunnels((Mast)document);
    }
    else if ((document instanceof Vmap))
    {
      VmapAdTunnelBuilder builder = new VmapAdTunnelBuilder(this.adsController, this.adsParser);
      builder.endPosition = this.duration;
      builder.adParser.setMaxWrapperDepth(this.maxDepth);
      builder.setEnabled(this.followWrappers);
      builder.adParser.setCallback(this.vastCallback);
      

      Vmap vmap = (Vmap)document;
      
      // A VMAP without ad breaks leaves adTunnels null, and listeners receive null.
      List<AdBreak> adBreaks = vmap.getAdBreaks();
      if ((adBreaks != null) && (!adBreaks.isEmpty()))
      {
        TreeMap<Long, AdTunnel> newAdTunnels = new TreeMap();
        Set<Long> unusedPositions = new HashSet();
        for (AdBreak adBreak : adBreaks)
        {
          String breakType = adBreak.getBreakType();
          Set<VmapAdTunnelBuilder.AdBreakType> types;
          if ((breakType != null) && (!breakType.isEmpty()))
          {
            // The break type is a comma list matched case-insensitively after trimming, so
            // "Linear, display" gives Linear and Display; unknown words are ignored.
            String[] typeParts = breakType.split(",");
            types = new HashSet();
            for (String typePart : typeParts)
            {
              String typeDef = typePart.trim();
              if (typeDef.equalsIgnoreCase("linear")) {
                types.add(VmapAdTunnelBuilder.AdBreakType.Linear);
              } else if (typeDef.equalsIgnoreCase("nonlinear")) {
                types.add(VmapAdTunnelBuilder.AdBreakType.Nonlinear);
              } else if (typeDef.equalsIgnoreCase("display")) {
                types.add(VmapAdTunnelBuilder.AdBreakType.Display);
              }
            }
          }
          else
          {
            types = null;
          }
          // Only tracking events named "error" are kept; their URLs receive VMAP error reports or
          // are handed to the ad parser.
          List<TrackingEvent> trackingEvents = adBreak.getTrackingEvents();
          ArrayList<String> errorUrls = null;
          if ((trackingEvents != null) && (!trackingEvents.isEmpty()))
          {
            errorUrls = new ArrayList();
            
            for (TrackingEvent trackingEvent : trackingEvents)
            {
              String eventType = trackingEvent.getEvent();
              if ((eventType != null) && 
                (eventType.equalsIgnoreCase("error"))) {
                errorUrls.add(trackingEvent.getUrl());
              }
            }
          }
          // A break without a type, or without the linear type, produces no tunnel; each of its
          // error URLs gets a VMAP_ERROR_1003 report.
          if (types == null || !types.contains(VmapAdTunnelBuilder.AdBreakType.Linear))
          {
            if (errorUrls != null) {
              for (String url : errorUrls)
              {
                AdsError adsError = new AdsError(EventType.TRACKING_VMAP_ERROR, EventCode.VMAP_ERROR_1003);
                
                adsError.setDomain(vmap.getUrl());
                adsError.setUrl(url);
                builder.controller.reportError(adsError);
              }
            }
          }
          else
          {
            AdSource adSource = adBreak.getAdSource();
            if (adSource != null)
            {
              String breakId = adBreak.getBreakId();
              
              // position is "start", "end", a percentage of the duration or a time offset
              Long position = null;
              if (breakId != null)
              {
                if (breakId.equalsIgnoreCase("start")) {
                  position = Long.valueOf(0L);
                } else if (breakId.equalsIgnoreCase("end")) {
                  position = Long.valueOf(builder.endPosition);
                }
                if (position == null)
                {
                  boolean percentOutOfRange = false;
                  try
                  {
                    // For example, a percent of 25 with a duration of 600000 gives round(0.25 ×
                    // 600000) = 150000.
                    int percent = builder.valueParser.parsePercent(breakId);
                    if ((percent >= 0) && (percent <= 100)) {
                      position = Long.valueOf(Math.round((float)percent / 100.0D * builder.endPosition));
                    } else {
                      // An out-of-range percent is not retried as a time offset, so the break is
                      // dropped.
                      percentOutOfRange = true;
                    }
                  }
                  catch (NumberFormatException e) {}
                  if ((position == null) && (!percentOutOfRange)) {
                    try
                    {
                      position = Long.valueOf(builder.valueParser.parseDuration(breakId));
                    }
                    catch (NumberFormatException e) {}
                  }
                }
              }
              // A break whose position cannot be read is skipped without any report.
              if (position != null)
              {
                Vast vast = adSource.getVast();
                if ((vast != null) && (vast.isFinished()))
                {
                  // Container type, id and error URLs are set on the shared parser before each
                  // parse, so every break's ads are tagged with this VMAP and its own error URLs.
                  builder.adParser.setContainerType(Ad.ContainerType.VMAP);
                  builder.adParser.setContainerId(vmap.getUrl());
                  builder.adParser.setVmapErrorUrls(errorUrls);
                  List<Ad> adList = builder.adParser.parse(vast);
                  if ((adList != null) && (!adList.isEmpty()))
                  {
                    // Breaks at the same position merge their ads into one tunnel.
                    if (newAdTunnels.containsKey(position))
                    {
                      newAdTunnels.get(position).getAdList().addAll(adList);
                    }
                    else if (!unusedPositions.contains(position))
                    {
                      AdTunnel newAdTunnel = new AdTunnel();
                      newAdTunnel.setStartPosition(position.longValue());
                      newAdTunnel.setType(builder.resolveTunnelType(position.longValue()));
                      newAdTunnel.setAdList(adList);
                      newAdTunnels.put(position, newAdTunnel);
                    }
                  }
                  else if (builder.enabled)
                  {
                    unusedPositions.add(position);
                    newAdTunnels.remove(position);
                  }
                }
              }
            }
          }
        }
        adTunnels = newAdTunnels;
      }
    }
    // The map passed to listeners may be null when no tunnels were built.
    for (AdsManagerListener listener : this.listeners) {
      listener.onAdsLoaded(document.getRequestId(), adTunnels);
    }
  }
}
