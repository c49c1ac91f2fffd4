/*
 * Replays a vehicle's past track on an AMap map. On create it reads the vehicle id, time range and
 * auth from the launching Intent and requests the track history. Once the response is parsed, it
 * builds a green polyline, a summed mileage and a bounding box, then draws the line, start and end
 * markers and a moving marker. Playback runs in PlayTask, which steps an index every 200 ms and
 * publishes it; each published index moves the marker and updates the status text and the progress
 * bar. The fields stoped and currentProgress link the buttons to the task: pause keeps
 * currentProgress so the next play resumes from it, while stop resets it to -1.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.entity.TrackHistory;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.AsyncNetRequest.ResponseCallback;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.CancelableDialog;

import java.util.List;

public class TrackPlaybackActivity extends Activity {
	
	private MapView mapView;
	private AMap aMap;
	private String vehicleId;
	private String beginTime;
	private String endTime;
	private String auth = "";
	
	/**
	 * Set when the user cancels the loading dialog; both response callbacks check it, so a late
	 * response is neither parsed nor drawn.
	 */
	private boolean loadCanceled = false;
	
	/**
	 * Collects every track point in setTrackParams; its point count decides in refreshView whether
	 * anything is drawn.
	 */
	private PolylineOptions trackPolylineOptions = new PolylineOptions();
	private AsyncNetRequest asyncNetRequest;
	private List<TrackHistory> trackHistories;
	
	// Control
	private Button btnBack;
	private CheckBox chbDetails;
	private LinearLayout llDetails;
	private TextView txvMileage;
	private TextView txvStatus;
	private TextView txvSpeed;
	private TextView txvCurrentTime;
	private Button btnPlay;
	private Button btnPause;
	private Button btnStop;
	private ProgressBar prgTime;
	
	private Marker trackingMarker;
	private PlayTask playTask;
	private LatLngBounds trackLatLngBounds;
	
	/**
	 * Written on the UI thread and read by PlayTask's loop after each sleep; true ends the loop at
	 * its next check.
	 */
	private boolean stoped;
	/**
	 * Index of the last shown track point; -1 means playback begins at the first point, because
	 * PlayTask increments before publishing.
	 */
	private int currentProgress = -1;
	
	/**
	 * Sum of the non-negative miles differences between consecutive points, shown with a kilometre
	 * unit once loading finishes.
	 */
	int mileage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_trackplayback);
		mapView = (MapView)findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 关键
		
		loadParams();
		initializeAMap();
		initializeView();
		initializeListener();
		loadTrackData();
	}
	
	/**
	 * refreshView reads the polyline, bounds, mileage and list that handleResult fills through
	 * setTrackParams, so it expects handleResult to have run first.
	 */
	private void loadTrackData() {
		final CancelableDialog dialog = new CancelableDialog(this, "正在加载历史数据，请稍候",
							new CancelableDialog.CustomCancelListener() {
										
					public void onCanceled() {
						loadCanceled = true;
					}
				}, false);
		dialog.show();
		
		asyncNetRequest = new AsyncNetRequest(TrackPlaybackActivity.this);
		String url = getTrackDataUrl();
		asyncNetRequest.setUrl(url);
		asyncNetRequest.sendRequest(null, new ResponseCallback() {

			@Override
			public void refreshView() {
				dialog.cancel();
				if(!loadCanceled) {
					// An empty response leaves the polyline without points and trackLatLngBounds
					// unset, so only the toast is shown.
					if(trackPolylineOptions.getPoints().size() > 0) {
						aMap.addPolyline(trackPolylineOptions);
						
						txvMileage.setText(mileage + "公里");
						// The second argument is padding in pixels kept around the whole track.
						aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(trackLatLngBounds, 10));
						addStartAndEndMark();
						// The maximum equals the point count, so indices 0 to size-1 map onto the
						// bar.
						prgTime.setMax(trackHistories.size());
						initControls();
					} else {
						ToastUtil.showToast(TrackPlaybackActivity.this, "当前时间没有轨迹");
					}
				}
			}

			@Override
			public void handleResult(String result) {
				if(!loadCanceled) {
					trackHistories = JsonUtil.parseTrackHistories(result);
					
					setTrackParams();
				}
			}

			public void requestFail() {
				dialog.cancel();
				ToastUtil.showToast(TrackPlaybackActivity.this, "数据请求失败");
			}
			
		});
		
	}
	
	/**
	 * Only Play is usable until playback starts.
	 */
	protected void initControls() {
		btnPlay.setEnabled(true);
		btnPause.setEnabled(false);
		btnStop.setEnabled(false);
	}

	/**
	 * Builds the polyline and bounds and sums mileage, skipping negative steps. Example: miles
	 * 100, 103, 0, 5 give 3, then -103 (skipped), then 5, for a total of 8.
	 */
	protected void setTrackParams() {
		trackPolylineOptions.color(Color.GREEN);
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		
		for(int i=0; i<trackHistories.size(); i++) {
			TrackHistory track = trackHistories.get(i);
			trackPolylineOptions.add(track.getLatlng());
			builder.include(track.getLatlng());
			
			if(i>0) {
				int distance = track.getMiles()-trackHistories.get(i-1).getMiles();
				if(distance >= 0) {
					mileage += distance;
				}
			}
		}
		
		// With no points the bounds stay null, which matches the branch in refreshView that draws
		// nothing.
		if(trackHistories.size() > 0) {
			trackLatLngBounds = builder.build();
		}
	}
	
	private void addStartAndEndMark() {
		MarkerOptions startMarkerOptions = new MarkerOptions();
		BitmapDescriptor startBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_position_start);
		startMarkerOptions.icon(startBitmapDescriptor);
		// The start marker goes on the first polyline point and the end marker on the last; with a
		// single point both sit on the same spot.
		startMarkerOptions.position(trackPolylineOptions.getPoints().get(0));
		Marker startMarker = aMap.addMarker(startMarkerOptions);
		startMarker.setAnchor(0.5f, 0.5f);
		
		MarkerOptions endMarkerOptions = new MarkerOptions();
		BitmapDescriptor endBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_position_end);
		endMarkerOptions.icon(endBitmapDescriptor);
		endMarkerOptions.position(trackPolylineOptions.getPoints().get(trackPolylineOptions.getPoints().size()-1));
		Marker endMarker = aMap.addMarker(endMarkerOptions);
		endMarker.setAnchor(0.5f, 0.5f);
		
		// The tracking marker has no position until the first progress update; anchor (0.5, 1)
		// puts the bottom centre of the icon on the point.
		MarkerOptions trackingMarkerOptions = new MarkerOptions();
		BitmapDescriptor trackingBitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_position);
		trackingMarkerOptions.icon(trackingBitmapDescriptor);
		trackingMarker = aMap.addMarker(trackingMarkerOptions);
		trackingMarker.setAnchor(0.5f, 1f);
	}
	
	/**
	 * Only spaces in the times are encoded, so "a b" becomes "a%20b"; every other character is
	 * appended as given.
	 */
	private String getTrackDataUrl() {
		String bt = beginTime.replace(" ", "%20");
		String et = endTime.replace(" ", "%20");
		String url = UrlConstants.URL_GET_TRACK_HISTORY + "auth=" + auth + "&vehicleId="+vehicleId
				+"&beginTime="+bt+"&endTime="+et;
		return url;
	}

	/**
	 * getStringExtra returns null for a missing extra, and string concatenation writes that into
	 * the URL as "null".
	 */
	private void loadParams() {
		Intent intent = getIntent();
		vehicleId = intent.getStringExtra("vehicleId");
		beginTime = intent.getStringExtra("beginTime");
		endTime = intent.getStringExtra("endTime");
		auth = intent.getStringExtra("auth");
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		chbDetails = (CheckBox) findViewById(R.id.chb_details);
		llDetails = (LinearLayout) findViewById(R.id.ll_details);
		txvMileage = (TextView) findViewById(R.id.txv_mileage);
		txvCurrentTime = (TextView) findViewById(R.id.txv_currenttime);
		txvSpeed = (TextView) findViewById(R.id.txv_speed);
		txvStatus = (TextView) findViewById(R.id.txv_status);
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnPause = (Button) findViewById(R.id.btn_pause);
		btnStop = (Button) findViewById(R.id.btn_stop);
		prgTime = (ProgressBar) findViewById(R.id.prg_time);
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				stopPlayback();
				finish();
			}
		});
		chbDetails.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					llDetails.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE hides the details but keeps their layout space.
					llDetails.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnPlay.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				startPlay();
			}
		});
		btnPause.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				pausePlay();
			}
		});
		btnStop.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				stopPlay();
			}
		});
	}

	/**
	 * Used when leaving the screen; unlike stopPlay, it leaves button states and currentProgress
	 * unchanged.
	 */
	protected void stopPlayback() {
		stoped = true;
		if(playTask != null) {
			if(!playTask.isCancelled()) {
				playTask.cancel(true);
			}
		}
	}

	/**
	 * Also called from onPostExecute when the task ends on its own, so reaching the end resets
	 * playback to the start.
	 */
	protected void stopPlay() {
		stoped = true;
		if(playTask != null) {
			playTask.cancel(true);
		}
		currentProgress = -1;
		
		btnPause.setEnabled(false);
		btnPlay.setEnabled(true);
		btnStop.setEnabled(false);
	}

	/**
	 * Keeps currentProgress, so startPlay resumes at the point after the last one shown.
	 */
	protected void pausePlay() {
		stoped = true;
		if(playTask != null) {
			playTask.cancel(true);
		}
		
		btnPause.setEnabled(false);
		btnPlay.setEnabled(true);
		btnStop.setEnabled(true);
	}

	/**
	 * Passes the point count and the current index. Example: after a pause at index 4, the first
	 * index published is 5.
	 */
	protected void startPlay() {
		stoped = false;
		playTask = new PlayTask();
		playTask.execute(trackHistories.size(), currentProgress);
		
		btnPlay.setEnabled(false);
		btnPause.setEnabled(true);
		btnStop.setEnabled(true);
	}
	
	/**
	 * cancel(true) interrupts the sleep and the exception is ignored; the loop then exits on the
	 * stoped check. A cancelled AsyncTask skips onPostExecute, so only a natural end reaches
	 * stopPlay.
	 */
	class PlayTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... params) {
			
			int trackNum = params[0];
			int currentProgressTemp = params[1];
			
			while(true) {
				currentProgressTemp++;
				publishProgress(currentProgressTemp);
				// The index is published before this check. Example: with 3 points starting from
				// -1, it publishes 0, 1, 2, 3 and 4, then breaks; the marker and status methods
				// skip indices outside 0 to 2.
				if(currentProgressTemp > trackNum) {
					break;
				}
				
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				
				if(stoped) {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread, so currentProgress is written there before the three update
			// methods read it.
			currentProgress = values[0];
			updateTrackMarker();
			updateTrackStatus();
			updateProgress();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			stopPlay();
		}
		
	}
	
	/**
	 * Does nothing until the map object exists.
	 */
	protected void changeMapState(boolean isStatellite) {
		if(aMap != null) {
			if(isStatellite) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			} else {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
		}
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void initializeAMap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			UiSettings uiSettings = aMap.getUiSettings();
			uiSettings.setRotateGesturesEnabled(false);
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
		stopPlayback();
		mapView.onDestroy();
	}
	
	/**
	 * Moves the tracking marker and pans the camera only when the point leaves the visible region,
	 * which keeps the current zoom.
	 */
	public void updateTrackMarker() {
		if(currentProgress >=0 && currentProgress < trackHistories.size()) {
			trackingMarker.setPosition(trackHistories.get(currentProgress).getLatlng());
			LatLng latLng = trackHistories.get(currentProgress).getLatlng();
			
			if(!aMap.getProjection().getVisibleRegion().latLngBounds.contains(latLng)) {
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
			}
		}
	}
	
	public void updateProgress() {
		prgTime.setProgress(currentProgress);
	}
	
	public void updateTrackStatus() {
		if(currentProgress >=0 && currentProgress < trackHistories.size()) {
			// Status 0 shows the parked label with getPt on a second line; any other value shows
			// the moving label.
			if(trackHistories.get(currentProgress).getVehicleStatus() == 0) {
				txvStatus.setText("停车\n"+trackHistories.get(currentProgress).getPt());
			} else {
				txvStatus.setText("行驶");
			}
			
			txvSpeed.setText(trackHistories.get(currentProgress).getSpeed()+"公里/时");
			txvCurrentTime.setText(trackHistories.get(currentProgress).getGtime());
		}
	}
	
	/**
	 * 按返回键，销毁activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including Back after the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopPlayback();
			finish();
		}
		return false;
	}
}
