package com.cytavex.hss;

import java.util.Map;

/**
 * Receives HSSPlayer events; what is one of HSSPlayer's EVENT_ codes.
 */
public interface IPlayerEventListener {
	public void onPlayerEvent(HSSPlayer player, int what, Map<String, Object> additionalData);
}
