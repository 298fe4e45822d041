/*
 * Creative with a duration, media files and click data. Each field is null until set, and getters
 * return the stored references.
 */
package com.cytevan.ads.vast;

import java.util.List;

public final class Linear extends Creative {
  /**
   * Kept as the raw string; nothing here parses it into a number.
   */
  private String duration;

  private List<MediaFile> mediaFiles;

  private VideoClicks videoClicks;

  public String getDuration() {
    return this.duration;
  }

  public List<MediaFile> getMediaFiles() {
    return this.mediaFiles;
  }

  public VideoClicks getVideoClicks() {
    return this.videoClicks;
  }

  public void setDuration(String duration) {
    this.duration = duration;
  }

  public void setMediaFiles(List<MediaFile> mediaFiles) {
    this.mediaFiles = mediaFiles;
  }

  public void setVideoClicks(VideoClicks videoClicks) {
    this.videoClicks = videoClicks;
  }
}
