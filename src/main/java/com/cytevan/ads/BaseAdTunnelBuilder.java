/*
 * Shared base for tunnel builders. It holds the controller, the value parser, a VastAdParser built
 * from both, and the end position used to classify ad breaks by time.
 */
package com.cytevan.ads;

import com.cytevan.ads.model.IAdTunnel;

abstract class BaseAdTunnelBuilder<T extends AdsDocument> {

	protected boolean enabled;

	protected long endPosition;

	protected AdsController controller;

	protected AdsValueParser valueParser;

	protected VastAdParser adParser;

	public BaseAdTunnelBuilder(AdsController controller, AdsValueParser valueParser) {
		this.controller = controller;
		this.valueParser = valueParser;
		this.adParser = new VastAdParser(controller, valueParser);
	}

	/**
	 * Position 0 is checked first, so when endPosition is also 0 the result is PREROLL.
	 */
	protected IAdTunnel.TunnelType resolveTunnelType(long position) {
		if (position == 0)
			return IAdTunnel.TunnelType.PREROLL;
		if (position == endPosition)
			return IAdTunnel.TunnelType.ENDROLL;
		return IAdTunnel.TunnelType.MIDROLL;
	}

	/**
	 * Enabling makes the ad parser disallow empty ads, and disabling allows them.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		adParser.setAllowEmptyAds(!enabled);
	}

}
