/*
 * Shows one vehicle's latest state fetched from the server, and lets the user send fuel-and-power
 * control commands to it or open tracking, mileage and ignition screens. The vehicle and account
 * arrive as Intent extras; a server request fills the text views, and the map library can replace
 * the address with a reverse-geocoded one. A control command runs as a chain: login check, a fresh
 * status fetch to reject offline devices, a confirmation dialog, a password dialog, then a
 * background task that sends two commands over a raw socket and reads the replies. The chosen
 * command lives in an activity field shared along that chain, and the socket is shared between the
 * background task and the UI-thread close paths.
 */
package com.dordatia.beidouonline.locate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dordatia.beidouonline.apply.ApplyActivity;
import com.dordatia.beidouonline.apply.MileageStatisticsActivity;
import com.dordatia.beidouonline.apply.TPSettingsActivity;
import com.dordatia.beidouonline.apply.TrackingActivity;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.util.AccountUtil;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.AsyncNetRequest.ResponseCallback;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.CancelableDialog;
import com.dordatia.beidouonline.common.view.OkCancelDialog;
import com.dordatia.beidouonline.common.view.OkCancelDialog.OkCancelListener;
import com.dordatia.beidouonline.control.ControlActivity;
import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.control.entity.ControlHistoryItem;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该Activity用于显示车辆的详细信息
 */
