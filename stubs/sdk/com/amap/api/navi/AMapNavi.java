/**
 * Stand-in for the navigation SDK's AMapNavi: plans the straight line from start to end as the
 * route and reports it to every registered listener.
 */
package com.amap.api.navi;

import android.content.Context;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
	public static final int DrivingDefault = 0;
	public static final int DrivingSaveMoney = 1;
	public static final int DrivingShortDistance = 2;
	public static final int DrivingNoExpressways = 3;
	public static final int DrivingFastestTime = 4;
	public static final int DrivingAvoidCongestion = 5;

	public static final int GPSNaviMode = 1;
	public static final int EmulatorNaviMode = 2;

	private static AMapNavi instance;

	private final List<AMapNaviListener> listeners = new ArrayList<AMapNaviListener>();
	private AMapNaviPath naviPath;

	private AMapNavi() {
	}

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	/** Adds a listener; several may be registered. */
	public void setAMapNaviListener(AMapNaviListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** Uses the first start and end point; way points and strategy do not change a straight line. */
	public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
		if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
			return false;
		}
		return calculate(from.get(0), to.get(0));
	}

	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		return calculate(from, to);
	}

	public AMapNaviPath getNaviPath() {
		return naviPath;
	}

	/**
	 * Reports the start and one text only; unlike the SDK, no location or arrival callbacks
	 * follow.
	 */
	public boolean startNavi(int mode) {
		if (naviPath == null) {
			return false;
		}
		String text = "开始导航，目的地在约" + naviPath.getAllLength() + "米外";
		for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
			listener.onStartNavi(mode);
		}
		for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
			listener.onGetNavigationText(mode, text);
		}
		return true;
	}

	/**
	 * Does nothing in this stub, while the SDK ends the running navigation.
	 */
	public void stopNavi() {
	}

	/** Drops the listeners, the path and the singleton. */
	public void destroy() {
		listeners.clear();
		naviPath = null;
		synchronized (AMapNavi.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	private boolean calculate(NaviLatLng from, NaviLatLng to) {
		if (from == null || to == null) {
			return false;
		}
		naviPath = new AMapNaviPath(from, to);
		for (AMapNaviListener listener : new ArrayList<AMapNaviListener>(listeners)) {
			listener.onCalculateRouteSuccess();
		}
		return true;
	}
}
