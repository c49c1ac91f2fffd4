/*
 * Loads the latest details of one vehicle from the server, gets the device's location, plans a
 * driving or walking route from that location to the vehicle, draws it on the map and then lets
 * the user launch real or emulated navigation. Control runs from onCreate to initParams (network
 * request), then from refreshView to startCalculateRoute (location request), then to
 * mLocationListener, then to calculateDriveRoute or calculateFootRoute, and finally to
 * onCalculateRouteSuccess. The start and end points, isDriveMode and isCalculateSuccess are shared
 * across these steps. startNavi only proceeds once the success callback has set
 * isCalculateSuccess.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import cn.nordevik.activity.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.CancelableDialog;

import java.util.ArrayList;

/**
 * 导航界面
 */
public class VehicleNavActivity extends Activity implements AMapNaviListener {
	private Button btnBack;
	private Button btnStartNav;
	private Button btnEmulateNav;
	private Button btnRefresh;
	private CheckBox chbNavcontrol;
	private LinearLayout llNavcontrol;

	private AMap aMap;
	private MapView mapView;
	private RouteOverLay routeOverLay;
	private AMapNavi aMapNavi;
	private TTSController ttsManager;
	private Marker mGPSMarker;

	// 起点和终点坐标
	private NaviLatLng startPoint = null;
	private NaviLatLng endPoint = null;
	/**
	 * Holds at most one point after each location fix, because calculateDriveRoute takes lists
	 * while the walk planner takes single points.
	 */
	private ArrayList<NaviLatLng> startPoints = new ArrayList<NaviLatLng>();
	private ArrayList<NaviLatLng> endPoints = new ArrayList<NaviLatLng>();
	/**
	 * Rebuilt from startPoint and endPoint each time a route request is accepted, and used to fit
	 * the camera to both ends.
	 */
	private LatLngBounds bounds;

	// 车辆路线计算相关
	private boolean isDriveMode = true;
	/**
	 * Passed unchanged to calculateDriveRoute; it comes from the launching Intent and falls back
	 * to DrivingDefault.
	 */
	private int driveStratogy = AMapNavi.DrivingDefault;
	/**
	 * Set only after a route is planned. startNavi needs it, and each new location fix
	 * clears it before planning again.
	 */
	private boolean isCalculateSuccess = false;

