/**
 * Stand-in for the map SDK's Marker: an icon at a position on the map. The map that owns it is
 * told of each change so it can move the marker's view and info window.
 */
package com.amap.api.maps.model;

public class Marker {

	/** The map that draws the marker. */
	public interface Owner {
		void markerChanged(Marker marker);

		void markerRemoved(Marker marker);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final Owner owner;
	private LatLng position;
	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private String title;

	public Marker(MarkerOptions options, Owner owner) {
		this.owner = owner;
		this.position = options.getPosition();
	}

	public void setAnchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		owner.markerChanged(this);
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		owner.markerChanged(this);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		owner.markerRemoved(this);
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		owner.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return owner.isInfoWindowShown(this);
	}
}
