/**
 * Stand-in for the search SDK's GeocodeSearch: reverse geocoding without address data, so the
 * address is the point itself written out, e.g. "北纬39.9040度，东经116.4075度".
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Answers on the main looper with result code 0. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		LatLonPoint point = query.getPoint();
		String address = String.format(Locale.US, "%s%.4f度，%s%.4f度",
				point.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(point.getLatitude()),
				point.getLongitude() < 0 ? "西经" : "东经", Math.abs(point.getLongitude()));
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(address));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 0);
				}
			}
		});
	}
}
