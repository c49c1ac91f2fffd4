/** Stand-in for the location SDK's AMapLocationListener: a LocationListener that gets AMapLocations. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
