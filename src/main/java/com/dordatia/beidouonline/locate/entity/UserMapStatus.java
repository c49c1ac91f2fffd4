/*
 * Camera state (centre lat/lng, tilt and zoom) kept so the map can reopen where the user left it;
 * unset fields are 0.
 */
package com.dordatia.beidouonline.locate.entity;

/**
 * 用户最后一次的地图位置
 */
public class UserMapStatus {
	private double lat;
	private double lng;
	private float tilt;
	private float zoom;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public float getTilt() {
		return tilt;
	}

	public void setTilt(float tilt) {
		this.tilt = tilt;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
