package com.cytevan.ads;

/**
 * VAST linear tracking events an Ad keeps URLs for.
 */
public enum AdTrackingEventType {
    CreativeView, Start, FirstQuartile, Midpoint, ThirdQuartile, Complete, Mute, Unmute, Pause, Rewind, Resume,
    Fullscreen, ExitFullscreen, Skip, Progress
}
