/** Stand-in for the search SDK's RegeocodeQuery: the point to describe, with radius and coordinate type. */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	/** Radius and coordinate type do not matter when the address is made from the point. */
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
