package com.cytevan.ads;

import com.cytevan.ads.vast.Linear;
import com.cytevan.ads.vast.MediaFile;

import java.util.List;

/**
 * Lets a host choose the linear creative and the media file of a VAST ad.
 */
public interface VastCallback {

    Linear selectLinear(List<Linear> linears);

    MediaFile selectMediaFile(List<MediaFile> mediaFiles);
}
