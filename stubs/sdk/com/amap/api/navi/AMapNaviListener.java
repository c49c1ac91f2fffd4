/** Stand-in for the navigation SDK's AMapNaviListener: the navigator's callbacks. */
package com.amap.api.navi;

import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

/**
 * Only bind and message broadcasts are dispatched; the SDK's receiver also reports unbind, tag and
 * notification events.
 */
public interface AMapNaviListener {
	void onArriveDestination();

	void onArrivedWayPoint(int wayPointIndex);

	void onCalculateRouteFailure(int errorInfo);

	void onCalculateRouteSuccess();

	void onEndEmulatorNavi();

	void onGetNavigationText(int type, String text);

	void onGpsOpenStatus(boolean enabled);

	void onInitNaviFailure();

	void onInitNaviSuccess();

	void onLocationChange(AMapNaviLocation location);

	void onNaviInfoUpdate(NaviInfo naviInfo);

	void onNaviInfoUpdated(AMapNaviInfo naviInfo);

	void onReCalculateRouteForTrafficJam();

	void onReCalculateRouteForYaw();

	void onStartNavi(int type);

	void onTrafficStatusUpdate();
}
