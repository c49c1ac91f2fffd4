/** Stand-in for the map SDK's VisibleRegion: the part of the map the view currently shows. */
package com.amap.api.maps.model;

public class VisibleRegion {
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
