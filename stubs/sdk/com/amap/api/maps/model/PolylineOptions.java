/** Stand-in for the map SDK's PolylineOptions: a growing list of points and a colour. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xFF000000;

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** The live point list: changes to it change these options. */
	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
