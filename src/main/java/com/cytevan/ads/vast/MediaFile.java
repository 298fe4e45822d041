/*
 * Holds the attributes of one media file: URL, delivery, bitrates, size, MIME type, codec and API
 * framework. Numeric attributes are boxed, so an unset one reads as null, while scalable and
 * maintainAspectRatio are primitives that start as true and need an explicit false to change.
 * setCaption keeps nothing. Every getter returns the stored value directly, with no checks or
 * conversions.
 */
package com.cytevan.ads.vast;

public final class MediaFile {
  private String url;

  private String delivery;

  /**
   * No unit is applied or checked here, for this field or for maxBitrate.
   */
  private Long bitrate;

  private Long maxBitrate;

  /**
   * Width and height are independent; nothing ties them to the aspect ratio flag.
   */
  private Integer width;

  private Integer height;

  /**
   * Defaults to true, so a file whose setter is never called reads as scalable.
   */
  private boolean scalable = true;

  private boolean maintainAspectRatio = true;

  private Long fileSize;

  private String mimeType;

  private String apiFramework;

  private String codec;

  public Long getBitrate() {
    return this.bitrate;
  }

  public String getCodec() {
    return this.codec;
  }

  public String getApiFramework() {
    return this.apiFramework;
  }

  public Integer getHeight() {
    return this.height;
  }

  public String getMimeType() {
    return this.mimeType;
  }

  public Long getMaxBitrate() {
    return this.maxBitrate;
  }

  public Long getFileSize() {
    return this.fileSize;
  }

  public String getDelivery() {
    return this.delivery;
  }

  public String getUrl() {
    return this.url;
  }

  public Integer getWidth() {
    return this.width;
  }

  public boolean isScalable() {
    return this.scalable;
  }

  public boolean isMaintainAspectRatio() {
    return this.maintainAspectRatio;
  }

  public void setBitrate(Long bitrate) {
    this.bitrate = bitrate;
  }

  public void setCodec(String codec) {
    this.codec = codec;
  }

  public void setApiFramework(String apiFramework) {
    this.apiFramework = apiFramework;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public void setMaintainAspectRatio(boolean maintainAspectRatio) {
    this.maintainAspectRatio = maintainAspectRatio;
  }

  public void setMaxBitrate(Long maxBitrate) {
    this.maxBitrate = maxBitrate;
  }

  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }

  public void setScalable(boolean scalable) {
    this.scalable = scalable;
  }

  public void setCaption(String caption) {
  }

  public void setDelivery(String delivery) {
    this.delivery = delivery;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }
}
