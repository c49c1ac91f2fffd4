/*
 * A menu screen with five buttons that open the vehicle feature screens, gated on the stored
 * account's login code. Account data is read as JSON from the "beidouonline" preferences and
 * parsed into accountInfo on creation and again on every resume. Each click handler reads
 * accountInfo at click time: a login code other than "1" shows a toast, otherwise an explicit
 * Intent starts the target screen. Four buttons open TPSettingsActivity with a distinct
 * functionCode extra; the distance button opens MileageStatisticsActivity with no extra. Views
 * must be bound before listeners are attached, which onCreate's call order ensures.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.main.entity.AccountInfo;

public class ApplyActivity extends Activity{
	
	/**轨迹回放*/
	private Button btnTrackplayback;
	
	/**找车*/
	private Button btnFindcar;
	
	/**点火统计*/
	private Button btnIgnitionstatistics;
	
	/**里程统计*/
	private Button btnDistancestatistics;
	
	/**实时跟踪*/
	private Button btnTracking;

	/**
	 * 帐号信息
	 */
	private AccountInfo accountInfo;
	
	/**轨迹回放*/
	public static final int REQUEST_CODE_TRACKPLAYBACK = 1;
	
	/**找车*/
	public static final int REQUEST_CODE_FINDCAR = 2;
	
	/**点火统计*/
	public static final int REQUEST_CODE_IGNITIONSTATISTICS = 3;
	
	/**里程统计*/
	public static final int REQUEST_CODE_DISTANCESTATISTICS = 4;
	
	/**实时跟踪*/
	public static final int REQUEST_CODE_TRACKING = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply);
		// Runs before any listener can fire, so accountInfo is set by the time the first click
		// handler reads it.
		loadAccountInfo();
		inItializeView();
		initializeListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so a login or logout done on another screen is seen by the next
		// button click here.
		loadAccountInfo();
	}

	private void inItializeView(){
		btnTrackplayback = (Button) findViewById(R.id.btn_trackplayback);
		btnFindcar = (Button) findViewById(R.id.btn_findcar);
		btnIgnitionstatistics = (Button) findViewById(R.id.btn_ignitionstatistics);
		btnDistancestatistics = (Button) findViewById(R.id.btn_distancestatistics);
		btnTracking = (Button) findViewById(R.id.btn_tracking);
	}
	
	private void initializeListener(){
		btnTrackplayback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the exact string "1" counts as logged in; calling equals on the literal
				// means a null login code takes the toast branch instead of throwing.
				if(!"1".equals(accountInfo.getLoginCode())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(ApplyActivity.this, TPSettingsActivity.class);
					// TPSettingsActivity branches on functionCode.
					intent.putExtra("functionCode", REQUEST_CODE_TRACKPLAYBACK);
					startActivity(intent);
				}
			}
		});
		btnFindcar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!"1".equals(accountInfo.getLoginCode())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(ApplyActivity.this, TPSettingsActivity.class);
					intent.putExtra("functionCode", REQUEST_CODE_FINDCAR);
					startActivity(intent);
				}
			}
		});
		btnIgnitionstatistics.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!"1".equals(accountInfo.getLoginCode())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(ApplyActivity.this, TPSettingsActivity.class);
					intent.putExtra("functionCode", REQUEST_CODE_IGNITIONSTATISTICS);
					startActivity(intent);
				}
			}
		});
		btnDistancestatistics.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!"1".equals(accountInfo.getLoginCode())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					Intent intent = new Intent();
					// This button opens the mileage screen directly and sends no functionCode,
					// unlike the other four.
					intent.setClass(ApplyActivity.this, MileageStatisticsActivity.class);
					startActivity(intent);
				}
			}
		});
		btnTracking.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(!"1".equals(accountInfo.getLoginCode())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(ApplyActivity.this, TPSettingsActivity.class);
					intent.putExtra("functionCode", REQUEST_CODE_TRACKING);
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 取得帐号信息
	 */
	private void loadAccountInfo(){
		// Shares the "beidouonline" preferences file and "accountInfoJson" key with
		// MileageStatisticsActivity; when nothing is stored, the parser receives the empty object
		// "{}".
		SharedPreferences sp = getSharedPreferences("beidouonline", Context.MODE_PRIVATE);
		
		String accountInfoJson = sp.getString("accountInfoJson", "{}");
		
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}
	
	
}
