/*
 * Follows one vehicle live on an AMap map. A daemon Timer fires every 10 seconds and posts an
 * empty message to a Handler on the main thread; the Handler then requests the vehicle's current
 * info, using the auth from saved account data. Each successful response clears the map and
 * redraws a marker at the reported position, plus a red polyline through every nonzero position
 * received since the timer started. Display options come from a locate-parameter JSON in the same
 * SharedPreferences file. Leaving through the back button or destroying the activity cancels the
 * timer and drops pending messages.
 */
package com.dordatia.beidouonline.apply;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.nordevik.activity.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.AsyncNetRequest.ResponseCallback;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.MarkerOptionsUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.locate.entity.LocateParam;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户跟踪
 */
public class TrackingActivity extends Activity{
	
	/**
	 * Polling period in milliseconds; the first poll runs at once because the delay is 0.
	 */
	private static final long TRACK_INTERVALE = 10000;
	
	private MapView mapView;
	private AMap aMap;
	private String vehicleId;
	private AsyncNetRequest asyncNetRequest;
	private LocateParam locateParam;
	private Timer trackTimer;
	private TrackTimerTask trackTimerTask;
	private AccountInfo accountInfo;
	private PolylineOptions trackPolylineOptions;
	
	private Button btnBack;
	
	/**
	 * Created on the main thread, so handleMessage runs there and the timer thread never touches
	 * the map or the network request object.
	 */
	@SuppressLint("HandlerLeak")
	Handler trackHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadVehicleDetails();
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tracking);
		
		vehicleId = getIntent().getStringExtra("vehicleId");
		loadLocateParam();
		initAccountInfo();
		initializeView();
		initializeListener();
		mapView = (MapView)findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 关键
		
		initializeAMap();
		
		asyncNetRequest = new AsyncNetRequest(TrackingActivity.this);
		
		startTrackingTimer();
		
	}

	/**
	 * A missing key falls back to "{}" before parsing.
	 */
	private void loadLocateParam() {
		SharedPreferences sharedPreferences =  getSharedPreferences("beidouonline", MODE_PRIVATE);
		String lpJson = sharedPreferences.getString("locateParam", "{}");
		locateParam = JsonUtil.parseLocateParam(lpJson);
	}
	
	/**
	 * Cancels any earlier timer and task and starts a fresh polyline, so a restart drops the old
	 * trail; Timer(true) runs on a daemon thread.
	 */
	private void startTrackingTimer() {
		if(trackTimer != null) {
			trackTimer.cancel();
		}
		if(trackTimerTask != null) {
			trackTimerTask.cancel();
		}
		
		trackPolylineOptions = new PolylineOptions();
		trackPolylineOptions.color(Color.RED);
		
		trackTimer = new Timer(true);
		trackTimerTask = new TrackTimerTask();
		trackTimer.schedule(trackTimerTask, 0, TRACK_INTERVALE);
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				stopTracking();
				finish();
			}
		});
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
	}
	
	/**
	 * The same AsyncNetRequest is reused for every poll, with only its URL replaced.
	 */
	private void loadVehicleDetails() {
		String url = UrlConstants.URL_VEHICLEINFO_SINGLE+"auth="+accountInfo.getAuth()+"&vehicleId="+vehicleId;
		asyncNetRequest.setUrl(url);
		asyncNetRequest.sendRequest(null, new ResponseCallback() {
			
			private VehicleInfo vi;

			public void refreshView() {
				// Skips drawing when nothing was parsed or the activity is finishing, since a
				// response can arrive after Back was pressed.
				if(vi != null && !isFinishing()) {
					showTrackingOnMap(vi);
				}
			}
			
			public void handleResult(String result) {
				vi = JsonUtil.parseVehicleInfo(result);
			}

			public void requestFail() {
				ToastUtil.showToast(TrackingActivity.this, "跟踪失败");
			}
		});
	}
	
	protected void showTrackingOnMap(VehicleInfo vi) {
		// Clearing removes the previous marker and line; the line is redrawn from
		// trackPolylineOptions, which keeps every earlier point.
		aMap.clear();
		
		MarkerOptions markerOptions = MarkerOptionsUtil.generateVehicleMarker(vi, locateParam.isShowVN(), getApplicationContext());
		
		LatLng latLng = new LatLng(vi.getLat(), vi.getLng());
		// A position of exactly (0, 0) is treated as having no fix: the map stays cleared and no
		// point is added.
		if(latLng.latitude != 0 || latLng.longitude != 0) {
			trackPolylineOptions.add(latLng);
			CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
	        aMap.animateCamera(cameraUpdate);
	        
	        Marker marker =  aMap.addMarker(markerOptions);
	        marker.setPosition(latLng);
	        marker.setTitle(vi.getVehicleNo());
	        
	        // The anchor moves toward the left edge when the vehicle number is shown; otherwise
	        // the icon is centred.
	        if(locateParam.isShowVN()) {
	        	marker.setAnchor(0.1f, 0.5f);
	        } else {
	        	marker.setAnchor(0.5f, 0.5f);
	        }
	        aMap.addPolyline(trackPolylineOptions);
		}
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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTracking();
		mapView.onDestroy();
	}

	private void stopTracking() {
		if(trackTimer != null) {
			trackTimer.cancel();
		}
		
		if(trackTimerTask != null) {
			trackTimerTask.cancel();
		}
		// Drops polls already queued by the timer thread, so no new request starts after stopping.
		trackHandler.removeMessages(0);
	}
	
	private void initAccountInfo() {
		SharedPreferences sharedPreferences =  getSharedPreferences("beidouonline", MODE_PRIVATE);
		String accountInfoJson = sharedPreferences.getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void initializeAMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			// Starts zoomed in at level 18; later updates only pan the camera, so this zoom is
			// kept.
			CameraUpdate cameraUpdate =  CameraUpdateFactory.zoomTo(18);
			aMap.animateCamera(cameraUpdate);
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setRotateGesturesEnabled(false);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
	}
	
	class TrackTimerTask extends TimerTask {

		public void run() {
			trackHandler.sendEmptyMessage(0);
		}
		
	}
}
