/*
 * Lists the vehicles and vehicle groups passed in the launching Intent, lets the user filter them
 * by name or open a group, and sends a fuel/power cut-off or restore command to a chosen vehicle.
 * On start it posts the listed vehicle ids to a status URL and writes each returned status onto
 * the matching Vehicle. Choosing a vehicle runs a chain: a single-vehicle info request, an offline
 * check, an OK/Cancel warning, a password dialog, and then CommandExecuteTask, which talks to the
 * control host over a raw socket. The task and its socket are kept in fields, so the back button,
 * the back key and onCancelled can stop and close them. Each result that reaches onPostExecute is
 * saved to control history.
 */
package com.dordatia.beidouonline.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.adapter.VehicleSelectionFCListAdapter;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleStatus;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.OkCancelDialog;
import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.control.entity.ControlHistoryItem;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VehicleSelectionFCActivity extends Activity implements AdapterView.OnItemClickListener {

	private Button btnBack;
	private EditText edtSearch;
	private ListView lsvVehicles;

	/**
	 * Read from the "control_command" extra, with 0 when the extra is absent. doInBackground
	 * compares it with ControlActivity.COMMAND_RECOVEROIL and COMMAND_CUTOFFOIL, and onItemClick
	 * passes it on to group sub-screens.
	 */
	private int controlCommand = 0;// 指令类型

	private VehicleSelectionFCListAdapter listAdapter;

	private CommandExecuteTask executeTask;

	/**
	 * Opened on the task's background thread. It can be closed from the UI thread by the back
	 * button, onKeyDown, onCancelled or onPostExecute, so each of those checks isClosed first.
	 */
	private Socket cmdExeSocket;

	private ArrayList<VehicleType> vehicleTypes;

	/**
	 * Rebuilt in onTextChanged on each edit, then shown by afterTextChanged when the search text
	 * is not empty.
	 */
	private ArrayList<VehicleType> searchedVehicleTypes;

	private AsyncNetRequest asyncNetRequest;

	private AccountInfo accountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carselection_forcontrol);

		// Entries whose getType() is "1" are cast to Vehicle and entries of type "2" to
		// VehicleGroup. Every loop in this class branches on that tag.
		vehicleTypes = (ArrayList<VehicleType>) getIntent().getSerializableExtra("vehicleTypes");
		accountInfo = (AccountInfo) getIntent().getSerializableExtra("accountInfo");
		controlCommand = getIntent().getIntExtra("control_command", 0);
		initializeView();
		initializeListener();
		showListData();
		initializeSearch();
		closeInputMethod();
		// Must run after showListData, because the status callback calls
		// listAdapter.notifyDataSetChanged.
		loadVehicleStatus();
	}

	// 加载车辆状态
	private void loadVehicleStatus() {
		String ids = getVehicleIds();
		String url = UrlConstants.URL_VEHICLESTATUS;
		// 创建异步请求
		asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(url);
		asyncNetRequest.setMethodType("POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The auth token comes from the static LocateActivity.accountInfo, not from the
		// accountInfo extra read in onCreate.
		params.add(new BasicNameValuePair("auth", LocateActivity.accountInfo.getAuth()));
		params.add(new BasicNameValuePair("vehicleId", ids));
		asyncNetRequest.sendRequest(params, new AsyncNetRequest.ResponseCallback() {
			// Starts empty. refreshView only applies whatever handleResult has stored here, so no
			// vehicle changes if nothing was parsed.
			ArrayList<VehicleStatus> list = new ArrayList<VehicleStatus>();
			@Override
			public void requestFail() {
			}

			@Override
			public void refreshView() {
				// For each returned status, finds the first top-level vehicle with the same vid
				// and sets its status. The break ends only the inner loop. Vehicles inside groups
				// are not visited.
				for (VehicleStatus vs : list) {
					for (VehicleType vt : vehicleTypes) {
						if ("1".equals(vt.getType())) {
							Vehicle v = (Vehicle) vt;
							if (vs.getVid().equals(v.getVid())) {
								v.setStatus(vs.getMs());
								break;
							}
						}
					}
				}
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void handleResult(String result) {
				list = JsonUtil.parseVehicleStatus(result);
			}
		});
	}

	/**
	 * Joins the vids of top-level vehicles only, each followed by a comma. For example, vehicles 7
	 * and 9 plus one group give "7,9,", and a list with no vehicles gives "".
	 */
	private String getVehicleIds() {
		StringBuffer ids = new StringBuffer();
		for (VehicleType vt : vehicleTypes) {
			if ("1".equals(vt.getType())) {
				Vehicle v = (Vehicle) vt;
				ids.append(v.getVid());
				ids.append(",");
			}
		}
		return ids.toString();
	}

	// 关闭键盘
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no argument, isActive reports whether any view is active for input. The keyboard is
		// then hidden through the search box's window token.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 搜索处理
	private void initializeSearch() {
		TextWatcher filterTextWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// TextWatcher calls onTextChanged before afterTextChanged, so searchedVehicleTypes
				// already matches the current text here.
				if (edtSearch.getText().toString().equals("")) {
					listAdapter.setVehicleGroups(vehicleTypes);
				} else {
					listAdapter.setVehicleGroups(searchedVehicleTypes);
				}
				listAdapter.notifyDataSetChanged();
				// Setting the adapter again makes the ListView rebuild its rows from the list that
				// was just swapped in.
				lsvVehicles.setAdapter(listAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String cond = edtSearch.getText().toString();
				if (cond != null) {
					searchedVehicleTypes = getSearchedVehicleTypes(cond);
				}
			}
		};
		edtSearch.addTextChangedListener(filterTextWatcher);
	}

	// 获取关键字查询结果
	protected ArrayList<VehicleType> getSearchedVehicleTypes(String cond) {
		ArrayList<VehicleType> list = new ArrayList<VehicleType>();
		for (VehicleType vt : vehicleTypes) {
			if ("1".equals(vt.getType())) {
				Vehicle v = (Vehicle) vt;
				if (v.getVn().indexOf(cond) >= 0) {
					list.add(v);
				}
			} else {
				if ("2".equals(vt.getType())) {
					VehicleGroup vg = (VehicleGroup) vt;
					if (vg.getGn().indexOf(cond) >= 0) {
						list.add(vg);
					}
				}
			}
		}
		return list;
	}

	private void showListData() {
		listAdapter = new VehicleSelectionFCListAdapter(vehicleTypes, getApplicationContext());
		lsvVehicles.setAdapter(listAdapter);
		lsvVehicles.setOnItemClickListener(this);
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same cleanup as onKeyDown: cancels any running command task and closes
				// the socket before finishing.
				if (executeTask != null) {
					executeTask.cancel(true);
				}
				if (cmdExeSocket != null && !cmdExeSocket.isClosed()) {
					try {
						cmdExeSocket.close();
					} catch (IOException e) {
					}
				}
				VehicleSelectionFCActivity.this.finish();
			}
		});

		// 拦截搜索栏点击事件，不做处理
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Sets the flag on every vehicle and recurses into each group's vehicles, so nested groups are
	 * covered at any depth. A null list does nothing.
	 */
	protected void selectAllVehicle(ArrayList<VehicleType> vehicleTypes, boolean selected) {
		if (vehicleTypes != null) {
			for (VehicleType vt : vehicleTypes) {
				if ("1".equals(vt.getType())) {
					Vehicle v = (Vehicle) vt;
					v.setIsSelected(selected);
				} else {
					if ("2".equals(vt.getType())) {
						VehicleGroup vg = (VehicleGroup) vt;
						selectAllVehicle(vg.getVehicles(), selected);
					}
				}
			}
		}
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		lsvVehicles = (ListView) findViewById(R.id.lsv_vehicles);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes whichever list the adapter holds now, so after filtering it refers
		// to the searched list.
		VehicleType vt = listAdapter.getVehicleGroups().get(position);
		if ("2".equals(vt.getType())) {
			// 子分组显示
			VehicleGroup vg = (VehicleGroup) vt;
			Intent intent = new Intent();
			// Opens a new instance of this activity for the group's members and carries the
			// account and command forward, so groups can be opened level by level.
			intent.setClass(this, VehicleSelectionFCActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("vehicleTypes", vg.getVehicles());
			intent.putExtra("accountInfo", accountInfo);
			intent.putExtra("control_command", controlCommand);
			startActivity(intent);
		} else if ("1".equals(vt.getType())) {
			Vehicle v = (Vehicle) vt;
			checkVehicleStatus(v);
		}
	}

	private void checkVehicleStatus(final Vehicle v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed by the user. It stays until requestFail or refreshView
		// cancels it.
		builder.setCancelable(false).setMessage("正在检查车辆状态，请稍候").create();
		final AlertDialog checkingDialog = builder.show();

		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
		// Auth and vehicle id are appended as query parameters, and sendRequest gets null instead
		// of a parameter list.
		asyncNetRequest.setUrl(UrlConstants.URL_VEHICLEINFO_SINGLE + "auth=" + accountInfo.getAuth() + "&vehicleId=" + v.getVid());
		asyncNetRequest.sendRequest(null, new AsyncNetRequest.ResponseCallback() {
			VehicleInfo vi = null;
			
			@Override
			public void requestFail() {
				ToastUtil.showToast(VehicleSelectionFCActivity.this, "无法获取设备状态");
				checkingDialog.cancel();
			}

			@Override
			public void refreshView() {
				checkingDialog.cancel();
				// Only a status containing the offline text stops the command. A null status goes
				// on to the confirmation step.
				if (vi.getMachineStatus() != null && vi.getMachineStatus().contains("离线")) {
					ToastUtil.showToast(VehicleSelectionFCActivity.this, "该设备已离线");
				} else {
					confirmOilControl(accountInfo, v);
				}
			}

			@Override
			public void handleResult(String result) {
				vi = JsonUtil.parseVehicleInfo(result);
			}
		});
	}

	private void confirmOilControl(final AccountInfo ai, final Vehicle v) {
		OkCancelDialog okCancelDialog = new OkCancelDialog(this, "请确定执行此操作可能产生的后果，你确定执行吗？", new OkCancelDialog.OkCancelListener() {
			@Override
			public void onOkClicked() {
				LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View inputView = factory.inflate(R.layout.control_input_dialog, null);
				new AlertDialog.Builder(VehicleSelectionFCActivity.this).setTitle("请输入密码").setView(inputView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText txtPw = (EditText) inputView.findViewById(R.id.txtPw);
						String pwd = txtPw.getText().toString();
						// The password is taken exactly as typed, including an empty string, and
						// is sent in both command lines.
						executeControlCommand(ai, v, pwd);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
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

	private void executeControlCommand(AccountInfo ai, Vehicle v, String pwd) {
		// 执行远程控制命令
		executeTask = new CommandExecuteTask(ai, v, pwd);
		// The command type is passed to execute, but doInBackground reads the controlCommand
		// field.
		executeTask.execute(controlCommand);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key cancels the task and closes the socket before finishing, the same way the
		// back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (executeTask != null) {
				executeTask.cancel(true);
			}
			if (cmdExeSocket != null && !cmdExeSocket.isClosed()) {
				try {
					cmdExeSocket.close();
				} catch (IOException e) {
				}
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends one control command over a socket and returns the server's final message. onPreExecute
	 * shows a blocking dialog, and onProgressUpdate and onPostExecute report back on the UI
	 * thread.
	 */
	class CommandExecuteTask extends AsyncTask<Integer, String, String> {

		AccountInfo accountInfo;
		Vehicle vehicle;
		String password;

		/**
		 * Label for the history entry, set only when the command type is recognised.
		 */
		String action;

		AlertDialog dialog;

		public CommandExecuteTask(AccountInfo ai, Vehicle v, String pwd) {
			this.accountInfo = ai;
			this.vehicle = v;
			this.password = pwd;
		}

		protected void onPreExecute() {
			AlertDialog.Builder builder = new AlertDialog.Builder(VehicleSelectionFCActivity.this);
			builder.setCancelable(false).setMessage("正在执行命令，请稍候").create();
			dialog = builder.show();
		}

		protected void onCancelled() {
			super.onCancelled();
			if (dialog != null) {
				dialog.cancel();
			}
			if (cmdExeSocket != null && !cmdExeSocket.isClosed()) {
				try {
					cmdExeSocket.close();
				} catch (IOException e) {
				}
			}
		}

		@Override
		protected String doInBackground(Integer... params) {
			PrintWriter out;
			try {
				// A blocking connect to the control host on port 10001. It is stored in the outer
				// field so the UI thread can close it and interrupt blocked reads.
				cmdExeSocket = new Socket(UrlConstants.HOST_CONTROL, 10001);
				// Back pressed while connecting: onCancelled closes the socket, no command goes out.
				if (isCancelled()) return null;
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(cmdExeSocket.getOutputStream())));
				InputStreamReader in = new InputStreamReader(cmdExeSocket.getInputStream());
				// The S12 line goes first, with print and no newline. It carries account type,
				// user account, customer id, vid and password, and ends with ",,#".
				String preCommand = "*cmd,S12," + accountInfo.getAccountType() + "," + accountInfo.getUserAccount() + "," + accountInfo.getCustomerId() + "," + vehicle.getVid() + "," + password
						+ ",,#";
				String exeCommand;
				if (controlCommand == ControlActivity.COMMAND_RECOVEROIL) {
					exeCommand = "*cmd,S20_0," + accountInfo.getAccountType() + "," + accountInfo.getUserAccount() + "," + accountInfo.getCustomerId() + "," + vehicle.getVid() + "," + password
							+ ",,#";
					action = "恢复油电";
				} else if (controlCommand == ControlActivity.COMMAND_CUTOFFOIL) {
					exeCommand = "*cmd,S20_1," + accountInfo.getAccountType() + "," + accountInfo.getUserAccount() + "," + accountInfo.getCustomerId() + "," + vehicle.getVid() + "," + password
							+ ",,#";
					action = "切断油电";
				} else {
					// Returns before anything is sent. The socket opened above is closed in
					// onPostExecute.
					return "命令无效";
				}
				Log.e("CommandExecuteTask", cmdExeSocket.getInetAddress().toString());
				out.print(preCommand);
				out.flush();
				out.println(exeCommand);
				out.flush();

				// Reads one char at a time. '*' starts a new frame and drops any partial one, '#'
				// ends a frame, and other chars are appended. For example, "*r,x,y,done#" gives
				// content[3] = "done".
				char[] t = new char[1];
				StringBuffer response = new StringBuffer();
				while (true) {
					// End of stream before a final message is reported as a failure.
					if (in.read(t) == -1) return "执行命令失败";
					if (t[0] == '*') {
						response = new StringBuffer("*");
					} else {
						if (t[0] == '#') {
							String responseLine = response.toString();
							Log.e("CommandExecuteTask", responseLine);
							String[] content = responseLine.split(",");
							// "*tst" frames are skipped. Other frames end with one of the listed
							// success, wrong-password or abnormal-termination texts, or are passed
							// to publishProgress as interim status.
							if (content[0].equals("*tst")) {
								response = new StringBuffer();
							} else {
								if (content[3].equals("恢复油电命令执行成功！") || content[3].equals("切断油电命令执行成功！") || content[3].equals("密码错误，执行终止！")
										|| content[3].contains("恢复油电命令执行异常终止") || content[3].contains("切断油电命令执行异常终止")) {
									cmdExeSocket.close();
									return content[3];
								} else {
									publishProgress(content[3]);
								}
							}
						} else {
							response.append(t[0]);
						}
					}
				}
			} catch (Exception e) {
				// Any exception lands here, including socket errors from a close during cancel and
				// frames with fewer than four fields, and all of them give the generic failure
				// text.
				e.printStackTrace();
				Log.e("CommandExecuteTask", "Socket失败" + e.getMessage());
				return "执行命令失败";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.cancel();
			}
			if (cmdExeSocket != null && !cmdExeSocket.isClosed()) {
				try {
					cmdExeSocket.close();
				} catch (IOException e) {
				}
			}

			ControlHistoryItem chi = new ControlHistoryItem();
			chi.setUserAccount(accountInfo.getUserAccount());
			chi.setVn(vehicle.getVn());
			// Stored as action plus the result in brackets, with a minute-precision time string
			// and the millisecond timestamp.
			chi.setMsg(action + "[" + result + "]");
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			chi.setTime(formatter.format(new Date()));
			chi.setTimeMilli(System.currentTimeMillis());
			ControlHistoryItemDao dao = new ControlHistoryItemDao(VehicleSelectionFCActivity.this);
			dao.addControlHistoryItem(chi);

			new AlertDialog.Builder(VehicleSelectionFCActivity.this).setTitle("提示").setMessage(result).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create().show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			ToastUtil.showToast(VehicleSelectionFCActivity.this, values[0]);
		}
	}
}
