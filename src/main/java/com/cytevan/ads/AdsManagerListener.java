/*
 * Callbacks through which ad loading reports tunnels by position, or failure, per request id.
 */
package com.cytevan.ads;

import java.util.Map;

public interface AdsManagerListener
{
  public abstract void onAdsLoaded(int requestId, Map<Long, AdTunnel> adTunnels);
  
  public abstract void onAdsError(int requestId);
}
