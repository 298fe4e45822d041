package com.cytavex.hss;

/**
 * Player states. The ordinal order is part of the API: the ads SDK compares ordinals with OPEN
 * and PLAYING.
 */
public enum PlayerState {
	UNINITIALIZED,
	INITIALIZED,
	ERROR,
	OPENING,
	OPEN,
	COMPLETED,
	PLAYING,
	SEEKING,
	BUFFERING
}
