package com.cytevan.ads.model;

import java.util.List;

/**
 * An ad break: the ads played one after another at one position of the content.
 */
public interface IAdTunnel {

    enum TunnelType { PREROLL, MIDROLL, ENDROLL }

    IAd currentAd();

    List<IAd> getAds();

    long getDuration();

    long getLoadPosition();

    TunnelType getType();

    IAd goToNextAd();
}
