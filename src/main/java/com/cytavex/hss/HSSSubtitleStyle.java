package com.cytavex.hss;

/**
 * Style given to the player for its subtitles; the renderer stand-in draws none.
 */
public class HSSSubtitleStyle {
}
