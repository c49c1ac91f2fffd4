/** Stand-in for the navigation SDK's AMapNaviPath: the straight line from start to end. */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public class AMapNaviPath {
	private static final double EARTH_RADIUS_METRES = 6371000.0;

	private final NaviLatLng start;
	private final NaviLatLng end;
	private final int length;

	public AMapNaviPath(NaviLatLng start, NaviLatLng end) {
		this.start = start;
		this.end = end;
		// The length is the great-circle distance between the two points, not a road distance as
		// the SDK computes.
		this.length = (int) Math.round(haversine(start, end));
	}

	public NaviLatLng getStartPoint() {
		return start;
	}

	public NaviLatLng getEndPoint() {
		return end;
	}

	public List<NaviLatLng> getCoordList() {
		List<NaviLatLng> coords = new ArrayList<NaviLatLng>();
		coords.add(start);
		coords.add(end);
		return coords;
	}

	/** Length in metres. */
	public int getAllLength() {
		return length;
	}

	private static double haversine(NaviLatLng a, NaviLatLng b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
