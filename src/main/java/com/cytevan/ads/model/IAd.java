package com.cytevan.ads.model;

import com.cytevan.ads.model.vast.VASTMediaFile;

/**
 * Interface of an advertisement objects.
 *
 */
public interface IAd {
   
    /**
     * Type of an ad.
     *
     */
    public enum AdType {
        /**
         * An ad is either VIDEO or IMAGE; no other kind is defined.
         */
        VIDEO,
        IMAGE;
    };
    
    /**
     * Get the media file of the Asset
     * @return media file
     */
    public VASTMediaFile getMediaFile();
    
}
