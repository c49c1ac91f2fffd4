/*
 * Lets the user switch individual alarm reminders on or off for the logged-in account. The setting
 * is a string of '0'/'1' flags kept in the "beidouonline" preferences. onCreate reads it together
 * with the account and push-binding JSON, ticks each CheckBox from one flag position, and only
 * then attaches listeners. Each toggle rewrites its flag in the shared commands array, rebuilds
 * the string and sends it to the server with the account, customer id and device id as token. The
 * string is written back to preferences from the request's refreshView callback, on Back and in
 * onDestroy.
 */
package com.dordatia.beidouonline.remind;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.remind.push.BDBindResult;

/**
 * 多条报警设置
 */
public class RemindSettingsActivity extends Activity
{

	private Button btnBack;

	private CheckBox	chbOutageremind;
	private CheckBox	chbShakeremind;
	private CheckBox	chbTurnoverremind;
	private CheckBox	chbOverspeedremind;
	private CheckBox	chbEnterremind;
	private CheckBox	chbOutremind;
	private CheckBox	chbAlertremind;


	/**
	 * Flag string exactly as stored and as sent; it is rebuilt from commands before each request
	 * and saved unchanged.
	 */
	private String	remindSettingCommand;
	/**
	 * Mutable copy of the flags, one char per reminder. Indices 0 to 5 and 7 are bound to boxes;
	 * index 6 is never changed here and keeps its loaded value.
	 */
	private char[]	commands;
	/**
	 * Ten flags, all off, used when nothing has been saved yet.
	 */
	private String	defaultSetting	= "0000000000";
	private AccountInfo	accountInfo;
	private BDBindResult	bdBindResult;
	/**
	 * Device id from TelephonyManager, sent as the token parameter in both request URLs.
	 */
	private String	imei;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remindsettings);

		TelephonyManager tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tel.getDeviceId();
		// Account, binding and flags must be loaded before initializeView, which reads commands.
		initAccountInfo();
		loadBDBindResult();
		loadRemindeSettingCommand();
		// Writing right after loading stores the default string on first launch, so the key exists
		// from then on.
		saveRemindeSettingCommand();
		initializeView();
		// Listeners are attached after setChecked so the initial ticks do not send update
		// requests.
		initializeListener();
	}

	private void regBDPushToServer()
	{
		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(getRegUrl());
		asyncNetRequest.sendRequest(null, new AsyncNetRequest.ResponseCallback()
		{
			@Override
			public void handleResult(String result)
			{

			}

			@Override
			public void requestFail()
			{

			}

			@Override
			public void refreshView()
			{

			}
		});
	}

	/**
	 * Appends the parameters directly after the base constant, in the order account, customerId,
	 * token, channelId, userId, accountType.
	 */
	private String getRegUrl()
	{
		StringBuffer url = new StringBuffer();
		url.append(UrlConstants.URL_REGISTER_UPSHSERVICE);
		url.append("account=");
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

	private void initializeView()
	{
		btnBack = (Button) findViewById(R.id.btn_back);

		chbOutageremind = (CheckBox) findViewById(R.id.chb_outageremind);
		// A box is ticked only when its flag is the character '1'; any other character reads as
		// off.
		chbOutageremind.setChecked(commands[0] == '1');
		chbShakeremind = (CheckBox) findViewById(R.id.chb_shakeremind);
		chbShakeremind.setChecked(commands[1] == '1');
		chbTurnoverremind = (CheckBox) findViewById(R.id.chb_turnoverremind);
		chbTurnoverremind.setChecked(commands[2] == '1');
		chbOverspeedremind = (CheckBox) findViewById(R.id.chb_overspeedremind);
		chbOverspeedremind.setChecked(commands[3] == '1');
		chbEnterremind = (CheckBox) findViewById(R.id.chb_enterremind);
		chbEnterremind.setChecked(commands[4] == '1');
		chbOutremind = (CheckBox) findViewById(R.id.chb_outremind);
		chbOutremind.setChecked(commands[5] == '1');
		chbAlertremind = (CheckBox) findViewById(R.id.chb_alertremind);
		// The last box reads index 7, not 6.
		chbAlertremind.setChecked(commands[7] == '1');
	}

	private void initializeListener()
	{
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				saveRemindeSettingCommand();
				finish();
			}
		});

		// Each listener mirrors its box into one flag and then calls updateSettings; for example,
		// ticking the shake box turns "0000000000" into "0100000000".
		chbOutageremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[0] = '1';
				}
				else
				{
					commands[0] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});

		chbShakeremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[1] = '1';
				}
				else
				{
					commands[1] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});

		chbTurnoverremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[2] = '1';
				}
				else
				{
					commands[2] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});

		chbOverspeedremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[3] = '1';
				}
				else
				{
					commands[3] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});

		chbEnterremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[4] = '1';
				}
				else
				{
					commands[4] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});

		chbOutremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[5] = '1';
				}
				else
				{
					commands[5] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});

		chbAlertremind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					commands[7] = '1';
				}
				else
				{
					commands[7] = '0';
				}
				updateSettings(buttonView, isChecked);
			}
		});
	}

	/**
	 * Rebuilds remindSettingCommand first because getSettingUrl reads that field. Because the
	 * field changes before the request, Back and onDestroy save the new flags even when
	 * requestFail shows the failure toast. The buttonView and isChecked arguments are not read.
	 */
	protected void updateSettings(CompoundButton buttonView, boolean isChecked)
	{
		remindSettingCommand = new String(commands);
		AsyncNetRequest asyncNetRequest = new AsyncNetRequest(this);
		String settingUrl = getSettingUrl();
		asyncNetRequest.setUrl(settingUrl);
		asyncNetRequest.sendRequest(null, new AsyncNetRequest.ResponseCallback()
		{
			@Override
			public void handleResult(String result)
			{

			}

			@Override
			public void requestFail()
			{
				ToastUtil.showToast(RemindSettingsActivity.this, "设置失败");
			}

			@Override
			public void refreshView()
			{
				saveRemindeSettingCommand();
			}
		});
	}

	/**
	 * With customerId 12, account abc and flags 0100000000, the result ends in
	 * "customerId=12&account=abc&token=<imei>&setting=0100000000".
	 */
	private String getSettingUrl()
	{
		String url = UrlConstants.URL_SAVE_REMINDE_SETTINGS + "customerId=" + accountInfo.getCustomerId() + "&account="
				+ accountInfo.getUserAccount() + "&token=" + imei + "&setting=" + remindSettingCommand;
		return url;
	}

	/**
	 * 加载配置信息
	 */
	private void loadRemindeSettingCommand()
	{
		//加载保存的信息
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		// The default applies only when the key is absent; a stored string is used as it is, so
		// its length decides which indices exist.
		remindSettingCommand = preferences.getString("remindSettingCommand", defaultSetting);
		commands = remindSettingCommand.toCharArray();
	}

	/**
	 * 保存配置信息
	 */
	private void saveRemindeSettingCommand()
	{
		// commit writes synchronously, so the value is stored before finish() or the next load.
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("remindSettingCommand", remindSettingCommand);
		editor.commit();
	}

	/**
	 * 初始化用户信息
	 */
	private void initAccountInfo()
	{
		// Falls back to "{}" when no account JSON was stored; JsonUtil decides what that parses
		// to.
		String accountInfoJson = getSharedPreferences("beidouonline", MODE_PRIVATE).getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
	}

	private void loadBDBindResult()
	{
		// Holds the push channelId and userId, which only getRegUrl uses.
		String bdBindResultJson = getSharedPreferences("beidouonline", MODE_PRIVATE).getString("bdBindResultJson", "{}");
		bdBindResult = JsonUtil.parseBDBindResult(bdBindResultJson);
	}

	@Override
	protected void onDestroy()
	{
		// Saves before super.onDestroy so that flags toggled without pressing Back are still kept.
		saveRemindeSettingCommand();
		super.onDestroy();
	}

}