	// 车辆任务相关
	private String auth;
	private String vehicleId;
	/**
	 * Stays null when the request fails or returns no vehicle id, and startCalculateRoute is only
	 * reached when it is non-null.
	 */
	private VehicleInfo vehicleInfo = null;
	private AsyncNetRequest asyncNetRequest;
	private ProgressDialog progressDialog;
	/**
	 * Created only inside startCalculateRoute, so it stays null if no vehicle was loaded;
	 * onDestroy checks for that.
	 */
	private LocationManagerProxy mLocationManger;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehiclenav);

		// initView must run before initListener because the listeners attach to the views it looks
		// up; initParams comes last because its callback ends up drawing on aMap.
		initView(savedInstanceState);
		initListener();
		initParams();
	}

	private void initParams() {
		// 获取相关参数
		isDriveMode = getIntent().getBooleanExtra("isDriveMode", false);
		driveStratogy = getIntent().getIntExtra("driveStratogy",
				AMapNavi.DrivingDefault);
		auth = getIntent().getStringExtra("auth");
		vehicleId = getIntent().getStringExtra("vehicleId");
		// initParams also runs from the refresh button, so each refresh reads the Intent again,
		// sends a new request and replans the route.
		asyncNetRequest = new AsyncNetRequest(this);
		String url = UrlConstants.URL_VEHICLEINFO_SINGLE + "auth=" + auth
				+ "&vehicleId=" + vehicleId;
		asyncNetRequest.setUrl(url);
		final CancelableDialog dialog = new CancelableDialog(this,
				"正在加载，请稍候……", null, false);
		dialog.show();
		// 获取车辆最新信息
		asyncNetRequest.sendRequest(null, new AsyncNetRequest.ResponseCallback() {
			@Override
			public void requestFail() {
				dialog.cancel();
				ToastUtil.showToast(VehicleNavActivity.this, "车辆详细信息请求失败");
			}

			@Override
			public void refreshView() {
				dialog.cancel();
				if (vehicleInfo != null) {
					startCalculateRoute();
				}
			}

			@Override
			public void handleResult(String result) {
				vehicleInfo = JsonUtil.parseVehicleInfo(result);
				// A reply whose vehicle id is null or empty counts as no vehicle, so refreshView
				// skips planning and shows no error.
				if (vehicleInfo.getVehicleId() == null
						|| vehicleInfo.getVehicleId().equals("")) {
					vehicleInfo = null;
				}
			}
		});
	}

	/**
	 * 开始进行路线计算
	 */
	protected void startCalculateRoute() {
		// Sets only the destination here; the route itself is requested later by
		// mLocationListener, once a location fix supplies the start point.
		double endLat = vehicleInfo.getLat();
		double endLng = vehicleInfo.getLng();
		endPoint = new NaviLatLng(endLat, endLng);
		endPoints.clear();
		endPoints.add(endPoint);

		// 显示进度条
		showProgressDialog();

		mLocationManger = LocationManagerProxy.getInstance(this);
		// Every accepted fix delivered to mLocationListener replans the route from scratch, and
		// onDestroy removes this listener.
		mLocationManger
				.requestLocationData("lbs", -1L,
						15.0F, mLocationListener);
	}

	/**
	 * 初始化界面和导航
	 * 
	 * @param savedInstanceState
	 */
	private void initView(Bundle savedInstanceState) {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnStartNav = (Button) findViewById(R.id.btn_startnav);
		btnEmulateNav = (Button) findViewById(R.id.btn_emulatenava);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		llNavcontrol = (LinearLayout) findViewById(R.id.ll_navcontrol);
		chbNavcontrol = (CheckBox) findViewById(R.id.chb_navcontrol);

		// Both this activity and ttsManager are registered on the shared AMapNavi instance, and
		// onDestroy removes both before destroying it.
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.setAMapNaviListener(this);
		ttsManager = TTSController.getInstance(this);
		ttsManager.init();
		AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Stays empty until onCalculateRouteSuccess gives it a path.
		routeOverLay = new RouteOverLay(aMap, null);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnStartNav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNavi(isDriveMode, false);
			}
		});

		btnEmulateNav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startNavi(isDriveMode, true);
			}
		});

		btnRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initParams();
			}
		});

		chbNavcontrol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					llNavcontrol.setVisibility(View.VISIBLE);
				} else {
					llNavcontrol.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 车辆路线计算
	 */
	private void calculateDriveRoute() {
		// No waypoints are passed. A true result only means the request was accepted: the path
		// arrives later through onCalculateRouteSuccess or onCalculateRouteFailure.
		boolean isSuccess = aMapNavi.calculateDriveRoute(startPoints,
				endPoints, null, driveStratogy);
		if (!isSuccess) {
			ToastUtil.showToastBasic(this, "路线计算失败,检查参数情况");
		} else {
			// startPoint and endPoint are both set at this point because the location listener
			// calls this only after startCalculateRoute has set the end point. The camera fits
			// them with a padding of 10.
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			b.include(new LatLng(startPoint.getLatitude(), startPoint
					.getLongitude()));
			b.include(new LatLng(endPoint.getLatitude(), endPoint
					.getLongitude()));
			bounds = b.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}

	/**
	 * 步行路线计算
	 */
	private void calculateFootRoute() {
		// Mirrors calculateDriveRoute, except that the walk planner takes single points rather
		// than lists and uses no strategy.
		boolean isSuccess = aMapNavi.calculateWalkRoute(startPoint, endPoint);
		if (!isSuccess) {
			ToastUtil.showToastBasic(this, "路线计算失败,检查参数情况");
		} else {
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			b.include(new LatLng(startPoint.getLatitude(), startPoint
					.getLongitude()));
			b.include(new LatLng(endPoint.getLatitude(), endPoint
					.getLongitude()));
			bounds = b.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		}
	}

	/**
	 * 开启导航
	 * 
	 * @param isDrive true表示驾车路线，false表示步行路线
	 * @param isEmulator 是否是模拟导航 （点击导航的时候都是false， 模拟导航为true）
	 */
	private void startNavi(boolean isDrive, boolean isEmulator) {
		// 只有规划成功且模式一致时才开始导航
		if ((isDrive && isDriveMode && isCalculateSuccess)
				|| (!isDrive && !isDriveMode && isCalculateSuccess)) {
			// Reached only when isCalculateSuccess is true and isDrive equals isDriveMode. Both
			// buttons pass isDriveMode, so in practice only the success flag decides: for example,
			// in walk mode with a planned route, clicking passes false, which matches false, and
			// navigation starts.
			Intent gpsintent = new Intent(this, SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", isEmulator);
			bundle.putInt("activityindex", 3);
			gpsintent.putExtras(bundle);
			// REORDER_TO_FRONT brings an existing SimpleNaviActivity forward instead of stacking a
			// second one.
			gpsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gpsintent);
		} else {
			ToastUtil.showToastBasic(this, "请先进行相对应的路径规划，再进行导航");
		}
	}

	/**
	 * 开始真实GPS导航
	 * 
	 * @param isDrive true表示驾车路线，false表示步行路线
	 */
	@SuppressWarnings("unused")
	private void startGPSNavi(boolean isDrive) {
		// Same check and Intent as startNavi(isDrive, false).
		if ((isDrive && isDriveMode && isCalculateSuccess)
				|| (!isDrive && !isDriveMode && isCalculateSuccess)) {
			Intent gpsintent = new Intent(VehicleNavActivity.this,
					SimpleNaviActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isemulator", false);
			bundle.putInt("activityindex", 3);
			gpsintent.putExtras(bundle);
			gpsintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(gpsintent);
		} else {
			ToastUtil.showToastBasic(this, "请先进行相对应的路径规划，再进行导航");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayId) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		ToastUtil.showToastBasic(this, "路径规划出错" + errorInfo);
		// Clearing the flag makes startNavi refuse until a later plan succeeds.
		isCalculateSuccess = false;
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = aMapNavi.getNaviPath();
		// With no path the flag is left as it was; the location listener has already set it to
		// false before planning.
		if (naviPath == null) {
			return;
		}
		routeOverLay.setRouteInfo(naviPath);
		routeOverLay.addToMap();
		// This is the only place the flag becomes true, so navigation is possible only after a
		// path has been drawn.
		isCalculateSuccess = true;
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// The listeners are removed before destroy() so that neither this activity nor ttsManager
		// receives callbacks after teardown.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
		AMapNavi.getInstance(this).removeAMapNaviListener(ttsManager);
		AMapNavi.getInstance(this).destroy();
		// Null when no vehicle was ever loaded, because the location manager is created only in
		// startCalculateRoute.
		if (mLocationManger != null) {
			mLocationManger.removeUpdates(mLocationListener);
			mLocationManger.destroy();
		}
	}

	/**
	 * 定位监听
	 */
	private AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// 清空以前的起点位置
			if (location != null
					&& location.getAMapException().getErrorCode() == 0) {
				dissmissProgressDialog();
				// 获取定位信息
				startPoint = new NaviLatLng(location.getLatitude(),
						location.getLongitude());
				// The old start point is replaced instead of added to, so the drive request always
				// has exactly one origin.
				startPoints.clear();
				startPoints.add(startPoint);
				if (isDriveMode) {
					// The flag is cleared before replanning so that a route planned from an
					// earlier fix cannot start navigation while the new plan is pending.
					isCalculateSuccess = false;
					isDriveMode = true;
					calculateDriveRoute();
				} else {
					isCalculateSuccess = false;
					isDriveMode = false;
					calculateFootRoute();
				}
			} else {
				ToastUtil.showToast(getApplicationContext(), "定位出现异常");
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		try {
			// A single dialog instance is reused across refreshes; its settings are reapplied on
			// each call.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("定位中...");
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 隐藏定位的小框。
	 */
	private void dissmissProgressDialog() {
		// Null when showProgressDialog has never run.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
