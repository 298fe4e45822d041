/*
 * Specializes BaseAdTunnelBuilder for Vast documents, forwarding controller and value parser
 * unchanged.
 */
package com.cytevan.ads;

import com.cytevan.ads.vast.Vast;

final class VastAdsLoader extends BaseAdTunnelBuilder<Vast> {
	
    public VastAdsLoader(AdsController controller, AdsValueParser valueParser) {
		super(controller, valueParser);
	}
}
