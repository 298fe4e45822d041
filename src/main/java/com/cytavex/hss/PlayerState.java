package com.cytavex.hss;

/**
 * Player states. The ordinal order is part of the API: the ads SDK switches on ordinal()
 * (ERROR=2, OPEN=4, COMPLETED=5, PLAYING=6, BUFFERING=8) and compares with OPEN and PLAYING.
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
