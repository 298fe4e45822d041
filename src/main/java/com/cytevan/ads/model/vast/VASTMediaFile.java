package com.cytevan.ads.model.vast;

import com.cytevan.ads.AdMediaFile;

/**
 * Public view of the media file chosen for an ad (the AdMediaFile may be null).
 */
public class VASTMediaFile {

    private final AdMediaFile mediaFile;

    public VASTMediaFile(AdMediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }
}
