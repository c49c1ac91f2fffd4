/**
 * Stand-in for the map SDK's MapView: a plain FrameLayout that shows its AMap. Markers, the info
 * window and the my-location dot are child views; polylines are drawn on its canvas. A click on
 * the view itself is a map click at the touched point.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
	private final AMap map;
	private float touchX;
	private float touchY;
	private boolean touched;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls are empty in this stub, while the SDK's MapView sets up and runs its
	 * map in them.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			touchX = event.getX();
			touchY = event.getY();
			touched = true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// a click without a touch (e.g. performClick()) is taken at the camera target
		LatLng at = touched ? map.fromScreen(touchX, touchY) : map.getCameraPosition().target;
		touched = false;
		map.mapClicked(at);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		map.relayout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		map.drawPolylines(canvas);
	}
}
