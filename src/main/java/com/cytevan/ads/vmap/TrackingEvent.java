package com.cytevan.ads.vmap;

/**
 * One &lt;vmap:Tracking event="..."&gt;url&lt;/vmap:Tracking&gt; entry: the same as VAST's.
 */
public class TrackingEvent extends com.cytevan.ads.vast.TrackingEvent {
}
