/*
 * Tunnel builder for VMAP documents that adds only the AdBreakType enum to the shared base state.
 */
package com.cytevan.ads;

import com.cytevan.ads.vmap.Vmap;

class VmapAdTunnelBuilder extends BaseAdTunnelBuilder<Vmap> {

	public VmapAdTunnelBuilder(AdsController controller, AdsValueParser valueParser) {
		super(controller, valueParser);
	}

	enum AdBreakType {
		Linear, Nonlinear, Display
	};

}
