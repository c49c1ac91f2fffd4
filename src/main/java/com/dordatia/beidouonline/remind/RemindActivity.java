/*
 * Shows reminder messages stored locally through RemindMessageDao in a list. On each resume it
 * rereads the account from preferences, fetches a reminder setting string from the server and
 * caches it in preferences, then reloads the list on a background thread. The delete and settings
 * buttons first require a network connection and a login code of "1". The refresh label reruns the
 * list load.
 */
package com.dordatia.beidouonline.remind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.NetUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.OkCancelDialog;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.remind.adapter.RemindMessageListAdapter;
import com.dordatia.beidouonline.remind.dao.RemindMessageDao;
import com.dordatia.beidouonline.remind.entity.RemindMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒信息页面
 */
public class RemindActivity extends Activity {
	private ImageView imvDelete, imvSettings;
	private ListView lsvRemindMessage;
	private LinearLayout llRefresh;
	private TextView txvRefresh;
	/**
	 * The device ID, read once in onCreate and sent as the token parameter of the settings URL.
	 */
	private String imei;
	private AccountInfo accountInfo;
	/**
	 * Filled by handleResult from the response's "setting" field and written to preferences only
	 * when refreshView finds it non-empty.
	 */
	private String remindeSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_remind);

		initializeView();

		initializeListener();
		
		// The ID is read in onCreate, which runs before the first onResume builds the settings
		// URL.
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
		imei = tel.getDeviceId();
	}
	
	private void loadRemindeSettingCommand() {
		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(getApplicationContext());
		asyncNetRequest.setUrl(getRemindSettingsUrl());
		asyncNetRequest.sendRequest(null, new AsyncNetRequest.ResponseCallback() {
			
			@Override
			public void requestFail() {
				
			}
			
			@Override
			public void refreshView() {
				if (remindeSettings != null && !remindeSettings.equals("")) {
					saveRemindeSettingCommand();
				}
				
			}
			
			@Override
			public void handleResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					// optString returns "" when the key is absent, so refreshView then skips
					// saving.
					remindeSettings = jo.optString("setting");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void saveRemindeSettingCommand() {
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("remindSettingCommand", remindeSettings);
		editor.commit();
	}
	
	/**
	 * For customerId 12 and account abc, this appends "customerId=12&account=abc&token=" plus the
	 * device ID to URL_GET_REMINDE_SETTINGS. That constant must therefore already end with the
	 * query separator.
	 */
	private String getRemindSettingsUrl() {
		return UrlConstants.URL_GET_REMINDE_SETTINGS
				+ "customerId=" + accountInfo.getCustomerId()
				+ "&account=" + accountInfo.getUserAccount()
				+ "&token=" + imei;
	}

	@Override
	protected void onResume() {
		// Must run before the two loads, because both read accountInfo. Rereading it on each
		// resume picks up whatever account JSON was last saved in preferences.
		initAccountInfo();
		loadRemindeSettingCommand();
		loadRemindMessage();
		super.onResume();
	}

	private void loadRemindMessage() {
		// Any login code other than "1", including a missing one, shows a toast and leaves the
		// refresh row visible so the user can retry.
		if (!"1".equals(accountInfo.getLoginCode())) {
			ToastUtil
					.showToast(getApplicationContext(), "您还未登陆，请先登录");
			llRefresh.setVisibility(View.VISIBLE);
			return;
		}

		// INVISIBLE hides the refresh row but keeps its layout space.
		llRefresh.setVisibility(View.INVISIBLE);
		LoadRemindMessageTask loadRemindMessageTask = new LoadRemindMessageTask();
		loadRemindMessageTask.execute();
	}

	// 初始化页面
	private void initializeView() {
		imvDelete = (ImageView) findViewById(R.id.imv_delete);
		imvSettings = (ImageView) findViewById(R.id.imv_settings);
		lsvRemindMessage = (ListView) findViewById(R.id.lsv_remindmessage);
		llRefresh = (LinearLayout) findViewById(R.id.ll_refresh);
		txvRefresh = (TextView) findViewById(R.id.txv_refresh);
	}

	// 设置监听器
	private void initializeListener() {
		imvDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both guards run in order: network first, then login, and each returns after its
				// toast.
				if (!NetUtil.isOnline(getApplicationContext())) {
					ToastUtil.showToast(getApplicationContext(), "无网络连接");
					return;
				}

				if (!"1".equals(accountInfo.getLoginCode())) {
					ToastUtil.showToast(getApplicationContext(),
							"您还未登陆，请先登录");
					return;
				}

				OkCancelDialog dialog = new OkCancelDialog(RemindActivity.this,
						"您确定要删除所有提醒吗？", new OkCancelDialog.OkCancelListener() {

							@Override
							public void onOkClicked() {
								RemindMessageDao remindMessageDao = new RemindMessageDao(
										getApplicationContext());
								// Clears the local reminder table. The reload that follows
								// rebuilds the list so it shows the empty result.
								remindMessageDao.deleteAll();
								loadRemindMessage();
							}

							@Override
							public void onCancelClicked() {
								
							}
						}, true);
				dialog.show();
			}
		});

		imvSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetUtil.isOnline(getApplicationContext())) {
					ToastUtil.showToast(getApplicationContext(), "无网络连接");
					return;
				}

				if (!"1".equals(accountInfo.getLoginCode())) {
					ToastUtil.showToast(getApplicationContext(),
							"您还未登陆，请先登录");
					return;
				}

				Intent intent = new Intent();
				intent.setClass(RemindActivity.this,
						RemindSettingsActivity.class);
				startActivity(intent);
			}
		});

		// Reruns the login check and the list load, for use after logging in.
		txvRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadRemindMessage();
			}
		});

	}

	private void initAccountInfo() {
		SharedPreferences preferences = getSharedPreferences("beidouonline",
				MODE_PRIVATE);
		String accountInfoJson = preferences.getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}

	/**
	 * Queries every stored message off the UI thread and sets a new adapter on the UI thread. If
	 * the query throws, list stays null and the previous adapter is kept.
	 */
	class LoadRemindMessageTask extends AsyncTask<Void, Void, Void> {
		private List<RemindMessage> list;

		@Override
		protected Void doInBackground(Void... params) {
			RemindMessageDao remindMessageDao = new RemindMessageDao(
					RemindActivity.this);
			try {
				list = remindMessageDao.queryAll();
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (list != null) {
				RemindMessageListAdapter adapter = new RemindMessageListAdapter(
						list, RemindActivity.this);
				lsvRemindMessage.setAdapter(adapter);
			}
		}
	}
}
