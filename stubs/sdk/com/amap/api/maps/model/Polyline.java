/** Stand-in for the map SDK's Polyline: a line on the map, holding a copy of its points. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	/** The map that holds the line; told when the line is removed. */
	public interface Owner {
		void polylineRemoved(Polyline polyline);
	}

	private final List<LatLng> points;
	private final int color;
	private final Owner owner;
	private boolean removed;

	public Polyline(PolylineOptions options, Owner owner) {
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
		this.owner = owner;
	}

	public void remove() {
		if (!removed) {
			removed = true;
			owner.polylineRemoved(this);
		}
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getColor() {
		return color;
	}
}
