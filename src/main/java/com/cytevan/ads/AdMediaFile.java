package com.cytevan.ads;

import com.cytevan.ads.vast.MediaFile;

/**
 * Media file selected for the playback of an ad, copied from a
 * {@link MediaFile}.
 */

public final class AdMediaFile {
	/**
	 * Optional codec format string.
	 */
	private String codec;

	/**
	 * The delivery type
	 */
	private String deliveryType;

	/**
	 * File size.
	 */
	private Long fileSize;

	/**
	 * Mime Type for the url.
	 */
	private String mimeType;

	/**
	 * Url for the MediaFile.
	 */
	private String url;

	/**
	 * Bitrate.
	 */
	private Integer bitrate;

	/**
	 * enable/disable playback for this media. By default, it is enabled.
	 */
	private boolean enabled = true;

	/**
	 * Whether the media is scalable.
	 */
	private boolean scalable = true;

	/**
	 *  Determines if the aspect ratio must be maintained for the media.
	 */
	private boolean maintainAspectRatio = true;

	/**
	 * Values are copied once here, so later changes to the source MediaFile are not seen. After
	 * this, only the enabled flag can change, through setEnabled.
	 */
	protected AdMediaFile(MediaFile mediaFile) {

		url = mediaFile.getUrl();
		mimeType = mediaFile.getMimeType();
		codec = mediaFile.getCodec();
		deliveryType = mediaFile.getDelivery();
		fileSize = mediaFile.getFileSize();
		bitrate = mediaFile.getBitrate() == null ? null : mediaFile.getBitrate().intValue();
		// These two replace the field defaults of true with the values from the source.
		scalable = mediaFile.isScalable();
		maintainAspectRatio = mediaFile.isMaintainAspectRatio();
	}

	/**
	 * Set whether the media is enabled for playback.
	 * 
	 * @param enabled
	 */
	void setEnabled(boolean enabled) {
		// Package-private, so only code in this package can disable a media file.
		// Ad.isMediaEnabled reads this flag.
		this.enabled = enabled;
	}

	/**
	 * Get the file size
	 * 
	 * @return
	 */
	public Long getFileSize() {
		return fileSize;
	}

	/**
	 * Get the codec of the video.
	 * 
	 * @return the codec string or null if unknown
	 */
	public String getCodec() {
		return codec;
	}

	/**
	 * Get the url mime type.
	 * 
	 * @return the mime type or null if unknown/unspecified
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Get the delivery property
	 * 
	 * @return the delivery type
	 */
	public String getDeliveryType() {
		return deliveryType;
	}

	/**
	 * Get the media url itself.
	 * 
	 * @return The url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Get the bitrate of the video.
	 * 
	 * @return the bitrate
	 */
	public Integer getBitrate() {
		return bitrate;
	}

	/**
	 * @return whether the media is scalable
	 */
	public boolean isScalable() {
		return scalable;
	}

	/**
	 * @return whether the media is enabled for playback
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Determines if the aspect ratio must be maintained for the media.
	 */
	public boolean isMaintainAspectRatio() {
		return maintainAspectRatio;
	}

}
