// Stand-in for the video renderer core behind the HSS player: the tracks it reports.
package com.cytavex.player;

/**
 * STAND-IN: a track of the stream as the video renderer core reports it (type, index, language).
 * Part of the renderer stand-in; see LgyPlayer.
 */
public class LgyTrack {

	public enum TrackType {
		TYPE_VIDEO,
		TYPE_AUDIO,
		TYPE_SUBTITLE
	}

	public final TrackType type;
	public final int index;
	public final String language;

	public LgyTrack(TrackType type, int index, String language) {
		this.type = type;
		this.index = index;
		this.language = language;
	}
}
