/*
 * Lets the user choose a vehicle and a begin and end time, requests the total mileage for that
 * range and shows it. The vehicle comes from an optional "vehicleInfo" extra or from
 * VehicleSelectionFPActivity, which receives the vehicle groups loaded from preferences. Times
 * default to today from 00:00:00 to 23:59:59 and are changed through a popup of month, day, hour
 * and minute wheels. The start button checks connectivity and that a vehicle is chosen before
 * sending the request. After a total is shown, the start button is hidden; changing the vehicle or
 * either time shows it again and hides the old total, so a total is never left beside inputs it
 * was not computed for.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.datetimepicker.NumericWheelAdapter;
import com.dordatia.beidouonline.common.datetimepicker.WheelView;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.AsyncNetRequest.ResponseCallback;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.NetUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.CancelableDialog;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MileageStatisticsActivity extends Activity{
	/*选择车辆*/
	final public static int REQUEST_CODE_SELECTVEHICLE=1;
	
	private Button btnStartMS;
	private Button btnBack;
	
	private PopupWindow timePickerPopup;
	
	private WheelView monthWheel;
	private WheelView dayWheel;
	private WheelView hourWheel;
	private WheelView minWheel;
	
	private int month;
	private int year;
	private int day;
	private int hour;
	private int minute;
	
	private TextView txvVehicleNum;
	private TextView txvBegintime;
	private TextView txvEndtime;
	private TextView txvSumMileage;
	
	private RelativeLayout rlVehicleNum;
	private RelativeLayout rlBegintime;
	private RelativeLayout rlEndtime;
	
	/**
	 * Stays null until a vehicle arrives by extra or by selection; the start button refuses to run
	 * while it is null, which protects getUrl's getVehicleId call.
	 */
	private VehicleInfo vehicleInfo;
	
	/**
	 * 选择车辆列表
	 */
	private static ArrayList<VehicleType> globleVehicleTypes;
	
	/**
	 * 帐号信息
	 */
	private AccountInfo accountInfo;
	
	/**
	 * Both times are kept as "yyyy-MM-dd HH:mm:ss" text, which is shown on screen and sent
	 * unchanged apart from space escaping.
	 */
	private String beginTime;
	private String endTime;
	
	private String vehicleId; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mileage_statistics);
		// The extra is optional; when it is absent, setVehicle leaves the vehicle label untouched.
		vehicleInfo =(VehicleInfo) getIntent().getSerializableExtra("vehicleInfo");
		loadAccountInfo();
		inItializeView();
		initializeListener();
		loadVehicleGroup();
		setVehicle();
	}
	private void loadVehicleGroup() {
		SharedPreferences sp = getSharedPreferences("beidouonline", Context.MODE_PRIVATE);
		
		String vehicleinfoJson = sp.getString("vehicleinfoJson", "{}");
		
		// Stored in a static field and passed whole to the selection screen; "{}" is the fallback
		// when no vehicle JSON has been saved.
		globleVehicleTypes = JsonUtil.parseVehicleGroup(vehicleinfoJson);
		
		
	}
	private void setVehicle(){
		if(vehicleInfo != null){
			txvVehicleNum.setText(vehicleInfo.getVehicleNo());
		}
	}
	private void initializeListener(){
		rlVehicleNum.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MileageStatisticsActivity.this, VehicleSelectionFPActivity.class);
				intent.putExtra("vehicleTypes",globleVehicleTypes);
				startActivityForResult(intent, REQUEST_CODE_SELECTVEHICLE);
			}
		});
		
		rlBegintime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The id of the label being edited tells showTimeDialog whether it is setting the
				// begin or the end time.
				showTimeDialog(txvBegintime.getId());
			}
		});
		
		rlEndtime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showTimeDialog(txvEndtime.getId());
			}
		});
		
		btnStartMS.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Connectivity is checked first, so when offline the network toast appears even if
				// no vehicle is chosen.
				if(!NetUtil.isOnline(getApplicationContext())){
					ToastUtil.showToast(MileageStatisticsActivity.this, "无网络连接");
					return;
				}
				if(vehicleInfo == null){
					ToastUtil.showToast(MileageStatisticsActivity.this, "请选择车辆");
					return;
				}
				executeMileageStatistics();
			}
		});
		
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void executeMileageStatistics() {
		final CancelableDialog dialog= new CancelableDialog(this, "正在统计，请稍候", null, false);
		dialog.show();
		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(getUrl());
		asyncNetRequest.sendRequest(null, new ResponseCallback() {
			// Holds the raw total set by handleResult; optString's fallback leaves it null when
			// the key is missing.
			String sumMileage = null;
			
			public void requestFail() {
				dialog.cancel();
				ToastUtil.showToast(getApplicationContext(), "数据获取失败");
			}
			
			public void refreshView() {
				dialog.cancel();
				// A JSON null comes back from optString as the text "null"; for example,
				// {"sumMileage":null} and a missing key both end up displayed as 0 km.
				if(sumMileage == null || sumMileage.equals("null")){
					sumMileage = "0";
				}
				showMileage(sumMileage);
			}
			
			public void handleResult(String result) {
				try {
					sumMileage = new JSONObject(result).optString("sumMileage", null);
				} catch (JSONException e) {
					e.printStackTrace();
					// Thrown on, so the request reports a failure instead of a total of 0 km.
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	protected void showMileage(String sumMileage) {
		txvSumMileage.setText("共行驶里程 " + sumMileage +"公里");
		txvSumMileage.setVisibility(View.VISIBLE);
		// The button stays hidden until the vehicle or a time changes, which makes it visible
		// again.
		btnStartMS.setVisibility(View.INVISIBLE);
	}
	private String getUrl(){
		String bt = beginTime.replace(" ", "%20");
		String et = endTime.replace(" ", "%20");
		// Parameters are appended directly to the base constant, and auth is read from the account
		// JSON loaded at creation.
		String url = UrlConstants.URL_MILEAGE_STATISTICS
				+ "auth=" + accountInfo.getAuth()
				+ "&vehicleId=" + vehicleInfo.getVehicleId()
				+ "&beginTime=" + bt
				+ "&endTime=" + et;
		return url;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// A cancelled selection keeps the previous vehicle; an OK result re-shows the start
			// button and hides the old total even if no vehicle object came back.
			if(requestCode == REQUEST_CODE_SELECTVEHICLE && resultCode == RESULT_OK){
				Vehicle v = (Vehicle) data.getSerializableExtra("vehicle");
				btnStartMS.setVisibility(View.VISIBLE);
				txvSumMileage.setVisibility(View.INVISIBLE);
				if(v != null){
					// The selection screen returns a Vehicle, which is mapped to a VehicleInfo
					// with only its id and number copied.
					VehicleInfo vi = new VehicleInfo();
					vi.setVehicleId(v.getVid());
					vi.setVehicleNo(v.getVn());
					vehicleInfo = vi;
					setVehicle();
				}
			}
	}

	/**
	 * 取得帐号信息
	 */
	private void loadAccountInfo(){
		SharedPreferences sp = getSharedPreferences("beidouonline", Context.MODE_PRIVATE);
		
		String accountInfoJson = sp.getString("accountInfoJson", "{}");
		
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}
	
	private void inItializeView(){
		rlVehicleNum = (RelativeLayout) findViewById(R.id.rl_carnumber);
		rlBegintime = (RelativeLayout) findViewById(R.id.rl_begintime);
		rlEndtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		txvVehicleNum = (TextView) findViewById(R.id.txv_carnumber);
		txvBegintime = (TextView) findViewById(R.id.txv_begintime);
		txvEndtime = (TextView) findViewById(R.id.txv_endtime);
		btnStartMS = (Button) findViewById(R.id.btn_startms);
		btnBack = (Button) findViewById(R.id.btn_back);
		txvSumMileage = (TextView) findViewById(R.id.txv_total_mileage);
		Calendar c=Calendar.getInstance(); 
		year = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so it gets +1 below; month index 2 becomes "03".
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		beginTime =
				year + "-"
				+ String.format("%02d",month+1) +"-"
				+ String.format("%02d",day) + " "
				+ "00:00:00";
		endTime = year + "-"
				+ String.format("%02d",month+1) +"-"
				+ String.format("%02d",day) + " "
				+ "23:59:59";
		txvBegintime.setText(beginTime);
		txvEndtime.setText(endTime);
	}
	
	public void showTimeDialog(int id){
		final int viewId = id;
		View view =  LayoutInflater.from(this).inflate(R.layout.market_track_timepicker,null); 
		
		// A new popup and new wheels are built on every open; being focusable lets the popup take
		// touch and key input while shown.
		timePickerPopup = new PopupWindow(view,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		timePickerPopup.setAnimationStyle(R.style.mystyle);
		timePickerPopup.setFocusable(true);
		timePickerPopup.update();
		
		
		timePickerPopup.showAtLocation((View) this.findViewById(R.id.rel), Gravity.BOTTOM, 0, 0);
		
		// Wheel text size scales with screen height: a height of 480 px gives 20 and 960 px gives
		// 40. The field is static, so it applies to every wheel.
		WheelView.TEXT_SIZE = (getWindowManager().getDefaultDisplay().getHeight()) * 20 / 480;
		
		monthWheel = (WheelView)view.findViewById(R.id.month);
		// The year is never picked; year from screen creation is always used, so a range can't
		// cross into another year.
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheel.setLabel("月");
		monthWheel.setCyclic(true);
		dayWheel = (WheelView)view.findViewById(R.id.day);
		// The day wheel offers 1–31 for every month, and the picked number is formatted unchanged.
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
		dayWheel.setLabel("日");
		dayWheel.setCyclic(true);
		hourWheel = (WheelView)view.findViewById(R.id.hour);
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheel.setLabel("时");
		hourWheel.setCyclic(true);
		minWheel = (WheelView)view.findViewById(R.id.mins);
		minWheel.setAdapter(new NumericWheelAdapter(0, 59));
		minWheel.setLabel("分");
		minWheel.setCyclic(true);
		
		monthWheel.setPressed(true);
		dayWheel.setPressed(true);
		hourWheel.setPressed(true);
		hourWheel.setPressed(true);
		
		Calendar c=Calendar.getInstance();
				int curMonth=c.get(Calendar.MONTH);
				int curDay=c.get(Calendar.DAY_OF_MONTH);
			
				// Wheel items are zero-based: the month item equals Calendar.MONTH, and day 15 is
				// item 14.
				monthWheel.setCurrentItem(curMonth);
				dayWheel.setCurrentItem(curDay-1);
				
			TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
			// The begin picker starts at 00:00 and the end picker at 23:59, matching the defaults
			// built in inItializeView.
			if(txvBegintime.getId() == viewId){
				txtTitle.setText("开始时间");
				hourWheel.setCurrentItem(0);
				minWheel.setCurrentItem(0);
			}else{
				txtTitle.setText("结束时间");
				hourWheel.setCurrentItem(23);
				minWheel.setCurrentItem(59);
			}
				
			//点了确定根据选择的时间更新ui
			Button btnSure = (Button)view.findViewById(R.id.btn_sure);
			Button btnCancle = (Button)view.findViewById(R.id.btn_cancel);
			btnSure.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {	
					// Any confirmed time change re-enables the start button and hides the total
					// computed for the old range.
					btnStartMS.setVisibility(View.VISIBLE);
					txvSumMileage.setVisibility(View.INVISIBLE);
					if(txvBegintime.getId() == viewId){
						beginTime =
								year + "-"
								+ String.format("%02d",monthWheel.getCurrentItem()+1) +"-"
								+ String.format("%02d",dayWheel.getCurrentItem()+1) + " "
								+ String.format("%02d",hourWheel.getCurrentItem()) + ":"
								+ String.format("%02d",minWheel.getCurrentItem());
						beginTime  = beginTime + ":00";
						txvBegintime.setText(beginTime);
					}else{
						endTime =
								year + "-"
								+ String.format("%02d",monthWheel.getCurrentItem()+1) +"-"
								+ String.format("%02d",dayWheel.getCurrentItem()+1) + " "
								+ String.format("%02d",hourWheel.getCurrentItem()) + ":"
								+ String.format("%02d",minWheel.getCurrentItem());
						// End times get ":59" seconds while begin times get ":00", so an end of
						// 18:30 becomes 18:30:59 and includes that whole minute.
						endTime  = endTime + ":59";
						txvEndtime.setText(endTime);
					}
					timePickerPopup.dismiss();
					timePickerPopup.setFocusable(false);
				}
			});
			
			//取消
			btnCancle.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {	
					// Cancel closes the popup and leaves both stored times unchanged.
					timePickerPopup.dismiss();
					timePickerPopup.setFocusable(false);
				}
			});
	}
}
