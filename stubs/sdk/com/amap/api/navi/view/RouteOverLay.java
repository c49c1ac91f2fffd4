/** Stand-in for the navigation SDK's RouteOverLay: draws a navi path on the map as one polyline. */
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

public class RouteOverLay {
	private static final int ROUTE_COLOR = 0xFF1E88E5;

	private final AMap map;
	private AMapNaviPath path;
	private Polyline polyline;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	/** Adds the path, replacing the line this overlay added before. */
	public void addToMap() {
		removeFromMap();
		if (path == null) {
			return;
		}
		PolylineOptions options = new PolylineOptions().color(ROUTE_COLOR);
		for (NaviLatLng point : path.getCoordList()) {
			options.add(new LatLng(point.getLatitude(), point.getLongitude()));
		}
		polyline = map.addPolyline(options);
	}

	public void removeFromMap() {
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
	}
}
