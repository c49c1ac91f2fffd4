/*
 * Shows the user's selected vehicles as markers on a map, refreshes their positions from the
 * server, and can follow one vehicle while drawing its track. The vehicle tree, the stored
 * selection ids, the refresh settings, the account data and the last camera position are all kept
 * in shared preferences named "beidouonline", and onResume re-reads them. A daemon Timer posts to
 * trackHandler, so each periodic refresh runs loadVehicleDetails on the main thread. That
 * request's callback redraws the markers through shwoVehicleInfoOnMap. Markers, their VehicleInfo
 * and their MarkerOptions sit in three parallel lists, so a tapped marker's index finds the data
 * for its info window.
 */
package com.dordatia.beidouonline.locate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.dordatia.beidouonline.apply.ApplyActivity;
import com.dordatia.beidouonline.apply.TPSettingsActivity;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.AccountUtil;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.MarkerOptionsUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.locate.adapter.SimpleVehicleListAdapter;
import com.dordatia.beidouonline.locate.entity.LocateParam;
import com.dordatia.beidouonline.locate.entity.UserMapStatus;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LocateActivity extends Activity implements LocationSource, AMapLocationListener,
		AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener, AMap.OnCameraChangeListener {
	private ImageView imvLocateLogo;
	private CheckBox chbList;
	private ImageView imvSelectcar;
	private ImageView imvSettings;
	private ListView lsvSelectedVehicle;
	private RelativeLayout rlSelectedVehicle;
	private EditText edtFilter;
	private CheckBox chbStatellite;
	private CheckBox chbRefresh;
	private CheckBox chbLocating;
	private MapView mapView;
	/**
	 * While false, loadVehicleGroup re-marks the freshly parsed tree from the stored id list.
	 */
	private boolean inited = false;
	private static final int REQUEST_CODE_CARSELECTION = 1;
	private static final int REQUEST_CODE_LOCATEPARAM = 2;
	public static int selectedCount = 0;
	public static int maxSelected = 100;
	/**
	 * Flat list of vehicles whose selected flag is set anywhere in globleVehicleTypes, rebuilt by
	 * getSelectedVehicles; it supplies both the request ids and the list panel's rows.
	 */
	private ArrayList<Vehicle> selectedVehicles;
	private SimpleVehicleListAdapter listAdapter;
	/**
	 * Result of the latest filter pass; the adapter shows it only while the filter text is not
	 * empty.
	 */
	private ArrayList<Vehicle> filteredVehicles;
	/**
	 * vehicleInfos, vehicleMarkers and vehicleMarkerOptions hold entries for the same vehicle at
	 * the same index; the info-window lookup depends on this, so the redraw methods clear and
	 * append all three together.
	 */
	private List<VehicleInfo> vehicleInfos = new ArrayList<VehicleInfo>();// 当前所选车辆信息
	private List<Marker> vehicleMarkers = new ArrayList<Marker>();// 标记
	private List<MarkerOptions> vehicleMarkerOptions = new ArrayList<MarkerOptions>();

	/**
	 * Comma-separated id string as stored in preferences, with a trailing comma when it was
	 * written from appendSelectedVehicleIds.
	 */
	private String selectedVehicleIds;
	/**
	 * Static vehicle tree: entries of type "1" are cast to Vehicle leaves and entries of type "2"
	 * to VehicleGroup nodes holding further entries; other screens read it through
	 * getGlobleVehicleTypes.
	 */
	private static ArrayList<VehicleType> globleVehicleTypes;
	public static AccountInfo accountInfo;
	private AMap aMap;
	/**
	 * Parsed from preferences; read for auto-refresh on or off, the timer period, and whether
	 * markers show the vehicle number, which also sets the marker anchor.
	 */
	private LocateParam locateParam;
	private LocationManagerProxy locationManager;
	private Timer trackTimer;
	private TrackTimerTask trackTimerTask;
	private TextWatcher filterTextWatcher;
	/**
	 * trackOpened and vehicleId together pick the one vehicle being followed; on each redraw its
	 * position is appended to trackPolylineOptions and the camera pans to it.
	 */
	private boolean trackOpened = false;

	/**
	 * Accumulates track points across refreshes; the drawn Polyline is removed and re-added from
	 * these options on every redraw, and stopAutoRefresh or a track start or cancel empties it.
	 */
	private PolylineOptions trackPolylineOptions = new PolylineOptions();
	private Polyline trackPolyline;
	private UserMapStatus userMapStatus;
	private String vehicleId;

	/**
	 * TrackTimerTask runs on the Timer's thread and only sends a message here; this handler, built
	 * with the activity on the main thread, runs the refresh there and skips it when the user is
	 * not logged in.
	 */
	@SuppressLint("HandlerLeak")
	Handler trackHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (AccountUtil.checkLogin(getApplicationContext())) {
				loadVehicleDetails();
			}
		}
	};
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes to it only while
	 * it is non-null.
	 */
	private LocationSource.OnLocationChangedListener mListener;

	/**
	 * Views are looked up and listeners attached first; mapView.onCreate receives the saved state
	 * before initializeAMap asks the view for its map.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locate);
		initializeView();
		initializeListener();
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);

		initializeAMap();

	}

	/**
	 * Runs on every return to the screen: closes the list panel, reloads settings, account and
	 * vehicle tree from preferences, then starts a fresh timer when logged in with auto-refresh
	 * on, or stops any timer when logged out.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		rlSelectedVehicle.setVisibility(View.GONE);
		chbList.setChecked(false);
		loadLocateParam();
		initAccountInfo();
		if (AccountUtil.checkLogin(this)) {
			loadVehicleGroup();
			if (locateParam.isAutoRefresh()) {
				startAutoRefresh(true);
			}
		} else {
			stopAutoRefresh();
		}
	}

	/**
	 * Cancels timer and task, either of which may still be null before the first start, and drops
	 * the collected track points so the next track starts empty.
	 */
	private void stopAutoRefresh() {
		if (trackTimer != null) {
			trackTimer.cancel();
		}
		if (trackTimerTask != null) {
			trackTimerTask.cancel();
		}
		trackPolylineOptions.getPoints().clear();

	}

	/**
	 * With forceStopPre false nothing happens. With true, any previous timer is cancelled and a
	 * new daemon Timer is made, because a cancelled Timer cannot be scheduled again; the task
	 * fires at once and then every getRefreshInterval() milliseconds.
	 */
	private void startAutoRefresh(boolean forceStopPre) {
		if (forceStopPre) {
			if (trackTimerTask != null) {
				trackTimerTask.cancel();
			}
			if (trackTimer != null) {
				trackTimer.cancel();
			}
			// This is the only place the track colour is set, when a timer starts.
			trackPolylineOptions.color(Color.RED);
			trackTimer = new Timer(true);
			trackTimerTask = new TrackTimerTask();
			trackTimer.schedule(trackTimerTask, 0L, locateParam.getRefreshInterval());
		}
	}

	private void initAccountInfo() {
		// A missing preference falls back to "{}", so the parser always gets a string; the result
		// replaces the static accountInfo shared with other screens.
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		String accountInfoJson = preferences.getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}

	private void loadLocateParam() {
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		String lpJson = preferences.getString("locateParam", "{}");
		locateParam = JsonUtil.parseLocateParam(lpJson);
	}

	/**
	 * Rebuilds the tree from preferences, re-applies the stored ids while inited is false, and
	 * flattens the selected leaves into selectedVehicles; it runs on resume and again before the
	 * selection screen opens.
	 */
	private void loadVehicleGroup() {
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		String vehicleinfoJson = preferences.getString("vehicleinfoJson", "{}");
		globleVehicleTypes = JsonUtil.parseVehicleGroup(vehicleinfoJson);
		Log.i("beidou", "vehicleinfoJson --json：==" + globleVehicleTypes.toString());
		selectedVehicleIds = preferences.getString("selectedVehicleIds", "");
		if (!inited) {
			markSelectedVehicles(selectedVehicleIds, globleVehicleTypes);
		}
		selectedVehicles = getSelectedVehicles(globleVehicleTypes);
	}

	private void initializeView() {
		imvLocateLogo = (ImageView) findViewById(R.id.imv_locate_logo);
		chbList = (CheckBox) findViewById(R.id.chb_list);
		imvSelectcar = (ImageView) findViewById(R.id.imv_selectcar);
		imvSettings = (ImageView) findViewById(R.id.imv_settings);
		lsvSelectedVehicle = (ListView) findViewById(R.id.lsv_selectedvehicle);
		rlSelectedVehicle = (RelativeLayout) findViewById(R.id.rl_selectedvehicle);
		edtFilter = (EditText) findViewById(R.id.edt_filter);
		chbStatellite = (CheckBox) findViewById(R.id.chb_statellite);
		chbRefresh = (CheckBox) findViewById(R.id.chb_refresh);
		chbLocating = (CheckBox) findViewById(R.id.chb_locating);
	}

	private void initializeListener() {
		// Shared by the logo and the list checkbox: each click builds a new adapter over the
		// current selectedVehicles, then toggles the panel; closing it hides the keyboard and
		// opening it resets the filter.
		View.OnClickListener showListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listAdapter = new SimpleVehicleListAdapter(selectedVehicles, LocateActivity.this);
				lsvSelectedVehicle.setAdapter(listAdapter);
				AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The list the adapter shows at the moment of the click, full or filtered.
						Vehicle v = listAdapter.getVehicles().get(position);
						animateToSelectedVehicle(v);
						// Closing the panel and unchecking the box together keep them in step for
						// the next toggle.
						rlSelectedVehicle.setVisibility(View.GONE);
						chbList.setChecked(false);
					}
				};
				lsvSelectedVehicle.setOnItemClickListener(listener);
				if (rlSelectedVehicle.getVisibility() == View.VISIBLE) {
					rlSelectedVehicle.setVisibility(View.GONE);
					chbList.setChecked(false);
					closeInputMethod();
				} else {
					rlSelectedVehicle.setVisibility(View.VISIBLE);
					chbList.setChecked(true);
					initializeVehicleFilter();
				}
			}

			private void initializeVehicleFilter() {
				// Removing the old watcher first keeps a single watcher on the field however often
				// the panel opens.
				edtFilter.removeTextChangedListener(filterTextWatcher);
				filterTextWatcher = new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						// Runs after onTextChanged has rebuilt filteredVehicles; empty text shows
						// the full selection again.
						if (edtFilter.getText().toString().equals("")) {
							listAdapter.setVehicles(selectedVehicles);
						} else {
							listAdapter.setVehicles(filteredVehicles);
						}
						listAdapter.notifyDataSetChanged();
						lsvSelectedVehicle.setAdapter(listAdapter);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						String cond = edtFilter.getText().toString();
						if (cond != null) {
							filteredVehicles = getFilteredVehicles(cond);
						}
					}

					// Case-sensitive substring match on getVn(); vehicles with a null number never
					// match. For example, text "A1" keeps "ZA12" but not "a12".
					private ArrayList<Vehicle> getFilteredVehicles(String cond) {
						ArrayList<Vehicle> list = new ArrayList<Vehicle>();
						for (Vehicle v : selectedVehicles) {
							if (v.getVn() != null && v.getVn().contains(cond)) {
								list.add(v);
							}
						}
						return list;
					}

				};
				// The field is cleared before the new watcher is attached, so this reset does not
				// run a filter pass.
				edtFilter.setText("");
				edtFilter.addTextChangedListener(filterTextWatcher);
			}
		};
		imvLocateLogo.setOnClickListener(showListener);
		chbList.setOnClickListener(showListener);
		imvSelectcar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AccountUtil.checkLogin(getApplicationContext())) {
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				} else {
					// Reparsing first means the selection screen receives the tree with the stored
					// selection applied; its result returns under REQUEST_CODE_CARSELECTION.
					loadVehicleGroup();
					Intent intent = new Intent();
					intent.setClass(LocateActivity.this, VehicleSelectionActivity.class);
					intent.putExtra("globleVehicleTypes", globleVehicleTypes);
					startActivityForResult(intent, REQUEST_CODE_CARSELECTION);
				}
			}
		});
		imvSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AccountUtil.checkLogin(getApplicationContext())) {
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				} else {
					Intent intent = new Intent();
					intent.setClass(LocateActivity.this, LocateSettingsActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LOCATEPARAM);
				}
			}
		});
		chbStatellite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton chb, boolean checked) {
				changeMapState(checked);

			}
		});
		// Works as a one-shot button: checking it fetches positions, and a redraw or a failed
		// request unchecks it again; unchecking does nothing.
		chbRefresh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!AccountUtil.checkLogin(getApplicationContext())) {
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				} else if (isChecked) {
					loadVehicleDetails();
				}
			}
		});
		chbLocating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Turns the device-location layer on or off; onPause also turns it off without
			// touching the checkbox.
			@Override
			public void onCheckedChanged(CompoundButton chb, boolean checked) {
				if (checked) {
					activateLocating();
				} else {
					deactivateLocating();
				}
			}
		});
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden through the filter field's window token only when the input
		// method reports itself active.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(edtFilter.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Finds the vehicle's last fetched position by id in vehicleInfos and zooms there at level 19;
	 * a null id, or a vehicle missing from the latest response, leaves the camera where it is.
	 */
	private void animateToSelectedVehicle(Vehicle v) {
		if (v.getVid() != null) {
			for (VehicleInfo vi : vehicleInfos) {
				if (v.getVid().equals(vi.getVehicleId())) {
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(vi.getLat(), vi.getLng()),
							19);
					aMap.animateCamera(cameraUpdate);
				}
			}
		}

	}

	/**
	 * 改变地图显示样式
	 */
	protected void changeMapState(boolean isStatellite) {
		// The map type changes only once the map exists.
		if (aMap != null) {
			if (isStatellite) {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			} else {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			}
		}
	}

	private void initializeAMap() {
		// The null check makes setup run once: marker clicks, info windows, map clicks and camera
		// moves all route to this activity, rotation is disabled, and the camera starts at the
		// position saved by onCameraChangeFinish.
		if (aMap == null) {
			aMap = mapView.getMap(); // 初始化地图
			aMap.setOnMarkerClickListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapClickListener(this);
			aMap.setOnCameraChangeListener(this);
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			aMap.getUiSettings().setRotateGesturesEnabled(false);
			animateLastStatus();
		}
	}

	private void animateLastStatus() {
		// Reads the saved camera; with nothing saved the parser gets "{}", and whatever lat, lng
		// and zoom it returns are used unchanged.
		loadUserMapStatus();
		LatLng latLng = new LatLng(userMapStatus.getLat(), userMapStatus.getLng());
		float zoom = userMapStatus.getZoom();
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, zoom);
		aMap.animateCamera(update);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CARSELECTION && resultCode == RESULT_OK) {
			// After selection: flatten the selected flags in globleVehicleTypes, persist their ids
			// so later loads can restore them, then fetch positions for the new set.
			selectedVehicles = getSelectedVehicles(globleVehicleTypes);
			StringBuffer sb = new StringBuffer();
			appendSelectedVehicleIds(sb, globleVehicleTypes);
			storeSelectedVids(sb.toString());
			loadVehicleDetails();
		} else if (requestCode == REQUEST_CODE_LOCATEPARAM && resultCode == RESULT_OK) {
			// After settings: re-read the parameters; startAutoRefresh(true) replaces any running
			// timer so a changed interval takes effect, otherwise the timer is stopped.
			loadLocateParam();
			if (locateParam.isAutoRefresh()) {
				startAutoRefresh(true);
			} else {
				stopAutoRefresh();
			}
		}
	}

	private void storeSelectedVids(String selectedVehicleIds) {
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("selectedVehicleIds", selectedVehicleIds);
		// commit() writes to storage before returning.
		editor.commit();
	}

	/**
	 * Depth-first walk appending each selected leaf's id and a comma; selected vehicles 5 and 7,
	 * with 7 inside a group, give "5,7,".
	 */
	private void appendSelectedVehicleIds(StringBuffer sb, ArrayList<VehicleType> globleVehicleTypes) {
		for (VehicleType gvt : globleVehicleTypes) {
			if ("1".equals(gvt.getType())) {
				Vehicle gv = (Vehicle) gvt;
				if (gv.getIsSelected()) {
					sb.append(gv.getVid() + ",");
				}
			} else if ("2".equals(gvt.getType())) {
				VehicleGroup gvg = (VehicleGroup) gvt;
				appendSelectedVehicleIds(sb, gvg.getVehicles());
			}
		}

	}

	/**
	 * Sets the selected flag on each leaf whose id appears in vids, descending into groups; it
	 * only sets flags and never clears them.
	 */
	private void markSelectedVehicles(String vids, ArrayList<VehicleType> globleVehicleTypes) {
		for (VehicleType gvt : globleVehicleTypes) {
			if ("1".equals(gvt.getType())) {
				// Commas around both sides stop partial ids from matching: stored "112,3," becomes
				// ",112,3,," which does not contain ",12,".
				Vehicle gv = (Vehicle) gvt;
				// match whole ids in the comma-separated list
				if (vids != null && (("," + vids + ",").contains("," + gv.getVid() + ","))) {
					gv.setIsSelected(true);
				}
			} else if ("2".equals(gvt.getType())) {
				VehicleGroup gvg = (VehicleGroup) gvt;
				markSelectedVehicles(vids, gvg.getVehicles());
			}
		}

	}

	/**
	 * Requests the latest info for every selected vehicle in one POST carrying the auth token and
	 * the comma-joined ids; does nothing while selectedVehicles is still null, and reloads account
	 * info first when the token is empty.
	 */
	private void loadVehicleDetails() {
		if (selectedVehicles != null) {
			String vids = getVehicleIds(selectedVehicles);
			AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
			if (accountInfo.getAuth() == null || accountInfo.getAuth().equals("")) {
				initAccountInfo();
			}
			String url = UrlConstants.URL_VEHICLEINFO_MULTI;
			asyncNetRequest.setUrl(url);
			asyncNetRequest.setMethodType("POST");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("auth", accountInfo.getAuth()));
			params.add(new BasicNameValuePair("vehicleId", vids));
			asyncNetRequest.sendRequest(params, new AsyncNetRequest.ResponseCallback() {
				// Carries the parsed result from handleResult to refreshView; if refreshView ran
				// with it still empty, the redraw would leave no markers.
				ArrayList<VehicleInfo> list = new ArrayList<VehicleInfo>();

				@Override
				public void requestFail() {
					ToastUtil.showToast(LocateActivity.this, "车辆信息获取失败");
					// Unchecking re-arms the refresh checkbox after a failed fetch.
					chbRefresh.setChecked(false);

				}

				@Override
				public void refreshView() {
					shwoVehicleInfoOnMap(list);
				}

				@Override
				public void handleResult(String result) {
					list = JsonUtil.parseVehicleInfo(result, true);
				}
			});

		}
	}

	/**
	 * Replaces everything drawn: removes the old polyline and markers, clears the parallel lists,
	 * then adds one marker per vehicle, anchored near its left edge when the number label shows
	 * and centred otherwise. For the followed vehicle the point joins the track and the camera
	 * pans without changing zoom; the polyline is then rebuilt from all collected points and the
	 * refresh box unchecked.
	 */
	protected void shwoVehicleInfoOnMap(ArrayList<VehicleInfo> list) {
		if (trackPolyline != null) {
			trackPolyline.remove();
		}
		for (Marker m : vehicleMarkers) {
			m.remove();
		}
		vehicleInfos.clear();
		vehicleMarkerOptions.clear();
		vehicleMarkers.clear();
		for (VehicleInfo vi : list) {
			MarkerOptions markerOptions = MarkerOptionsUtil.generateVehicleMarker(vi, locateParam.isShowVN(),
					getApplicationContext());
			LatLng latLng = new LatLng(vi.getLat(), vi.getLng());
			if (trackOpened && vehicleId != null && vehicleId.equals(vi.getVehicleId())) {
				trackPolylineOptions.add(latLng);
				CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
				aMap.animateCamera(cameraUpdate);
			}
			Marker marker = aMap.addMarker(markerOptions);

			if (locateParam.isShowVN()) {
				marker.setAnchor(0.1f, 0.5f);
			} else {
				marker.setAnchor(0.5f, 0.5f);
			}
			marker.setPosition(latLng);
			marker.setTitle(vi.getVehicleNo());

			vehicleInfos.add(vi);
			vehicleMarkerOptions.add(markerOptions);
			vehicleMarkers.add(marker);

		}
		trackPolyline = aMap.addPolyline(trackPolylineOptions);
		chbRefresh.setChecked(false);
	}

	/**
	 * Single-vehicle form with the same steps; afterwards only this vehicle has a marker.
	 */
	protected void shwoVehicleInfoOnMap(VehicleInfo vi) {
		if (trackPolyline != null) {
			trackPolyline.remove();
		}
		for (Marker m : vehicleMarkers) {
			m.remove();
		}
		vehicleInfos.clear();
		vehicleMarkerOptions.clear();
		vehicleMarkers.clear();

		MarkerOptions markerOptions = MarkerOptionsUtil.generateVehicleMarker(vi, locateParam.isShowVN(),
				getApplicationContext());
		LatLng latLng = new LatLng(vi.getLat(), vi.getLng());
		if (trackOpened && vehicleId != null && vehicleId.equals(vi.getVehicleId())) {
			trackPolylineOptions.add(latLng);
			CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(latLng);
			aMap.animateCamera(cameraUpdate);
		}
		Marker marker = aMap.addMarker(markerOptions);

		if (locateParam.isShowVN()) {
			marker.setAnchor(0.1f, 0.5f);
		} else {
			marker.setAnchor(0.5f, 0.5f);
		}
		marker.setPosition(latLng);
		marker.setTitle(vi.getVehicleNo());

		vehicleInfos.add(vi);
		vehicleMarkerOptions.add(markerOptions);
		vehicleMarkers.add(marker);

		trackPolyline = aMap.addPolyline(trackPolylineOptions);
		chbRefresh.setChecked(false);

	}

	/**
	 * Joins ids with commas and no trailing comma: [A, B, C] gives "A,B,C", one vehicle gives "A",
	 * an empty list gives "". The loop stops one short so the last id is appended without a
	 * separator.
	 */
	private String getVehicleIds(ArrayList<Vehicle> vs) {
		String ids = "";
		for (int i = 0; i < vs.size() - 1; i++) {
			Vehicle v = vs.get(i);
			ids += v.getVid() + ",";
		}
		if (vs.size() > 0) {
			ids += vs.get(vs.size() - 1).getVid();
		}
		return ids;
	}

	/**
	 * Depth-first flatten into selected leaves in tree order; a null tree gives an empty list, and
	 * entries of any other type are skipped.
	 */
	private ArrayList<Vehicle> getSelectedVehicles(List<VehicleType> vehicleTypes) {
		ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();
		if (vehicleTypes != null) {
			for (VehicleType vt : vehicleTypes) {
				if ("1".equals(vt.getType())) {
					Vehicle v = (Vehicle) vt;
					if (v.getIsSelected()) {
						vehicles.add(v);
					}
				} else if ("2".equals(vt.getType())) {
					VehicleGroup vg = (VehicleGroup) vt;
					vehicles.addAll(getSelectedVehicles(vg.getVehicles()));
				}
			}
			return vehicles;
		} else {
			return vehicles;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivateLocating();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		deactivate();
		stopAutoRefresh();
	}

	private void activateLocating() {
		// Registering this activity as the location source lets the map hand its listener to
		// activate once the location layer is enabled.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 是否可触发定位并显示定位层
		aMap.setMyLocationType(2);
	}

	private void deactivateLocating() {
		deactivate();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			// Only fixes reporting error code 0 reach the map.
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			}
		}
	}

	/**
	 * The platform listener callbacks here have empty bodies; fixes are handled by the
	 * AMapLocation overload above.
	 */
	@Override
	public void onLocationChanged(Location location) {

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

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
		}
		// network location, every 10 s or 10 m
		locationManager.requestLocationData("lbs", 10 * 1000, 10, this);
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Opens the marker's own info window, which render() fills; returning true consumes the
		// click so the map does not apply its own default marker handling.
		marker.showInfoWindow();
		return true;
	}

	@Override
	public View getInfoContents(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.invowindow_carabs, null);
		int markerIndex = vehicleMarkers.indexOf(marker);
		if (markerIndex >= 0) {
			VehicleInfo vehicleInfo = vehicleInfos.get(markerIndex);
			render(vehicleInfo, infoWindow);
		}
		return infoWindow;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = getLayoutInflater().inflate(R.layout.invowindow_carabs, null);
		int markerIndex = vehicleMarkers.indexOf(marker);
		if (markerIndex >= 0) {
			final VehicleInfo vehicleInfo = vehicleInfos.get(markerIndex);
			render(vehicleInfo, infoWindow);
		}
		return infoWindow;
	}

	/**
	 * Fills the info-window fields and wires its buttons to the given vehicle; the text filling
	 * sits in a try block so a failure there still leaves the buttons wired.
	 */
	public View render(final VehicleInfo vehicleInfo, View infoWindow) {
		TextView txvVN = (TextView) infoWindow.findViewById(R.id.txv_carnum);
		TextView txvVS = (TextView) infoWindow.findViewById(R.id.txv_carstatus);
		TextView txvVT = (TextView) infoWindow.findViewById(R.id.txv_cartime);
		TextView txvVP = (TextView) infoWindow.findViewById(R.id.txv_carposition);
		TextView txvVM = (TextView) infoWindow.findViewById(R.id.txv_carmileage);
		LinearLayout llTrack = (LinearLayout) infoWindow.findViewById(R.id.ll_track);
		TextView txvTrack = (TextView) infoWindow.findViewById(R.id.txv_track);
		LinearLayout llPlayback = (LinearLayout) infoWindow.findViewById(R.id.ll_playback);
		LinearLayout llDetails = (LinearLayout) infoWindow.findViewById(R.id.ll_details);
		LinearLayout llZoomin = (LinearLayout) infoWindow.findViewById(R.id.ll_zoomin);
		try {

			txvVN.setText(vehicleInfo.getVehicleNo());

			String status = "";
			// When getVehicleStatus() is 0 the text starts with a label and getPt(); machine
			// status, speed and "km/h" follow in every case.
			if (vehicleInfo.getVehicleStatus() == 0) {
				status = "停车(" + vehicleInfo.getPt() + ")  ";
			}
			status += vehicleInfo.getMachineStatus() + " 速度：" + vehicleInfo.getSpeed() + "km/h";
			txvVS.setText(status);
			txvVT.setText(vehicleInfo.getGpsTime());
			String vl = vehicleInfo.getLocation();
			// Every "、" is stripped from the address before display.
			if (vl != null) {
				vl = vl.replace("、", "");
			}
			txvVP.setText(vl);
			txvVM.setText(vehicleInfo.getTodayMile() + "公里");
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoWindow.setOnClickListener(null);
		// The track button toggles: on the followed vehicle it cancels following and drops the
		// points; on any other vehicle it records that id and, when logged in, starts following it
		// with an empty track, replacing any earlier target.
		if (trackOpened && vehicleId != null && vehicleId.equals(vehicleInfo.getVehicleId())) {
			txvTrack.setText("取消");
			llTrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideAllInfoWindows();
					trackOpened = false;
					trackPolylineOptions.getPoints().clear();
					if (!AccountUtil.checkLogin(getApplicationContext())) {
						ToastUtil.showToast(getApplicationContext(), "您还没有登录");
					}
				}
			});
		} else {
			llTrack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					vehicleId = vehicleInfo.getVehicleId();
					hideAllInfoWindows();
					if (!AccountUtil.checkLogin(getApplicationContext())) {
						ToastUtil.showToast(getApplicationContext(), "您还没有登录");
					} else {
						trackOpened = true;
						trackPolylineOptions.getPoints().clear();
					}
				}

			});
		}
		// Playback, details and zoom each act on the vehicle captured when this window was
		// rendered.
		llPlayback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCarPlayback(vehicleInfo);

			}

		});
		llDetails.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCarDetails(vehicleInfo);
			}

		});
		llZoomin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomAndCenter(vehicleInfo);

			}
		});
		return infoWindow;
	}

	protected void zoomAndCenter(VehicleInfo vehicleInfo) {
		// Uses the same zoom level 19 as the list-panel jump.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
				new LatLng(vehicleInfo.getLat(),vehicleInfo.getLng()), 19);
		aMap.animateCamera(update);
	}

	public void hideAllInfoWindows() {
		for (Marker m : vehicleMarkers) {
			m.hideInfoWindow();
		}
	}

	protected void startCarPlayback(VehicleInfo vehicleInfo) {
		// Opens the playback settings screen with the vehicle, the account and ApplyActivity's
		// playback request code as extras.
		if (!AccountUtil.checkLogin(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), "您还没有登录");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, TPSettingsActivity.class);
			intent.putExtra("vehicleInfo", vehicleInfo);
			intent.putExtra("accountInfo", accountInfo);
			intent.putExtra("functionCode", ApplyActivity.REQUEST_CODE_TRACKPLAYBACK);
			startActivity(intent);
		}
	}

	protected void startCarDetails(VehicleInfo vehicleInfo) {
		if (!AccountUtil.checkLogin(getApplicationContext())) {
			ToastUtil.showToast(getApplicationContext(), "您还没有登录");
		} else {
			Intent intent = new Intent();
			intent.setClass(this, VehicleDetailsActivity.class);
			intent.putExtra("vehicleInfo", vehicleInfo);
			intent.putExtra("accountInfo", accountInfo);
			startActivity(intent);
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping empty map closes any open info window.
		for (Marker m : vehicleMarkers) {
			if (m != null) {
				m.hideInfoWindow();
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		LatLng latLng = cameraPosition.target;
		float zoom = cameraPosition.zoom;
		float tilt = cameraPosition.tilt;
		UserMapStatus status = new UserMapStatus();
		status.setLat(latLng.latitude);
		status.setLng(latLng.longitude);
		status.setZoom(zoom);
		status.setTilt(tilt);
		String userStatusJson = JsonUtil.parseUserMapStatus(status);
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("userStatusJson", userStatusJson);
		editor.commit();

	}

	private void loadUserMapStatus() {
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		String userStatusJson = preferences.getString("userStatusJson", "{}");
		userMapStatus = JsonUtil.parseUserMapStatus(userStatusJson);
	}

	/**
	 * Runs on the Timer's thread, so it only posts message 0 to trackHandler.
	 */
	class TrackTimerTask extends TimerTask {

		@Override
		public void run() {
			trackHandler.sendEmptyMessage(0);
		}

	}

	/**
	 * Gives other screens the tree last parsed by loadVehicleGroup; it is null until the first
	 * load.
	 */
	public static ArrayList<VehicleType> getGlobleVehicleTypes() {
		return globleVehicleTypes;
	}

	/**
	 * Replaces the shared account; initAccountInfo overwrites it again on the next resume.
	 */
	public static void setAccountInfo(AccountInfo accountInfo) {
		LocateActivity.accountInfo = accountInfo;
	}

}
