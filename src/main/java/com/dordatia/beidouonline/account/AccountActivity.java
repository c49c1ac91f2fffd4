/*
 * Login screen that restores a saved account from the "beidouonline" preferences and offers two
 * modes: user account ("user@customer") or vehicle number. A login first resolves the typed server
 * name into host and port (loadServerInfo), then login() checks the form and calls the login URL
 * on that host. On success it saves the form values with the account, registers push binding data,
 * shows the logged-in panel and fetches the vehicle list into preferences. The logining flag is
 * shared by these callbacks so that a dialog cancelled by the user stops the chain, and logout
 * resets the saved state and refills the form.
 */
package com.dordatia.beidouonline.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.util.AccountUtil;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.DESUtil;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.NetUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.CancelableDialog;
import com.dordatia.beidouonline.common.view.CancelableDialog.CustomCancelListener;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.main.MainActivity;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.main.entity.HostConfig;
import com.dordatia.beidouonline.remind.push.BDBindResult;

/**
 * @Description: 登录
 */
public class AccountActivity extends Activity {
	/**
	 * Set true when loadServerInfo or login starts and set false when either progress dialog is
	 * cancelled; a resolved host only leads to login(), and a login response is only handled,
	 * while it is still true.
	 */
	private boolean logining = false;// 正在登录标志
	private TextView txvAccountLogin;
	private TextView txvLisenceLogin;
	private EditText edtServer;
	private EditText edtAccount;
	private EditText edtCarnumber;
	private EditText edtPwd;
	private Button btnLogin;
	private String server;
	private String account;
	private String carnumber;
	private String pwd;
	private CheckBox chbRememberPwd;
	private CheckBox chbAutoLogin;
	private AsyncNetRequest asyncNetRequest;
	/**
	 * Starts as the parsed saved JSON and is replaced by the parsed login response; fields set on
	 * it only persist after saveAccountInfo.
	 */
	private AccountInfo accountInfo = null;
	/**
	 * userAccount and customerId are only set by getLoginUrl when the typed account contains "@";
	 * otherwise they keep earlier values.
	 */
	private String userAccount;
	private String customerId;
	private LinearLayout llLogincontent;
	private RelativeLayout rlLogoutcontent;
	private Button btnLogout;
	private TextView txvUserAccount;
	private String userRealHost;
	private CheckBox chbDisclaimer;
	private RelativeLayout rlDisclaimer;
	private RelativeLayout rlSpecialclaimer;
	private TextView txvDisclaimerAccept;
	/**
	 * Device id read once in onCreate and sent as the token in the push registration URL.
	 */
	private String imei;
	private BDBindResult bdBindResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_account);
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imei = tel.getDeviceId();
		// initializeView must run before initAccountInfo, which writes into txvUserAccount.
		// Listeners are attached before executeOptionsLogin so that its checkbox changes trigger
		// the remember/auto-login linkage.
		loadBDBindResult();
		initializeView();
		initializeListener();
		initAccountInfo();
		// A saved login shows the logout panel; otherwise the form is refilled and auto-login may
		// start.
		if (AccountUtil.checkLogin(this)) {
			rlLogoutcontent.setVisibility(View.VISIBLE);
		} else {
			executeOptionsLogin();
		}
	}

	/**
	 * Account type "0" is vehicle-number mode; any other value, null included, is account mode,
	 * shown as userAccount + "@" + customerId (e.g. "u1@42"). Without remember-password only the
	 * password is cleared. With auto-login it runs the full server-resolve and login chain.
	 */
	private void executeOptionsLogin() {
		if (accountInfo.isRememberPwd()) {
			edtServer.setText(accountInfo.getUserHost());
			if ("0".equals(accountInfo.getAccountType())) {
				edtCarnumber.setText(accountInfo.getVehicleNum());
				edtAccount.setText("");
			} else {
				edtAccount.setText(accountInfo.getUserAccount() + "@"
						+ accountInfo.getCustomerId());
				edtCarnumber.setText("");
			}
			edtPwd.setText(accountInfo.getUserPwd());
			chbRememberPwd.setChecked(true);
		} else {
			edtPwd.setText("");
		}
		// Only moves the cursor image under the matching tab; which input field is visible is left
		// unchanged.
		if (!"0".equals(accountInfo.getAccountType())) {
			moveUnderAccount();
		} else {
			moveUnderLisence();
		}
		if (accountInfo.isAutoLogin()) {
			chbAutoLogin.setChecked(true);
			loadServerInfo();
		}
	}

	private void initAccountInfo() {
		SharedPreferences sp = getSharedPreferences("beidouonline",
				Context.MODE_PRIVATE);
		// A missing entry falls back to "{}", so a first launch parses an empty object rather than
		// skipping parsing.
		String accountInfoJson = sp.getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
		txvUserAccount.setText(accountInfo.getUserAccount());
	}

	/**
	 * 初始化视图
	 */
	private void initializeView() {
		txvAccountLogin = (TextView) findViewById(R.id.txv_login_account);
		txvLisenceLogin = (TextView) findViewById(R.id.txv_login_license);
		edtServer = (EditText) findViewById(R.id.edt_server);
		edtAccount = (EditText) findViewById(R.id.edt_account);
		edtCarnumber = (EditText) findViewById(R.id.edt_carnumber);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		btnLogin = (Button) findViewById(R.id.btn_login);
		chbRememberPwd = (CheckBox) findViewById(R.id.chb_remenberpwd);
		chbAutoLogin = (CheckBox) findViewById(R.id.chb_autologin);
		chbDisclaimer = (CheckBox) findViewById(R.id.chb_disclaimer);
		txvDisclaimerAccept = (TextView) findViewById(R.id.txv_disclaimer_accept);
		btnLogout = (Button) findViewById(R.id.btn_logout);
		llLogincontent = (LinearLayout) findViewById(R.id.ll_logincontent);
		rlLogoutcontent = (RelativeLayout) findViewById(R.id.rl_logoutcontent);
		txvUserAccount = (TextView) findViewById(R.id.txv_useraccount);
		rlDisclaimer = (RelativeLayout) findViewById(R.id.rl_disclaimer);
		rlSpecialclaimer = (RelativeLayout) findViewById(R.id.rl_specialclaimer);
	}

	/**
	 * 初始化事件监听
	 */
	private void initializeListener() {
		// Each tab moves the cursor and, through changeLoginType, switches which of the account
		// and vehicle-number fields is shown.
		txvAccountLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveUnderAccount();
				changeLoginType(v);
			}
		});
		txvLisenceLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveUnderLisence();
				changeLoginType(v);
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadServerInfo();// 获取IP地址，根据IP登录服务器
			}
		});

		// Auto-login implies remember-password, and unticking remember-password also unticks
		// auto-login, so auto-login is never left on without a saved password.
		chbAutoLogin
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							chbRememberPwd.setChecked(true);
						}
					}
				});
		chbRememberPwd
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							chbAutoLogin.setChecked(false);
						}
					}
				});
		btnLogout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				logout();
			}
		});
		rlDisclaimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, DisclaimerActivity.class);
				startActivity(intent);

			}
		});
		rlSpecialclaimer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this,
						SpecialDisclaimerActivity.class);
				startActivity(intent);
			}
		});
		txvDisclaimerAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AccountActivity.this, DisclaimerActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * Login code "-1" and auto-login false are saved and the cached vehicle JSON is removed, so
	 * executeOptionsLogin only refills the form and does not log in again.
	 */
	protected void logout() {
		accountInfo.setLoginCode("-1");
		accountInfo.setAutoLogin(false);
		SharedPreferences preferences = getSharedPreferences("beidouonline",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = preferences.edit();
		ed.remove("vehicleinfoJson");
		ed.commit();
		saveAccountInfo(accountInfo);
		executeOptionsLogin();
		showLoginView();
	}

	protected void showLoginView() {
		llLogincontent.setVisibility(View.VISIBLE);
		rlLogoutcontent.setVisibility(View.INVISIBLE);
	}

	/**
	 * Needs userRealHost from loadServerInfo. If checkParams fails or the device is offline, no
	 * request is sent.
	 */
	public void login() {
		logining = true;
		if (checkParams()) {
			if (NetUtil.isOnline(getApplicationContext())) {// 网络状态检测
				// The resolved host is stored app-wide before the request, so later URLs use the
				// server chosen here.
				UrlConstants.HOST = userRealHost;// 存储服务器IP
				UrlConstants.saveHost();
				final CancelableDialog cancelableDialog = new CancelableDialog(
						this, "正在登录……",
						new CustomCancelListener() {
							@Override
							public void onCanceled() {
								// 点击取消
								logining = false;
							}
						}, false);
				cancelableDialog.show();// 显示登录对话框
				String url = getLoginUrl();// 获取验证网址
				asyncNetRequest = new AsyncNetRequest(this);
				asyncNetRequest.setUrl(url);// 设置url
				asyncNetRequest.sendRequest(null,
						new AsyncNetRequest.ResponseCallback() {
							@Override
							public void handleResult(String result) {
								accountInfo = JsonUtil
										.createAccountInfo(result);// 解析成登录信息
							}

							@Override
							public void refreshView() {
								// A response that arrives after the user cancelled is ignored.
								// Code "1" means success, "0105" means wrong user name or
								// password, and anything else, including a null parse, means
								// general failure.
								if (logining) {
									if (accountInfo != null
											&& "1".equals(accountInfo
													.getLoginCode())) {// 用户名密码验证成功，登陆
										ToastUtil.showToast(
												getApplicationContext(), "登录成功");
										// 登陆成功，保存登陆信息
										accountInfo.setUserHost(edtServer
												.getText().toString());
										accountInfo.setUserPwd(edtPwd.getText()
												.toString());
										accountInfo.setRememberPwd(chbRememberPwd
												.isChecked());
										accountInfo.setAutoLogin(chbAutoLogin
												.isChecked());
										accountInfo.setUserRealHost(userRealHost);
										saveAccountInfo(accountInfo);
										LocateActivity
												.setAccountInfo(accountInfo);
										regBDPushToServer();
										MainActivity.activateLocate();
										// showExitView clears the saved vehicles, so the load
										// that saves them again starts after it.
										showExitView();
										loadVeichles();
									} else if (accountInfo != null
											&& "0105".equals(accountInfo
													.getLoginCode())) {
										ToastUtil
												.showToast(
														getApplicationContext(),
														"用户名/密码错误");
									} else {
										ToastUtil.showToast(
												getApplicationContext(), "登录失败");
									}
									cancelableDialog.cancel();
								}
							}

							@Override
							public void requestFail() {
								// A failed request only closes the dialog; no message is shown.
								cancelableDialog.cancel();
							}
						});
			}
		}
	}

	/**
	 * 加载服务器信息
	 */
	protected void loadServerInfo() {
		// Marks a login in progress so that a successful resolve goes on to login().
		logining = true;
		final CancelableDialog cancelableDialog = new CancelableDialog(this,
				"正在解析服务器地址……", new CustomCancelListener() {
					@Override
					public void onCanceled() {
						logining = false;
					}
				}, false);
		cancelableDialog.show();
		asyncNetRequest = new AsyncNetRequest(this);
		// The trimmed server text is appended directly to the lookup URL.
		String url = UrlConstants.URL_GET_SERVER
				+ edtServer.getText().toString().trim();
		asyncNetRequest.setUrl(url);
		asyncNetRequest.sendRequest(null,
				new AsyncNetRequest.ResponseCallback() {
					private HostConfig hostConfig;

					@Override
					public void handleResult(String result) {
						this.hostConfig = JsonUtil.parseHostConfig(result);
					}

					@Override
					public void refreshView() {
						cancelableDialog.cancel();
						if (hostConfig.getHost() == null
								|| hostConfig.getHost().equals("")
								|| hostConfig.getPort() == 0) {
							ToastUtil.showToast(AccountActivity.this, "服务器地址获取失败");
						} else {
							userRealHost = "http://" + hostConfig.getHost()
									+ ":" + hostConfig.getPort();
							if (logining)
								login();
						}
					}

					@Override
					public void requestFail() {
						cancelableDialog.cancel();
						ToastUtil.showToast(AccountActivity.this, "服务器地址获取失败");
					}
				});
	}

	protected void showExitView() {
		txvUserAccount.setText(accountInfo.getUserAccount());
		// Saving "" wipes any vehicle list left from an earlier session before loadVeichles
		// fetches a new one.
		saveVehicleinfoJson("");
		llLogincontent.setVisibility(View.INVISIBLE);
		rlLogoutcontent.setVisibility(View.VISIBLE);
	}

	protected void loadVeichles() {
		String strMing;
		// The auth plaintext is type,customerId,id,password, where id is the vehicle number for
		// type "0" and the user account otherwise (e.g. "0,42,A123,pw"); it goes through
		// DESUtil.encrptStr and is trimmed.
		if ("0".equals(accountInfo.getAccountType())) {
			strMing = accountInfo.getAccountType() + ","
					+ accountInfo.getCustomerId() + ","
					+ accountInfo.getVehicleNum() + "," + accountInfo.getUserPwd();
		} else {
			strMing = accountInfo.getAccountType() + ","
					+ accountInfo.getCustomerId() + ","
					+ accountInfo.getUserAccount() + "," + accountInfo.getUserPwd();
		}
		DESUtil desc = new DESUtil();
		final String auth = desc.encrptStr(strMing).trim();
		// Reuses the asyncNetRequest that login() created, pointing it at the vehicles URL.
		asyncNetRequest.setUrl(UrlConstants.URL_GET_VEHICLES + "auth=" + auth);
		asyncNetRequest.sendRequest(null,
				new AsyncNetRequest.ResponseCallback() {
					@Override
					public void handleResult(String result) {
						Log.i("beidou", "get_groups_vehicles===" + result);
						// The raw response body is saved as the vehicle JSON without parsing.
						saveVehicleinfoJson(result);
					}

					@Override
					public void refreshView() {
						// The auth string is saved with the account only after the vehicle request
						// succeeds.
						accountInfo.setAuth(auth);
						saveAccountInfo(accountInfo);
					}

					@Override
					public void requestFail() {
						ToastUtil.showToast(AccountActivity.this,
								"用户数据拉取失败，建议您重新登陆");
					}
				});
	}

	protected void saveVehicleinfoJson(String vehicleinfoJson) {
		SharedPreferences preferences = getSharedPreferences("beidouonline",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("vehicleinfoJson", vehicleinfoJson);
		Log.e("vehicleinfoJson", vehicleinfoJson);
		// commit writes synchronously, so the value is stored when this returns.
		editor.commit();
	}

	protected void saveAccountInfo(AccountInfo accountInfo) {
		SharedPreferences preferences = getSharedPreferences("beidouonline",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// This overload turns the object into JSON; the String overload used in initAccountInfo
		// does the reverse.
		String accountInfoJson = JsonUtil.parseAccountInfo(accountInfo);
		editor.putString("accountInfoJson", accountInfoJson);
		editor.commit();
	}

	/**
	 * 获取登入URL
	 */
	private String getLoginUrl() {
		String url = UrlConstants.URL_LOGIN;
		String accountText = edtAccount.getText().toString().trim();
		String licenseInfo = edtCarnumber.getText().toString().trim();
		// The mode is decided by which field is visible, not by the tab cursor.
		if (edtAccount.getVisibility() == View.VISIBLE) {
			if (accountText.contains("@")) {
				// split with limit 2 breaks at the first "@" only: "u1@42@x" gives userAccount
				// "u1" and customerId "42@x".
				userAccount = accountText.split("@", 2)[0];
				customerId = accountText.split("@", 2)[1];
				url = url + "userAccount=" + Uri.encode(userAccount) + "&customerId="
						+ Uri.encode(customerId);
			} else {
				// Without "@", the customerId parameter is left out.
				url = url + "userAccount=" + Uri.encode(accountText);
			}
		} else {
			url = url + "vehicleNum=" + Uri.encode(licenseInfo);
		}
		url = url + "&password=" + Uri.encode(edtPwd.getText().toString().trim());
		return url;
	}

	/**
	 * 检查参数
	 */
	private boolean checkParams() {
		boolean result = false;
		server = edtServer.getText().toString().trim();
		account = edtAccount.getText().toString().trim();
		carnumber = edtCarnumber.getText().toString().trim();
		pwd = edtPwd.getText().toString().trim();
		// Checks run in order and only the first failure is reported. The hidden field of the
		// inactive mode is not checked, and the disclaimer box must be ticked.
		if (server.length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入服务器信息");
		} else if (edtAccount.getVisibility() == View.VISIBLE
				&& account.length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入用户名");
		} else if (edtCarnumber.getVisibility() == View.VISIBLE
				&& carnumber.length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入车牌号");
		} else if (pwd.length() <= 0) {
			ToastUtil.showToast(getApplicationContext(), "请输入密码");
		} else if (!chbDisclaimer.isChecked()) {
			ToastUtil.showToast(getApplicationContext(), "请同意免责声明");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 转换登入方式，点击车牌号，车牌号登入，点击用户名，用户名登入
	 */
	private void changeLoginType(View v) {
		// Each tab only switches to its own mode. Tapping the account tab while the account field
		// shows matches neither branch, so a repeat tap does nothing.
		if (edtAccount.getVisibility() == View.VISIBLE
				&& v != txvAccountLogin) {
			edtAccount.setVisibility(View.GONE);
			edtCarnumber.setVisibility(View.VISIBLE);
		} else if (edtCarnumber.getVisibility() == View.VISIBLE
				&& v != txvLisenceLogin) {
			edtCarnumber.setVisibility(View.GONE);
			edtAccount.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 游标移到账号下面
	 */
	private void moveUnderAccount() {
		ImageView imageCorsur1 = (ImageView) findViewById(R.id.image_cursor1);
		ImageView imageCorsur2 = (ImageView) findViewById(R.id.image_cursor2);
		imageCorsur1.setVisibility(View.VISIBLE);
		imageCorsur2.setVisibility(View.INVISIBLE);
	}

	/**
	 * 游标移动到车牌号下面
	 */
	private void moveUnderLisence() {
		ImageView imageCorsur1 = (ImageView) findViewById(R.id.image_cursor1);
		ImageView imageCorsur2 = (ImageView) findViewById(R.id.image_cursor2);
		imageCorsur1.setVisibility(View.INVISIBLE);
		imageCorsur2.setVisibility(View.VISIBLE);
	}

	/**
	 * 向服务器注册推送服务
	 */
	private void regBDPushToServer() {
		// Uses a local request object so that the asyncNetRequest field, which loadVeichles reuses
		// right after, is not replaced; all callbacks are empty, so the result is ignored.
		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(getRegUrl());
		asyncNetRequest.sendRequest(null,
				new AsyncNetRequest.ResponseCallback() {
					@Override
					public void handleResult(String result) {
					}

					@Override
					public void refreshView() {
					}

					@Override
					public void requestFail() {
					}
				});
	}

	/**
	 * 获取注册推送服务的URL
	 */
	private String getRegUrl() {
		StringBuffer url = new StringBuffer();
		url.append(UrlConstants.URL_REGISTER_UPSHSERVICE);
		url.append("account=");
		// Values are appended as they are, without URL encoding; channelId and userId come from
		// the push binding data loaded in onCreate.
		url.append(accountInfo.getUserAccount());
		url.append("&customerId=");
		url.append(accountInfo.getCustomerId());
		url.append("&token=");
		url.append(imei);
		url.append("&channelId=");
		url.append(bdBindResult.getChannelId());
		url.append("&userId=");
		url.append(bdBindResult.getUserId());
		url.append("&accountType=");
		url.append(accountInfo.getAccountType());
		return url.toString();
	}

	/**
	 * 读取推送绑定信息
	 */
	private void loadBDBindResult() {
		SharedPreferences sp = getSharedPreferences("beidouonline",
				Context.MODE_PRIVATE);
		// Falls back to "{}" when no binding data has been saved.
		String bdBindResultJson = sp.getString("bdBindResultJson", "{}");
		bdBindResult = JsonUtil.parseBDBindResult(bdBindResultJson);
	}
}
