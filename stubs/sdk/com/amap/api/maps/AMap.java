/**
 * Stand-in for the map SDK's AMap: the map shown plainly in its MapView. The camera maps
 * latitude/longitude linearly to pixels (360/(256*2^zoom) degrees per pixel around the target);
 * each marker is an ImageView child placed at its pixel, the info window sits above its marker.
 */
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private static final int FALLBACK_WIDTH = 480;
	private static final int FALLBACK_HEIGHT = 800;
	private static final int LOCATION_TYPE_LOCATE = 1;
	private static final int MY_LOCATION_SIZE = 24;

	private final MapView mapView;
	/**
	 * The stub only stores these switches; the view here answers no drag, pinch or rotate gesture,
	 * while the SDK's map pans, zooms and rotates on them.
	 */
	private final UiSettings uiSettings = new UiSettings();
	private final Projection projection = new Projection(this);
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
	private int mapType;

	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private OnMapClickListener mapClickListener;
	private OnCameraChangeListener cameraChangeListener;

	private final Map<Marker, ImageView> markers = new LinkedHashMap<Marker, ImageView>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private Marker infoWindowMarker;
	private View infoWindowView;

	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private boolean myLocationCentred;
	private Location myLocation;
	private View myLocationView;

	private final Marker.Owner markerOwner = new Marker.Owner() {
		@Override
		public void markerChanged(Marker marker) {
			placeMarker(marker);
		}

		@Override
		public void markerRemoved(Marker marker) {
			hideInfoWindowOf(marker);
			ImageView view = markers.remove(marker);
			if (view != null) {
				mapView.removeView(view);
			}
		}

		@Override
		public void showInfoWindow(Marker marker) {
			showInfoWindowOf(marker);
		}

		@Override
		public void hideInfoWindow(Marker marker) {
			hideInfoWindowOf(marker);
		}

		@Override
		public boolean isInfoWindowShown(Marker marker) {
			return infoWindowMarker == marker;
		}
	};

	private final Polyline.Owner polylineOwner = new Polyline.Owner() {
		@Override
		public void polylineRemoved(Polyline polyline) {
			polylines.remove(polyline);
			mapView.invalidate();
		}
	};

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			showMyLocation(location);
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
		setMapType(MAP_TYPE_NORMAL);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	/** Normal maps get a light ground, satellite maps a dark one. */
	public void setMapType(int type) {
		mapType = type;
		// No map tiles are drawn, unlike the SDK's map: the type only picks this background colour
		// under the markers and polylines.
		mapView.setBackgroundColor(type == MAP_TYPE_SATELLITE ? 0xFF2F3B2C : 0xFFF2EFE9);
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker(options, markerOwner);
		ImageView view = new ImageView(mapView.getContext());
		BitmapDescriptor icon = options.getIcon();
		if (icon != null && icon.getBitmap() != null) {
			view.setImageBitmap(icon.getBitmap());
		} else if (icon != null && icon.getResourceId() != 0) {
			view.setImageResource(icon.getResourceId());
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
					marker.showInfoWindow();
				}
			}
		});
		// markers stay below an open info window
		int index = infoWindowView != null ? mapView.indexOfChild(infoWindowView) : -1;
		mapView.addView(view, index, wrapContent());
		markers.put(marker, view);
		placeMarker(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options, polylineOwner);
		polylines.add(polyline);
		mapView.invalidate();
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, viewWidth(), viewHeight());
		relayout();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	/** Applies the update at once, like moveCamera. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return projection;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** True activates the location source with the map's listener; false deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			myLocationCentred = false;
			if (locationSource != null) {
				locationSource.activate(myLocationListener);
			}
		} else {
			if (locationSource != null) {
				locationSource.deactivate();
			}
			myLocation = null;
			if (myLocationView != null) {
				mapView.removeView(myLocationView);
				myLocationView = null;
			}
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	/** 1 centres the camera on the first fix; other types (2 follow, 3 rotate) follow every fix. */
	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	/** Removes all markers, polylines and the info window. */
	public void clear() {
		hideInfoWindowOf(infoWindowMarker);
		for (ImageView view : markers.values()) {
			mapView.removeView(view);
		}
		markers.clear();
		polylines.clear();
		mapView.invalidate();
	}

	// ---- used by MapView and Projection ----

	static double degreesPerPixel(float zoom) {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	int viewWidth() {
		return mapView.getWidth() > 0 ? mapView.getWidth() : FALLBACK_WIDTH;
	}

	int viewHeight() {
		return mapView.getHeight() > 0 ? mapView.getHeight() : FALLBACK_HEIGHT;
	}

	PointF toScreen(LatLng point) {
		double degreesPerPixel = degreesPerPixel(camera.zoom);
		// Degrees map to pixels linearly on both axes, unlike the SDK's Mercator map, so
		// north–south distances here differ from the SDK's away from the equator; at zoom 10 a
		// point 0.01° east of the target lands about 7.3 px right of centre.
		float x = (float) (viewWidth() / 2.0 + (point.longitude - camera.target.longitude) / degreesPerPixel);
		float y = (float) (viewHeight() / 2.0 - (point.latitude - camera.target.latitude) / degreesPerPixel);
		return new PointF(x, y);
	}

	LatLng fromScreen(float x, float y) {
		double degreesPerPixel = degreesPerPixel(camera.zoom);
		return new LatLng(camera.target.latitude - (y - viewHeight() / 2.0) * degreesPerPixel,
				camera.target.longitude + (x - viewWidth() / 2.0) * degreesPerPixel);
	}

	void mapClicked(LatLng latLng) {
		if (mapClickListener != null) {
			mapClickListener.onMapClick(latLng);
		}
	}

	/** Places every child again after the camera or the view size changed. */
	void relayout() {
		for (Marker marker : markers.keySet()) {
			placeMarker(marker);
		}
		placeMyLocation();
		mapView.invalidate();
	}

	void drawPolylines(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6f);
		for (Polyline polyline : polylines) {
			List<LatLng> points = polyline.getPoints();
			if (points.size() < 2) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < points.size(); i++) {
				PointF p = toScreen(points.get(i));
				if (i == 0) {
					path.moveTo(p.x, p.y);
				} else {
					path.lineTo(p.x, p.y);
				}
			}
			paint.setColor(polyline.getColor());
			canvas.drawPath(path, paint);
		}
	}

	// ---- drawing ----

	private static FrameLayout.LayoutParams wrapContent() {
		return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void placeMarker(Marker marker) {
		ImageView view = markers.get(marker);
		if (view == null) {
			return;
		}
		if (marker.getPosition() == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			PointF p = toScreen(marker.getPosition());
			Drawable icon = view.getDrawable();
			int width = icon != null ? Math.max(0, icon.getIntrinsicWidth()) : 0;
			int height = icon != null ? Math.max(0, icon.getIntrinsicHeight()) : 0;
			view.setTranslationX(p.x - marker.getAnchorU() * width);
			view.setTranslationY(p.y - marker.getAnchorV() * height);
		}
		if (marker == infoWindowMarker) {
			placeInfoWindow();
		}
	}

	private void showInfoWindowOf(Marker marker) {
		if (!markers.containsKey(marker)) {
			return;
		}
		hideInfoWindowOf(infoWindowMarker);
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		// With no adapter view, the fallback is a plain white box with only the title, while the
		// SDK's default info window also shows the snippet.
		if (view == null && marker.getTitle() != null) {
			TextView title = new TextView(mapView.getContext());
			title.setText(marker.getTitle());
			title.setBackgroundColor(Color.WHITE);
			title.setPadding(12, 8, 12, 8);
			view = title;
		}
		if (view == null) {
			return;
		}
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		infoWindowMarker = marker;
		infoWindowView = view;
		mapView.addView(view, wrapContent());
		placeInfoWindow();
	}

	private void hideInfoWindowOf(Marker marker) {
		if (marker == null || marker != infoWindowMarker) {
			return;
		}
		mapView.removeView(infoWindowView);
		infoWindowMarker = null;
		infoWindowView = null;
	}

	/** Centres the info window horizontally on the marker, its bottom on the marker's top. */
	private void placeInfoWindow() {
		ImageView markerView = markers.get(infoWindowMarker);
		if (markerView == null || infoWindowMarker.getPosition() == null) {
			return;
		}
		infoWindowView.measure(View.MeasureSpec.makeMeasureSpec(viewWidth(), View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(viewHeight(), View.MeasureSpec.AT_MOST));
		PointF p = toScreen(infoWindowMarker.getPosition());
		infoWindowView.setTranslationX(p.x - infoWindowView.getMeasuredWidth() / 2f);
		infoWindowView.setTranslationY(markerView.getTranslationY() - infoWindowView.getMeasuredHeight());
	}

	private void showMyLocation(Location location) {
		if (!myLocationEnabled || location == null) {
			return;
		}
		myLocation = location;
		if (myLocationView == null) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(0xFF2E7BFF);
			dot.setStroke(3, Color.WHITE);
			myLocationView = new View(mapView.getContext());
			myLocationView.setBackground(dot);
			// below the markers and the info window
			mapView.addView(myLocationView, 0, new FrameLayout.LayoutParams(MY_LOCATION_SIZE, MY_LOCATION_SIZE));
		}
		if (myLocationType != LOCATION_TYPE_LOCATE || !myLocationCentred) {
			myLocationCentred = true;
			moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
		} else {
			placeMyLocation();
		}
	}

	private void placeMyLocation() {
		if (myLocationView == null || myLocation == null) {
			return;
		}
		PointF p = toScreen(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
		myLocationView.setTranslationX(p.x - MY_LOCATION_SIZE / 2f);
		myLocationView.setTranslationY(p.y - MY_LOCATION_SIZE / 2f);
	}
}
