/** Stand-in for the location SDK's AMapLocation: a platform fix with the SDK's error state. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException exception = new AMapLocException(0);

	public AMapLocation(Location location) {
		super(location);
	}

	/** Always error code 0: every fix handed on is a real one. */
	public AMapLocException getAMapException() {
		// The SDK gives failed fixes a nonzero code, unlike this stub.
		return exception;
	}
}
