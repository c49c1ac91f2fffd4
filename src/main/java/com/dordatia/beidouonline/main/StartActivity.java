/*
 * Splash screen that reads the stored account JSON from preferences, defaulting to "{}", and sets
 * and persists the global server host from it. It then waits AppConstants.LOGO_SHOWTIME on a
 * background thread, opens MainActivity and finishes itself.
 */
package com.dordatia.beidouonline.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.AppConstants;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.main.entity.AccountInfo;

/**
 * 首页
 */
public class StartActivity extends Activity {

	private SwichtTask swichtTask;
	private AccountInfo accountInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initAccountInfo();
	}

	private void initAccountInfo() {
		SharedPreferences preferences = getSharedPreferences("beidouonline",
				MODE_PRIVATE);
		String accountInfoJson = preferences.getString("accountInfoJson", "{}");
		accountInfo = JsonUtil.parseAccountInfo(accountInfoJson);
		
		// The host comes from the stored account, and saveHost persists it so later requests built
		// from UrlConstants use that server.
		UrlConstants.HOST = accountInfo.getUserRealHost();
		Log.e("====", UrlConstants.HOST);
		UrlConstants.saveHost();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null check starts the delay task only once, even though onResume runs again whenever
		// the activity returns to the foreground.
		if (swichtTask == null) {
			swichtTask = new SwichtTask();
			swichtTask.execute();
		}
	}

	class SwichtTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// An interruption is swallowed, so onPostExecute still runs and the main screen
				// simply opens early.
				Thread.sleep(AppConstants.LOGO_SHOWTIME);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			Intent intent = new Intent();
			intent.setClass(StartActivity.this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the splash from the back stack, so back from the main screen does
			// not return here.
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips Activity's default key handling for every
		// key while the splash is shown.
		return false;
	}
}
