/**
 * Stand-in for the map SDK's CameraUpdate: a camera change the map applies. A null target or a
 * NaN zoom keeps the current value; bounds, when given, set both from the view size.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
	static final float MAX_ZOOM = 20f;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition current, int width, int height) {
		if (bounds != null) {
			LatLng sw = bounds.southwest;
			LatLng ne = bounds.northeast;
			LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
			int w = Math.max(1, width - 2 * padding);
			int h = Math.max(1, height - 2 * padding);
			// the zoom at which the larger span exactly fills the view less its padding
			double degreesPerPixel = Math.max((ne.latitude - sw.latitude) / h, (ne.longitude - sw.longitude) / w);
			float fitZoom = MAX_ZOOM;
			if (degreesPerPixel > 0) {
				fitZoom = (float) Math.min(MAX_ZOOM, Math.log(360.0 / (256.0 * degreesPerPixel)) / Math.log(2));
			}
			return new CameraPosition(centre, fitZoom, current.tilt, current.bearing);
		}
		// Zoom is not clamped here, unlike the SDK, which keeps it within its minimum and maximum
		// zoom.
		return new CameraPosition(target != null ? target : current.target,
				Float.isNaN(zoom) ? current.zoom : zoom, current.tilt, current.bearing);
	}
}
