/** Stand-in for the map SDK's UiSettings: the map's gesture switches. */
package com.amap.api.maps;

public class UiSettings {
	private boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}
}
