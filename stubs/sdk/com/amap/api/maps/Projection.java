/** Stand-in for the map SDK's Projection: relates the camera to what the view shows. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	/** The box the view shows around the camera target at the current zoom. */
	public VisibleRegion getVisibleRegion() {
		CameraPosition camera = map.getCameraPosition();
		double degreesPerPixel = AMap.degreesPerPixel(camera.zoom);
		double halfLat = map.viewHeight() / 2.0 * degreesPerPixel;
		double halfLng = map.viewWidth() / 2.0 * degreesPerPixel;
		LatLng target = camera.target;
		// Tilt and bearing are ignored here, unlike the SDK, whose region follows the rotated,
		// tilted view.
		return new VisibleRegion(new LatLngBounds(
				new LatLng(target.latitude - halfLat, target.longitude - halfLng),
				new LatLng(target.latitude + halfLat, target.longitude + halfLng)));
	}
}
