/**
 * Stand-in for the map SDK's BitmapDescriptor: a marker image, either a drawable resource id
 * (decoded by the MapView with its own context) or a ready Bitmap.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	/** The drawable resource id, or 0 when this holds a Bitmap. */
	public int getResourceId() {
		return resourceId;
	}

	/** The Bitmap, or null when this holds a resource id. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
