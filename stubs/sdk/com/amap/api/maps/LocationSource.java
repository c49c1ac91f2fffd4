/** Stand-in for the map SDK's LocationSource: supplies the map's my-location fixes. */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** Receives each new fix for the map's my-location layer. */
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
