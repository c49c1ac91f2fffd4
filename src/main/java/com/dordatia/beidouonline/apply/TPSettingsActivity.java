/*
 * Collects the inputs for one of several vehicle features and starts the matching screen with
 * them. The inputs are a vehicle, a begin and end time and, for finding a car, a walk or drive
 * mode with a driving strategy. onCreate reads a preselected vehicle and a function code from the
 * launching intent, loads account and vehicle-group JSON from shared preferences, then finds the
 * views and tailors them to the function code. The vehicle is replaced through a selection screen
 * whose pick arrives in onActivityResult, and times are changed through a bottom popup of wheels.
 * The confirm button packs the shared fields into an intent and dispatches on the function code.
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
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.navi.AMapNavi;
import com.dordatia.beidouonline.common.datetimepicker.NumericWheelAdapter;
import com.dordatia.beidouonline.common.datetimepicker.WheelView;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.util.ArrayList;
import java.util.Calendar;

public class TPSettingsActivity extends Activity{
	/**
	 * Request code used when opening the vehicle selection screen and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_SELECTVEHICLE = 1;
	private RelativeLayout rlVehicleNum, rlBegintime, rlEndtime;
	private TextView txvTitle, txvVehicleNum, txvBegintime, txvEndtime;
	private Button btnConfirm, btnBack;
	private View viewSplitor;
	private LinearLayout llNavControl;//导航控制面板
	private RadioGroup rdgDrivingStraotgy;//驾车导航策略
	private RadioButton chbWalkroute,chbDriveroute,chbDrivingdefault,chbDrivingsavemoney,
						chbDrivingshortdistance,chbDrivingnoexpressways,chbdrivingfastesttime,chbDrivingavoidcongestion;
	private int functionCode = 0;//0：未知；1：轨迹回放；2：寻车；3：点火统计;5：跟踪
	/**
	 * Comes from the intent or from a selection; while null, confirm shows a toast instead of
	 * starting anything.
	 */
	private VehicleInfo vehicleInfo;
	private boolean isDriveMode = true;//是否为驾车导航
	private int driveStratogy = AMapNavi.DrivingDefault;//驾车导航策略
	private PopupWindow timePickerPopup;
    private WheelView monthWheel,dayWheel,hourWheel,minWheel;
    /**
     * year, month and day are set to today by inItializeView, and year is reused for every time
     * the picker builds.
     */
    private int    year,month,day,hour,minute;
    /**
     * Strings in year-month-day hour:minute:second form, sent unchanged on confirm. inItializeView
     * gives their defaults and the picker overwrites them.
     */
    private String beginTime, endTime;
    private AccountInfo accountInfo;
    private String vehicleId;
	/**
	 * Static, so it is shared by all instances and replaced by each onCreate.
	 */
	private static ArrayList<VehicleType> globleVehicleTypes = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tpsettings);
		// Both extras must be read before inItializeView, which branches on functionCode.
		// setVehicle runs last because it needs txvVehicleNum found.
		vehicleInfo = (VehicleInfo)getIntent().getSerializableExtra("vehicleInfo");
		functionCode = getIntent().getIntExtra("functionCode", 0);
		loadAccountInfo();
		inItializeView();
		initializeListener();
		loadVehicleGroup();
		setVehicle();
	}
	private void loadVehicleGroup() {
		SharedPreferences preferences = getSharedPreferences(
				"beidouonline", Context.MODE_PRIVATE);
		// A missing key falls back to an empty JSON object; the parsed groups are later handed to
		// the selection screen.
		String vehicleinfoJson = preferences.getString("vehicleinfoJson", "{}");
		globleVehicleTypes = JsonUtil.parseVehicleGroup(vehicleinfoJson);
	}
	private void setVehicle() {
		if(vehicleInfo!=null){
			txvVehicleNum.setText(vehicleInfo.getVehicleNo());
		}
	}
	private void initializeListener() {
		rlVehicleNum.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(TPSettingsActivity.this, VehicleSelectionFPActivity.class);
				// The selection screen gets the groups loaded in onCreate; its pick comes back
				// through onActivityResult under this request code.
				intent.putExtra("vehicleTypes", globleVehicleTypes);
				startActivityForResult(intent, REQUEST_CODE_SELECTVEHICLE);
			}
		});
		rlBegintime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog(txvBegintime.getId());
			}
		});
		rlEndtime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimeDialog(txvEndtime.getId());
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The times are sent for every function code, even where their rows are hidden and
				// they keep today's defaults. A function code matching no branch builds the intent
				// but starts nothing.
				if(vehicleInfo==null){
					ToastUtil.showToast(TPSettingsActivity.this, "请选择车辆");
				}else{
					Intent intent = new Intent();
					intent.putExtra("vehicleId", vehicleInfo.getVehicleId());
					intent.putExtra("beginTime", beginTime);
					intent.putExtra("endTime", endTime);
					// accountInfo is always loaded in onCreate before this listener can fire.
					intent.putExtra("auth", accountInfo.getAuth());
					
					if(functionCode == ApplyActivity.REQUEST_CODE_TRACKPLAYBACK){
						intent.setClass(TPSettingsActivity.this, TrackPlaybackActivity.class);
						startActivity(intent);
					}else if(functionCode == ApplyActivity.REQUEST_CODE_FINDCAR){
						// Only the find-car screen gets the travel mode and strategy chosen in the
						// panel shown for it.
						intent.putExtra("isDriveMode", isDriveMode);
						intent.putExtra("driveStratogy", driveStratogy);
						intent.setClass(TPSettingsActivity.this, VehicleNavActivity.class);
						startActivity(intent);
					}else if(functionCode == ApplyActivity.REQUEST_CODE_IGNITIONSTATISTICS){
						intent.setClass(TPSettingsActivity.this, IgnitionStatictiscActivity.class);
						startActivity(intent);
					}else if(functionCode == ApplyActivity.REQUEST_CODE_TRACKING){
						intent.setClass(TPSettingsActivity.this, TrackingActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		// One listener serves every radio button. Only the newly checked button is acted on,
		// because the button losing its check fires with isChecked false. Mode and strategy use
		// separate chains since a button belongs to just one of them. Choosing walking hides the
		// strategy group but keeps the last strategy in driveStratogy.
		OnCheckedChangeListener changeListener = new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					if(buttonView == chbWalkroute){
						isDriveMode = false;
						rdgDrivingStraotgy.setVisibility(View.GONE);
					}else if(buttonView == chbDriveroute){
						isDriveMode = true;
						rdgDrivingStraotgy.setVisibility(View.VISIBLE);
					}
					if(buttonView == chbDrivingdefault){
						driveStratogy = AMapNavi.DrivingDefault;
					}else if(buttonView == chbDrivingsavemoney){
						driveStratogy = AMapNavi.DrivingSaveMoney;
					}else if(buttonView == chbDrivingshortdistance){
						driveStratogy = AMapNavi.DrivingShortDistance;
					}else if(buttonView == chbDrivingnoexpressways){
						driveStratogy = AMapNavi.DrivingNoExpressways;
					}else if(buttonView == chbdrivingfastesttime){
						driveStratogy = AMapNavi.DrivingFastestTime;
					}else if(buttonView == chbDrivingavoidcongestion){
						driveStratogy = AMapNavi.DrivingAvoidCongestion;
					}
						
				}
			}
		};
		chbWalkroute.setOnCheckedChangeListener(changeListener);
		chbDriveroute.setOnCheckedChangeListener(changeListener);
		//驾车策略
		chbDrivingdefault.setOnCheckedChangeListener(changeListener);
		chbDrivingsavemoney.setOnCheckedChangeListener(changeListener);
		chbDrivingshortdistance.setOnCheckedChangeListener(changeListener);
		chbDrivingnoexpressways.setOnCheckedChangeListener(changeListener);
		chbdrivingfastesttime.setOnCheckedChangeListener(changeListener);
		chbDrivingavoidcongestion.setOnCheckedChangeListener(changeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECTVEHICLE:
			// A cancelled selection keeps the current vehicle. Only the id and number are copied
			// into a new VehicleInfo, which is all that confirm and setVehicle read.
			if(resultCode == Activity.RESULT_OK){
				Vehicle v = (Vehicle) data.getSerializableExtra("vehicle");
				if(v!=null){
					VehicleInfo vi = new VehicleInfo();
				 	vi.setVehicleId(v.getVid());
				 	vi.setVehicleNo(v.getVn());
					vehicleInfo = vi;
					setVehicle();
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 加载用户账户信息
	 */
	private void loadAccountInfo() {
		SharedPreferences preferences = getSharedPreferences(
				"beidouonline", Context.MODE_PRIVATE);
		String accountInfoJson = preferences.getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}
	private void inItializeView() {
		txvTitle = (TextView) findViewById(R.id.txv_title);
		rlVehicleNum = (RelativeLayout) findViewById(R.id.rl_carnumber);
		rlBegintime = (RelativeLayout) findViewById(R.id.rl_begintime);
		rlEndtime = (RelativeLayout) findViewById(R.id.rl_endtime);
		txvVehicleNum = (TextView) findViewById(R.id.txv_carnumber);
		txvBegintime = (TextView) findViewById(R.id.txv_begintime);
		txvEndtime = (TextView) findViewById(R.id.txv_endtime);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnBack = (Button) findViewById(R.id.btn_back);
		viewSplitor = (View) findViewById(R.id.view_splitor);
		llNavControl = (LinearLayout) findViewById(R.id.ll_navcontrol);
		chbWalkroute = (RadioButton) findViewById(R.id.rdb_walkroute);
		chbDriveroute = (RadioButton) findViewById(R.id.rdb_driveroute);
		rdgDrivingStraotgy = (RadioGroup) findViewById(R.id.rdg_drivingstratogy);
		chbDrivingdefault = (RadioButton) findViewById(R.id.rdb_drivingdefault);
		chbDrivingsavemoney = (RadioButton) findViewById(R.id.rdb_drivingsavemoney);
		chbDrivingshortdistance = (RadioButton) findViewById(R.id.rdb_drivingshortdistance);
		chbDrivingnoexpressways = (RadioButton) findViewById(R.id.rdb_drivingnoexpressways);
		chbdrivingfastesttime = (RadioButton) findViewById(R.id.rdb_drivingfastesttime);
		chbDrivingavoidcongestion = (RadioButton) findViewById(R.id.rdb_drivingavoidcongestion);
		
		// Find-car and tracking hide both time rows; only find-car shows the navigation panel, and
		// only tracking hides the splitter.
		if(functionCode == ApplyActivity.REQUEST_CODE_TRACKPLAYBACK){
			txvTitle.setText("轨迹回放");
			btnConfirm.setText("开始回放");
		}else if(functionCode == ApplyActivity.REQUEST_CODE_FINDCAR){
			txvTitle.setText("找车");
			btnConfirm.setText("开始导航");
			rlBegintime.setVisibility(View.GONE);
			rlEndtime.setVisibility(View.GONE);
			llNavControl.setVisibility(View.VISIBLE);
		}else if(functionCode == ApplyActivity.REQUEST_CODE_IGNITIONSTATISTICS){
			txvTitle.setText("点火统计");
			btnConfirm.setText("开始统计");
		}else if(functionCode == ApplyActivity.REQUEST_CODE_TRACKING){
			txvTitle.setText("跟踪");
			btnConfirm.setText("开始跟踪");
			rlBegintime.setVisibility(View.GONE);
			rlEndtime.setVisibility(View.GONE);
			viewSplitor.setVisibility(View.GONE);
		}
		// The default range is the whole current day. Calendar.MONTH is zero-based, so month 2 and
		// day 5 give a begin ending in -03-05 00:00:00 and an end ending in -03-05 23:59:59.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		beginTime = String.valueOf(year)+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day)+" "+"00:00:00";
		endTime = String.valueOf(year)+"-"+String.format("%02d",month+1)+"-"+String.format("%02d",day)+" "+"23:59:59";
		txvBegintime.setText(beginTime);
		txvEndtime.setText(endTime);
	}
	public void showTimeDialog(int id){
        final int viewId = id;
		// Each call inflates a new popup and overwrites timePickerPopup, so the buttons below
		// dismiss the most recent one.
		final View view = LayoutInflater.from(this).inflate(R.layout.market_track_timepicker, null);
		timePickerPopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    timePickerPopup.setAnimationStyle(R.style.mystyle);//设置弹出动画
		timePickerPopup.setFocusable(true);
		timePickerPopup.update();
		timePickerPopup.showAtLocation((View) findViewById(R.id.rel), Gravity.BOTTOM, 0, 0);
		// The static text size scales with screen height at 20 px per 480 px, so an 800 px high
		// display gives 33 after integer division.
		WheelView.TEXT_SIZE = this.getWindowManager().getDefaultDisplay().getHeight()*20/480;

   		monthWheel = (WheelView) view.findViewById(R.id.month);
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
 		monthWheel.setLabel("月");
 		monthWheel.setCyclic(true);
		dayWheel    = (WheelView) view.findViewById(R.id.day);
		dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
 		dayWheel.setLabel("日");
 		dayWheel.setCyclic(true);
 		hourWheel   = (WheelView) view.findViewById(R.id.hour);
 		hourWheel.setAdapter(new NumericWheelAdapter(0, 23));
 		hourWheel.setLabel("时");
 		hourWheel.setCyclic(true);
 		minWheel   = (WheelView) view.findViewById(R.id.mins);
 		minWheel.setAdapter(new NumericWheelAdapter(0, 59));
 		minWheel.setLabel("分");
 		minWheel.setCyclic(true);
 		
 		monthWheel.setPressed(true);
		dayWheel.setPressed(true);
		hourWheel.setPressed(true);
		hourWheel.setPressed(true);
		Calendar c = Calendar.getInstance();
        int curMonth = c.get(Calendar.MONTH);
        int curDay   = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is already zero-based and matches the month index directly, while the day
        // of month is shifted down by one. The wheels open on today's date whatever date the row
        // currently shows.
        monthWheel.setCurrentItem(curMonth);
		dayWheel.setCurrentItem(curDay-1);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		// Hour and minute open at the edge of the day that matches the row: 00:00 for begin, 23:59
		// for end.
		if(txvBegintime.getId()==viewId){
			txtTitle.setText("开始时间");
			hourWheel.setCurrentItem(0);
			minWheel.setCurrentItem(0);
		}else{
			txtTitle.setText("结束时间");
			hourWheel.setCurrentItem(23);
			minWheel.setCurrentItem(59);
		}
		Button btnSure = (Button) view.findViewById(R.id.btn_sure);
		Button btnCancle = (Button) view.findViewById(R.id.btn_cancel);
		//监听确定选择按钮
		btnSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(txvBegintime.getId()==viewId){
					// The month and day wheels start at 1, so their zero-based index gets one
					// added. The hour and minute wheels start at 0, so their index is already the
					// value. The year always comes from year, which is set when the views are
					// built.
					beginTime = String.valueOf(year)+"-"+String.format("%02d",monthWheel.getCurrentItem()+1)+"-"+String.format("%02d",dayWheel.getCurrentItem()+1)+" "
										+String.format("%02d",hourWheel.getCurrentItem())+":"+String.format("%02d", minWheel.getCurrentItem());
					// Seconds are not picked. Begin times get :00 and end times get :59, so an end
					// picked at 18:30 reads 18:30:59 and covers that whole minute.
					beginTime += ":00";
					txvBegintime.setText(beginTime);
				}else{
					endTime = String.valueOf(year)+"-"+String.format("%02d",monthWheel.getCurrentItem()+1)+"-"+String.format("%02d",dayWheel.getCurrentItem()+1)+" "
							+String.format("%02d",hourWheel.getCurrentItem())+":"+String.format("%02d", minWheel.getCurrentItem());
					endTime += ":59";
					txvEndtime.setText(endTime);
				}
				// Only the field and its text change here; the next open builds a fresh popup.
				timePickerPopup.dismiss();
				timePickerPopup.setFocusable(false);
			}
		});

		//监听取消选择按钮
		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Cancel leaves beginTime and endTime as they were.
                timePickerPopup.dismiss();	
              	timePickerPopup.setFocusable(false);
			}
		});
	}
}
