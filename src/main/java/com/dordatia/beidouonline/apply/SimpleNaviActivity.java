/*
 * Shows the route already planned in the shared navigation instance and starts guidance at once,
 * simulated or by GPS as the caller's isemulator extra asks. The map view gets each lifecycle call
 * forwarded, and leaving the screen stops guidance.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.nordevik.activity.R;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.view.RouteOverLay;

/**
 * 导航界面：显示找车页面规划好的路线，按"isemulator"开始模拟导航或真实导航
 */
public class SimpleNaviActivity extends Activity {

	private Button btnBack;
	private MapView mapView;
	private AMapNavi aMapNavi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simplenavi);
		btnBack = (Button) findViewById(R.id.btn_back);
		mapView = (MapView) findViewById(R.id.simplenavimap);
		// The MapView must get onCreate before getMap is used below.
		mapView.onCreate(savedInstanceState);

		aMapNavi = AMapNavi.getInstance(this);
		new RouteOverLay(mapView.getMap(), aMapNavi.getNaviPath()).addToMap();
		// A missing extra reads as false, which selects real GPS guidance.
		boolean isEmulator = getIntent().getBooleanExtra("isemulator", false);
		aMapNavi.startNavi(isEmulator ? AMapNavi.EmulatorNaviMode : AMapNavi.GPSNaviMode);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guidance is stopped before the map is torn down, so it does not go on after the screen
		// closes.
		aMapNavi.stopNavi();
		mapView.onDestroy();
	}
}