public class VehicleDetailsActivity extends Activity {
	private Button btnBack,btnRefresh,btnGetMoredetail;
	private Button btnRecoveroil,btnCutoffoil,btnTracking,btnMileage,btnIgnition;
	private TextView txvTime,txvSignal,txvPosition,txvSpeed,txvStatus,txvElectric,txvMileage,txvOil,txvStatellite;
	private VehicleInfo vehicleInfo;
	private AsyncNetRequest asyncNetRequest;
	private AccountInfo accountInfo;
	private LinearLayout llRecoveroil,llCutoffoil,llTracking,llMileage,llIgnition;
	/**
	 * Written on the background thread by CommandExecuteTask and closed from the UI thread (back
	 * button, back key, onCancelled, onPostExecute); closing it here unblocks a read that is
	 * waiting in doInBackground.
	 */
	private Socket cmdExeSocket;
	/**
	 * Set by the oil click listeners before the status check and read later by doInBackground, so
	 * a second click before the task starts changes which command is sent.
	 */
	private int controlCommand;
	/**
	 * Holds only the most recently started task, which is the one the back handlers cancel.
	 */
	private CommandExecuteTask executeTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicledetails);
		//从启动该Activity的Intent中获取车辆信息及用户的Auth值信息
		vehicleInfo = (VehicleInfo) getIntent().getSerializableExtra("vehicleInfo");
		// Both extras are used without null checks below, so the caller must supply them.
		accountInfo = (AccountInfo) getIntent().getSerializableExtra("accountInfo");
		// Views must be bound before listeners are attached and before a response can call
		// updateDetailsView.
		initializeView();
		initializeListener();
		loadVehicleDetails();
	}

	/**
	 * Creates a new request object on each call (also on refresh) and shows a wait dialog that is
	 * cancelled on either outcome.
	 */
	private void loadVehicleDetails() {
		asyncNetRequest = new AsyncNetRequest(this);
		//生成请求URL
		String url = new StringBuilder(UrlConstants.URL_VEHICLEINFO_SINGLE).append("auth=")
				.append(accountInfo.getAuth())
				.append("&vehicleId=")
				.append(vehicleInfo.getVehicleId()).toString();
		asyncNetRequest.setUrl(url);
		final CancelableDialog dialog = new CancelableDialog(this,"正在加载，请稍候……", null,false);
		dialog.show();
		asyncNetRequest.sendRequest(null, new ResponseCallback() {
			// Filled by handleResult and read by refreshView, so the view update relies on the
			// parse having run first.
			VehicleInfo v = null;
			@Override
			public void requestFail() {
				dialog.cancel();
				ToastUtil.showToast(VehicleDetailsActivity.this, "车辆详细信息加载失败");
			}
			//根据生成的车辆对象更新界面的显示
			@Override
			public void refreshView() {
				dialog.cancel();
				VehicleDetailsActivity.this.updateDetailsView(v);
			}
			//根据请求响应的内容生成车辆对象
			@Override
			public void handleResult(String result) {
				v = JsonUtil.parseVehicleInfo(result);
			}
		});
	}

	//根据生成的车辆信息更新界面的显示
	protected void updateDetailsView(VehicleInfo v) {
		//初始化车辆状态
		String status = "";
		//根据车辆状态码设置状态描述
		if(v.getVehicleStatus()==0){
			// Status code 0 includes the parked duration; for example pt "2h" gives "停车(2h)  ".
			// Codes other than 0, 1 and 2 leave the prefix empty, so only the machine status is
			// shown.
			status = "停车("+v.getPt()+")  ";
		}else if(v.getVehicleStatus()==1){
			status="行驶中   ";
		}else if(v.getVehicleStatus()==2){
			status="超速   ";
		}
		//获取附加的车辆状态
		status = status + v.getMachineStatus();
		// The list separator character is stripped from the address before display.
		String vl  = v.getLocation();
		if(vl!=null){
			vl = vl.replace("、", ""); 
		}
		//设置界面信息的显示
		txvTime.setText(v.getGpsTime());
		txvSpeed.setText(v.getSpeed()+"公里/小时");
		txvStatus.setText(status);
		txvPosition.setText(vl);
		//使得文本框允许自动可滚动
		txvPosition.setSelected(true);
		// Power and signal are shown as fractions of 6 and 5 respectively.
		txvElectric.setText(v.getPower()+"/6");
		txvSignal.setText(v.getSignal()+"/5");
		txvStatellite.setText(v.getSatelliteQuantity()+"个");
		txvMileage.setText(v.getTodayMile()+"公里");
		// The two floats are added before the concatenation, since evaluation runs left to right:
		// "12.5" and "3" give "15.5L". Float.parseFloat throws on null or non-numeric text.
		txvOil.setText(Float.parseFloat(v.getOil1())+Float.parseFloat(v.getOil2())+"L");
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnRefresh = (Button) findViewById(R.id.btn_refresh);
		btnGetMoredetail = (Button) findViewById(R.id.btn_getmoredetail);
		txvTime = (TextView) findViewById(R.id.txv_time);
		txvSpeed = (TextView) findViewById(R.id.txv_speed);
		txvStatus = (TextView) findViewById(R.id.txv_status);
		txvPosition = (TextView) findViewById(R.id.txv_position);
		txvElectric = (TextView) findViewById(R.id.txv_electric);
		txvSignal = (TextView) findViewById(R.id.txv_signal);
		txvStatellite = (TextView) findViewById(R.id.txv_statellite);
		txvMileage = (TextView) findViewById(R.id.txv_mileage);
		txvOil = (TextView) findViewById(R.id.txv_oil);
		llRecoveroil = (LinearLayout) findViewById(R.id.ll_recoveroil);
		llCutoffoil = (LinearLayout) findViewById(R.id.ll_cutoffoil);
		llTracking = (LinearLayout) findViewById(R.id.ll_tracking);
		llMileage = (LinearLayout) findViewById(R.id.ll_mileagestatistics);
		llIgnition = (LinearLayout) findViewById(R.id.ll_ignitionstatistics);
		
		btnRecoveroil = (Button) findViewById(R.id.btn_recoveroil);
		btnCutoffoil = (Button) findViewById(R.id.btn_cutoffoil);
		btnTracking = (Button) findViewById(R.id.btn_tracking);
		btnMileage = (Button) findViewById(R.id.btn_mileagestatistics);
		btnIgnition = (Button) findViewById(R.id.btn_ignitionstatistics);
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the task and closing the socket stops a command in progress before
				// the screen closes.
				if(executeTask!=null)
					executeTask.cancel(true);
				if(cmdExeSocket!=null && !cmdExeSocket.isClosed())
					try {
						cmdExeSocket.close();
					} catch (IOException e) {}
				finish();
			}
		});
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadVehicleDetails();
			}
		});
		btnGetMoredetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverse-geocodes the coordinates from the Intent's vehicle object, not from the
				// latest refresh, within a 200 metre radius.
				GeocodeSearch geocoderSearch = new GeocodeSearch(VehicleDetailsActivity.this);
				LatLonPoint latLonPoint = new LatLonPoint(vehicleInfo.getLat(),
						vehicleInfo.getLng());
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
						"autonavi");
				geocoderSearch
				        .setOnGeocodeSearchListener(new OnGeocodeSearchListener() {
							@Override
							public void onRegeocodeSearched(
									RegeocodeResult result, int rCode) {
								// A result code of 0 is treated as success; the formatted address
								// then gets a "nearby" suffix and replaces the position text.
								if (rCode == 0) {
									if (result != null&&
											result.getRegeocodeAddress()!=null&&
											result.getRegeocodeAddress().getFormatAddress()!=null) {
										String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
										txvPosition.setText(addressName);
									} else {
										ToastUtil.showToast(VehicleDetailsActivity.this, "位置信息获取失败");
									}
								} else {
									ToastUtil.showToast(VehicleDetailsActivity.this, "位置信息获取失败");
								}
							} 
							@Override
							public void onGeocodeSearched(
									GeocodeResult geocodeResult, int rCode) {
							}
						});
				geocoderSearch.getFromLocationAsyn(query);
			}
		});
		OnClickListener recoverOilListener = new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Recover and cut-off differ only in the command stored; both go through the same
				// status check and dialogs.
				if(!AccountUtil.checkLogin(getApplicationContext())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					controlCommand = ControlActivity.COMMAND_RECOVEROIL;
					if (vehicleInfo != null && vehicleInfo.getVehicleId() != null) {
						checkVehicleStatus(vehicleInfo);
					}
				}			
			}
		};
		OnClickListener cutoffOilListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!AccountUtil.checkLogin(getApplicationContext())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					controlCommand=ControlActivity.COMMAND_CUTOFFOIL;				
					if (vehicleInfo != null && vehicleInfo.getVehicleId() != null) {
						checkVehicleStatus(vehicleInfo);
					}					
				}
			}
		};
		OnClickListener trackingListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns silently when the login check fails; the toast is shown only when the
				// account's login code is not "1".
				if(!AccountUtil.checkLogin(getApplicationContext()))
					return;
				if(!"1".equals(accountInfo.getLoginCode())){
					ToastUtil.showToast(getApplicationContext(), "您还没有登录");
				}else{
					Intent intent = new Intent();
					intent.setClass(VehicleDetailsActivity.this, TrackingActivity.class);
					intent.putExtra("vehicleId", vehicleInfo.getVehicleId());
					intent.putExtra("functionCode", ApplyActivity.REQUEST_CODE_TRACKING);
					startActivity(intent);
				}
			}
		};
		
		OnClickListener mileageListener = new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("vehicleInfo", vehicleInfo);
				intent.setClass(VehicleDetailsActivity.this, MileageStatisticsActivity.class);
				startActivity(intent);
			}
		};
		
		OnClickListener ignitionListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(VehicleDetailsActivity.this, TPSettingsActivity.class);
				intent.putExtra("vehicleInfo", vehicleInfo);
				intent.putExtra("functionCode", ApplyActivity.REQUEST_CODE_IGNITIONSTATISTICS);
				startActivity(intent);				
			}
		};
		
		// Each action is reachable from both its row layout and its button, which share one
		// listener.
		llRecoveroil.setOnClickListener(recoverOilListener);
		btnRecoveroil.setOnClickListener(recoverOilListener);
		llCutoffoil.setOnClickListener(cutoffOilListener);
		btnCutoffoil.setOnClickListener(cutoffOilListener);
		llTracking.setOnClickListener(trackingListener);
		btnTracking.setOnClickListener(trackingListener);
		llMileage.setOnClickListener(mileageListener);
		btnMileage.setOnClickListener(mileageListener);
		llIgnition.setOnClickListener(ignitionListener);
		btnIgnition.setOnClickListener(ignitionListener);
	}
	
	

	/**
	 * Fetches the vehicle again rather than trusting the cached state, so a device that went
	 * offline since loading is caught before any command is confirmed.
	 */
	private void checkVehicleStatus(final VehicleInfo vehicleInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false).setMessage("正在检查车辆状态，请稍候").create();
		final AlertDialog checkingDialog  = builder.show();
		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(UrlConstants.URL_VEHICLEINFO_SINGLE + "auth=" + accountInfo.getAuth() + "&vehicleId=" + vehicleInfo.getVehicleId());
		asyncNetRequest.sendRequest(null, new ResponseCallback() {
			VehicleInfo vi = null;

			@Override
			public void requestFail() {
				ToastUtil.showToast(VehicleDetailsActivity.this, "无法获取设备状态");
				checkingDialog.cancel();
			}

			@Override
			public void refreshView() {
				// The offline test matches on the machine status text; a null status is treated as
				// online.
				checkingDialog.cancel();
				// 判断当前车辆是否离线，若是则提示不能进行油电切换设置
				if (vi.getMachineStatus() != null
						&& vi.getMachineStatus().contains("离线")) {
					ToastUtil.showToast(VehicleDetailsActivity.this, "该设备已离线");
					return;
				} else {	
					// Passes the vehicle given to this method, not the freshly parsed one, so the
					// command targets the same vehicle id.
					confirmOilControl(accountInfo, vehicleInfo);					
				}
			}

			@Override
			public void handleResult(String result) {
				vi = JsonUtil.parseVehicleInfo(result);
			}
		});
	}
	
	//弹出确认框
		private void confirmOilControl(final AccountInfo ai, final VehicleInfo vehicleInfo) {

			// Two confirmations are needed: this warning, then a password prompt whose text goes
			// straight into the command string.
			OkCancelDialog okCancelDialog = new OkCancelDialog(this,
					"请确定执行此操作可能产生的后果，你确定执行吗？", new OkCancelListener() {

						@Override
						public void onOkClicked() {
							
							LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
							final View inputView = layoutInflater.inflate(R.layout.control_input_dialog, null);
							//输入密码的对话框
							new AlertDialog.Builder(VehicleDetailsActivity.this).setTitle("请输入密码")
							.setView(inputView)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The field is looked up in the inflated dialog view; an empty
									// entry is still sent.
									EditText txtPw = (EditText) inputView.findViewById(R.id.txtPw);
									String pwd = txtPw.getText().toString();
									//执行命令
									executeControlCommand(ai, vehicleInfo, pwd);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
									
								}
							}).create().show();
					
						}

						@Override
						public void onCancelClicked() {

						}
					}, true);
			okCancelDialog.show();	
			
		}
		
		
		//执行控制命令
		private void executeControlCommand(AccountInfo ai, VehicleInfo vehicleInfo, String pwd) {
			
			// A new task is created each time, as an AsyncTask instance can run only once.
			executeTask = new CommandExecuteTask(ai,
					vehicleInfo, pwd);
			executeTask.execute(controlCommand);//通过socket连接,对车辆进行命令的执行
			
		}
		
		/**
		 * Sends a control command to the control host and reads reply frames until a final
		 * message, end of stream or an error. Its result string is shown to the user and stored in
		 * the control history.
		 */
		class CommandExecuteTask extends AsyncTask<Integer, String, String> {
			AccountInfo accountInfo;
			VehicleInfo vehicleInfo;
			String password;
			String action;
			AlertDialog dialog;

			/**
			 * Keeps the account, vehicle and password for building both command strings on the
			 * background thread.
			 */
			public CommandExecuteTask(AccountInfo ai, VehicleInfo vehicleInfo,
					String pwd) {
				this.accountInfo = ai;
				this.vehicleInfo = vehicleInfo;
				this.password = pwd;
			}

			/**
			 * A non-cancelable wait dialog blocks other input while the command runs.
			 */
			@Override
			protected void onPreExecute() {
				AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailsActivity.this);
				builder.setCancelable(false).setMessage("正在执行命令，请稍候").create();
				dialog = builder.show();
			
			}

			/**
			 * Runs instead of onPostExecute after cancel, so no history entry or result dialog
			 * appears for a cancelled command.
			 */
			@Override
			protected void onCancelled() {
				super.onCancelled();
				if(dialog!=null){
					dialog.cancel();
				}
				// Closing here makes a blocked read throw, ending doInBackground through its
				// catch.
				if(cmdExeSocket!=null && !cmdExeSocket.isClosed())
					try {
						cmdExeSocket.close();
					} catch (IOException e) {}
			}

			@Override
			protected String doInBackground(Integer... params) {
				try {
					// Connects to port 10001 on the control host; the connect blocks this
					// background thread.
					cmdExeSocket = new Socket(UrlConstants.HOST_CONTROL,
							10001);
					// Back pressed while connecting: onCancelled closes the socket, no command goes out.
					if (isCancelled()) return null;

					PrintWriter out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(cmdExeSocket.getOutputStream())));				
				
					InputStreamReader in = new InputStreamReader(cmdExeSocket
							.getInputStream());

					// The S12 command carries the same account fields and password as the control
					// command and is sent first.
					String preCommand = "*cmd,S12," + accountInfo.getAccountType()
					 + "," + accountInfo.getUserAccount() + "," + accountInfo.getCustomerId()
							+ "," + vehicleInfo.getVehicleId() + "," + password
							+ ",,#";
					
					String exeCommand="";
					
					// The command is chosen from the activity field, not from the execute
					// argument; any other value returns without sending anything.
					if(controlCommand==ControlActivity.COMMAND_RECOVEROIL){
						
						exeCommand = "*cmd,S20_0,"
								+ accountInfo.getAccountType() + ","
								+ accountInfo.getUserAccount() + ","
								+ accountInfo.getCustomerId() + ","
								+ vehicleInfo.getVehicleId() + "," + password
								+ ",,#";
						action = "恢复油电";
					}else if(controlCommand==ControlActivity.COMMAND_CUTOFFOIL){
						
						exeCommand = "*cmd,S20_1,"
								+ accountInfo.getAccountType() + ","
								+ accountInfo.getUserAccount() + ","
								+ accountInfo.getCustomerId() + ","
								+ vehicleInfo.getVehicleId() + "," + password
								+ ",,#";
						action = "切断油电";
					}else{
						return "命令无效";
					}
					
					Log.e("CommandExecuteTask", cmdExeSocket.getInetAddress()
							.toString());

					// 发送认证命令
					out.print(preCommand);
					// The first command goes out with no line terminator and is flushed before the
					// second, which is sent with a newline.
					out.flush();
					// 发送油电控制命令
					out.println(exeCommand);
					out.flush();
					// Replies are read one character at a time so frame markers can be found
					// without line endings.
					char t[] = new char[1];
					StringBuffer response = new StringBuffer();
					// Frames start with '*' and end with '#'; a '*' discards any partial frame.
					// For "*x,a,b,msg#" the buffer holds "*x,a,b,msg" when '#' arrives.
					while (true) {
						// End of stream before a final message counts as failure.
						if (in.read(t) == -1) return "执行命令失败";
						if (t[0] == '*') {
							response = new StringBuffer("*");
						} else if (t[0] == '#') {
							// Logs each complete frame before splitting it on commas.
							String responseLine = response.toString();
							Log.e("CommandExecuteTask", responseLine);
							String[] content = responseLine.split(",");
							// Frames whose first field is "*tst" are dropped; otherwise the fourth
							// field is compared with the success, wrong-password and aborted
							// messages, and any match ends the loop. A frame with fewer than four
							// fields throws and lands in the catch.
							if(content[0].equals("*tst")){
								response = new StringBuffer();
							}else if(content[3].equals("恢复油电命令执行成功！")||content[3].equals("切断油电命令执行成功！")||content[3].equals("密码错误，执行终止！")||content[3].contains("恢复油电命令执行异常终止")||content[3].contains("切断油电命令执行异常终止")){
								// Closed before returning so the final message is the last thing
								// read.
								cmdExeSocket.close();
								return content[3];
							}else{
								// Messages that are not final are shown as toasts while the loop
								// keeps reading.
								publishProgress(content[3]);
							}
						} else {
							response.append(t[0]);
						}
					}
				} catch (Exception e) {
					// Connect, write and read errors, including a read interrupted by a close, all
					// map to the same failure text.
					e.printStackTrace();
					Log.e("CommandExecuteTask", "Socket失败"+e.getMessage());
					return "执行命令失败";
				}
			}

			/**
			 * Runs on the UI thread with the message returned by doInBackground.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				//等待框消失
				
				if(dialog!=null){
					dialog.cancel();
				}
				
				//关闭远程连接的socket
				if (cmdExeSocket != null && !cmdExeSocket.isClosed()) {
					// The socket may still be open when the loop left through end of stream, so it
					// is closed here too.
					try {
						cmdExeSocket.close();
					} catch (IOException e) {
						
					}
				}
				//命令记录存储
				ControlHistoryItem chi = new ControlHistoryItem();
				// Each finished command is stored with the account, plate, action label with
				// result, and both a minute-precision text time such as "2024-05-01 14:30" and
				// epoch milliseconds.
				chi.setUserAccount(accountInfo.getUserAccount());
				chi.setVn(vehicleInfo.getVehicleNo());
				chi.setMsg(action + "[" + result + "]");
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				chi.setTime(formatter.format(new Date()));
				chi.setTimeMilli(System.currentTimeMillis());
				ControlHistoryItemDao dao = new ControlHistoryItemDao(VehicleDetailsActivity.this);
				dao.addControlHistoryItem(chi);
				
				//返回的情况进行显示
				new AlertDialog.Builder(VehicleDetailsActivity.this).setTitle("提示").setMessage(result)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// The dialog only shows the result; confirming does nothing else.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						
					}
				}).create().show();
			}

			/**
			 * Each intermediate reply field from doInBackground becomes one toast.
			 */
			@Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				ToastUtil.showToast(VehicleDetailsActivity.this, values[0]);
			}
		}
		
		/**
		 * Mirrors the back button: cancel the task, close the socket, then finish.
		 */
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if(executeTask!=null)
					executeTask.cancel(true);
				if(cmdExeSocket!=null && !cmdExeSocket.isClosed())
					try {
						cmdExeSocket.close();
					} catch (IOException e) {}
	            finish();
	        }
	        // The back event is still passed to the superclass after finish has been requested.
	        return super.onKeyDown(keyCode, event);
	    }
}
