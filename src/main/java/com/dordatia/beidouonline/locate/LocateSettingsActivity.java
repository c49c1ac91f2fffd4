/*
 * Edits the locate settings, which are kept as JSON under the key "locateParam" in the
 * "beidouonline" shared preferences. onCreate parses the stored JSON into locateParam before
 * binding views, because initializeView reads it to set the check boxes and the interval text. A
 * choice in the interval dialog updates locateParam at once. The two check boxes are copied into
 * it only in storeLocateParam, which runs on the back button, the back key and onDestroy and then
 * writes the whole object back.
 */
package com.dordatia.beidouonline.locate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.locate.entity.LocateParam;

public class LocateSettingsActivity extends Activity {
	private Button btnBack;
	private RelativeLayout rlShowVN, rlAutoRefresh, rlRefreshInterval;
	private CheckBox chbShowVN, chbAutoRefresh;
	private TextView txvRefreshInterval;
	private LocateParam locateParam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locatesettings);
		// Must run before initializeView, which dereferences locateParam.
		loadLocateParam();
		initializeView();
		initializeListener();
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);

		rlShowVN = (RelativeLayout) findViewById(R.id.rl_showvn);
		chbShowVN = (CheckBox) findViewById(R.id.chb_showvn);

		rlAutoRefresh = (RelativeLayout) findViewById(R.id.rl_autorefresh);
		chbAutoRefresh = (CheckBox) findViewById(R.id.chb_autorefresh);

		rlRefreshInterval = (RelativeLayout) findViewById(R.id.rl_refreshinterval);
		txvRefreshInterval = (TextView) findViewById(R.id.txv_refreshinterval);

		chbShowVN.setChecked(locateParam.isShowVN());
		chbAutoRefresh.setChecked(locateParam.isAutoRefresh());
		// Intervals under one minute are shown in seconds and longer ones in whole minutes using
		// integer division: 30000 gives "30秒", 180000 gives "3分钟" and 90000 gives "1分钟".
		if (locateParam.getRefreshInterval() < 60000l) {
			txvRefreshInterval.setText(locateParam.getRefreshInterval() / 1000l + "秒");
		} else {
			txvRefreshInterval.setText(locateParam.getRefreshInterval() / 60000l + "分钟");
		}
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				storeLocateParam();
				// The caller receives RESULT_OK whether or not anything changed.
				setResult(RESULT_OK);
				finish();
			}
		});
		rlRefreshInterval.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openSetIntervale();

			}
		});
	}

	protected void openSetIntervale() {
		// Each choice maps to milliseconds by its position in R.array.refreshinterval, so the
		// switch below must follow the same order as that array. The list always opens with the
		// first item checked.
		new AlertDialog.Builder(LocateSettingsActivity.this).setTitle("自动刷新时间").setSingleChoiceItems(R.array.refreshinterval, 0, new DialogInterface.OnClickListener() {
			private long period;

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String[] items = getResources().getStringArray(R.array.refreshinterval);
				txvRefreshInterval.setText(items[which]);
				switch (which) {
				case 0:
					period = 10000l;
					break;
				case 1:
					period = 30000l;
					break;
				case 2:
					period = 60000l;
					break;
				case 3:
					// For example, index 3 gives 3 * 60000 = 180000 ms, which is three minutes.
					period = 3 * 60000l;
					break;
				case 4:
					period = 5 * 60000l;
					break;
				case 5:
					period = 10 * 60000l;
					break;
				default:
					break;
				}
				locateParam.setRefreshInterval(period);
				dialog.cancel();
			}
		}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}

	private void loadLocateParam() {
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		// When nothing is stored yet, "{}" is parsed, so JsonUtil supplies the defaults.
		String lpJson = preferences.getString("locateParam", "{}");
		locateParam = JsonUtil.parseLocateParam(lpJson);
	}

	private void storeLocateParam() {
		if (chbShowVN.isChecked()) {
			locateParam.setShowVN(true);
		} else {
			locateParam.setShowVN(false);
		}
		if (chbAutoRefresh.isChecked()) {
			locateParam.setAutoRefresh(true);
		} else {
			locateParam.setAutoRefresh(false);
		}
		// This overload takes a LocateParam and returns the JSON string that gets stored.
		String lpJson = JsonUtil.parseLocateParam(locateParam);
		SharedPreferences preferences = getSharedPreferences("beidouonline", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("locateParam", lpJson);
		// commit writes synchronously, so the value is saved before finish or destroy continues.
		editor.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			storeLocateParam();
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves again from the check boxes, so the settings persist even when the activity ends
		// without the back button or back key.
		storeLocateParam();
		setResult(RESULT_OK);
	}
}
