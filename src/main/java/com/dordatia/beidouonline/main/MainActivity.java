/*
 * Hosts the five main screens as embedded activities in a TabHost and drives it from a custom
 * bottom bar. onCreate registers for push, looks up the views, adds the tabs and opens the locate
 * tab, wires the bar listeners, then starts an update check. Every tab switch first clears all bar
 * items through unselectAllMenus, then highlights one item and selects its tab by index. The
 * TabHost, resources and bar views are held in static fields, which lets activateLocate and
 * activateAccount be called without an instance. Pressing back asks for confirmation before ending
 * the process.
 */
package com.dordatia.beidouonline.main;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.dordatia.beidouonline.account.AccountActivity;
import com.dordatia.beidouonline.apply.ApplyActivity;
import com.dordatia.beidouonline.common.util.UpdateVersion;
import com.dordatia.beidouonline.common.view.OkCancelDialog;
import com.dordatia.beidouonline.control.ControlActivity;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.remind.RemindActivity;

/**
 * 主界面
 */
public class MainActivity extends ActivityGroup {
	/**
	 * Static so the static activate methods can reach it; each onCreate overwrites it with the
	 * current activity's TabHost.
	 */
	public static TabHost tabHost;
	/**
	 * Read by the static activate and unselect methods to get the bar colors, so it must be set
	 * before any tab is activated.
	 */
	private static Resources resources;
	private LinearLayout llControl, llRemind, llLocate, llApply, llAccount;
	private static RadioButton rdbControl, rdbRemind, rdbLocate, rdbApply,
			rdbAccount;
	private static TextView txvControl, txvRemind, txvLocate, txvApply,
			txvAccount;
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		bindBDPushService();

		// Assigned before initializeTabContents because that method ends with activateLocate,
		// which reads these resources.
		resources = getResources();

		/** 初始化view */
		initializeView();

		/** 初始化界面 */
		initializeTabContents();

		/** 初始化监听器 */
		initializeListener();
		
		/**检测更新*/
		updateVersion();
	}
	
	/**
	 * Starts Baidu push with API-key login, passing the application context.
	 */
	private void bindBDPushService() {
		PushManager.startWork(getApplicationContext(),
                PushConstants.LOGIN_TYPE_API_KEY,
                "YOUR_BAIDU_PUSH_API_KEY");
	}


	// 初始化tab页面 设置监听
	private void initializeTabContents() {
		// Each tab's content is an Intent, so the TabHost launches that activity inside this group
		// rather than as a separate screen.
		TabHost.TabSpec specControl = tabHost.newTabSpec("tab_control");
		specControl.setIndicator("tab_control"); // 标签标题
		specControl.setContent(new Intent(this, ControlActivity.class));

		TabHost.TabSpec specRemind = tabHost.newTabSpec("tab_remind");
		specRemind.setIndicator("tab_remind"); // 标签标题
		specRemind.setContent(new Intent(this, RemindActivity.class));

		TabHost.TabSpec specLocate = tabHost.newTabSpec("tab_locate");
		specLocate.setIndicator("tab_locate"); // 标签标题
		specLocate.setContent(new Intent(this, LocateActivity.class));

		TabHost.TabSpec specApply = tabHost.newTabSpec("tab_apply");
		specApply.setIndicator("tab_apply"); // 标签标题
		specApply.setContent(new Intent(this, ApplyActivity.class));

		TabHost.TabSpec specAccount = tabHost.newTabSpec("tab_account");
		specAccount.setIndicator("tab_account"); // 标签标题
		specAccount.setContent(new Intent(this, AccountActivity.class));

		// The add order fixes the indices used by the activate methods: 0 control, 1 remind, 2
		// locate, 3 apply, 4 account. Reordering these calls would make the bar switch to the
		// wrong screen.
		tabHost.addTab(specControl);
		tabHost.addTab(specRemind);
		tabHost.addTab(specLocate);
		tabHost.addTab(specApply);
		tabHost.addTab(specAccount);

		// The locate tab is the screen shown at start-up, with its bar item highlighted.
		activateLocate();
	}

	// 初始化view
	private void initializeView() {
		tabHost = (TabHost) findViewById(R.id.tabhost);
		// setup with the LocalActivityManager is required before tabs with Intent content can be
		// added in initializeTabContents.
		tabHost.setup(getLocalActivityManager());

		llControl = (LinearLayout) findViewById(R.id.ll_control);
		llRemind = (LinearLayout) findViewById(R.id.ll_remind);
		llLocate = (LinearLayout) findViewById(R.id.ll_locate);
		llApply = (LinearLayout) findViewById(R.id.ll_apply);
		llAccount = (LinearLayout) findViewById(R.id.ll_account);

		rdbControl = (RadioButton) findViewById(R.id.rdb_control);
		rdbRemind = (RadioButton) findViewById(R.id.rdb_remind);
		rdbLocate = (RadioButton) findViewById(R.id.rdb_locate);
		rdbApply = (RadioButton) findViewById(R.id.rdb_apply);
		rdbAccount = (RadioButton) findViewById(R.id.rdb_account);

		txvControl = (TextView) findViewById(R.id.txv_control);
		txvRemind = (TextView) findViewById(R.id.txv_remind);
		txvLocate = (TextView) findViewById(R.id.txv_locate);
		txvApply = (TextView) findViewById(R.id.txv_apply);
		txvAccount = (TextView) findViewById(R.id.txv_account);
	}

	// 设置监听器
	private void initializeListener() {
		// Each bar item has three click targets (container, radio button, label) that share one
		// listener, so tapping any part of the item selects the same tab.
		View.OnClickListener controlListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateControl();
			}
		};
		llControl.setOnClickListener(controlListener);
		rdbControl.setOnClickListener(controlListener);
		txvControl.setOnClickListener(controlListener);

		View.OnClickListener remindListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateRemind();
			}
		};
		llRemind.setOnClickListener(remindListener);
		rdbRemind.setOnClickListener(remindListener);
		txvRemind.setOnClickListener(remindListener);

		View.OnClickListener locateListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateLocate();
			}
		};
		llLocate.setOnClickListener(locateListener);
		rdbLocate.setOnClickListener(locateListener);
		txvLocate.setOnClickListener(locateListener);

		View.OnClickListener applyListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateApply();
			}
		};
		llApply.setOnClickListener(applyListener);
		rdbApply.setOnClickListener(applyListener);
		txvApply.setOnClickListener(applyListener);

		View.OnClickListener accountListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activateAccount();
			}
		};
		llAccount.setOnClickListener(accountListener);
		rdbAccount.setOnClickListener(accountListener);
		txvAccount.setOnClickListener(accountListener);
	}

	// 激活远程控制页面
	protected void activateControl() {
		// Clearing every item first leaves exactly one radio checked and one label white after the
		// switch.
		unselectAllMenus();

		rdbControl.setChecked(true);
		txvControl.setTextColor(getResources().getColor(R.color.white));

		tabHost.setCurrentTab(0);
	}

	// 激活提醒信息页面
	protected void activateRemind() {
		unselectAllMenus();

		rdbRemind.setChecked(true);
		txvRemind.setTextColor(getResources().getColor(R.color.white));

		tabHost.setCurrentTab(1);
	}

	// 激活定位页面
	public static void activateLocate() {
		// Being static, this can run without an instance, but it fails with a NullPointerException
		// if called before onCreate has filled the static views and resources.
		unselectAllMenus();

		rdbLocate.setChecked(true);
		txvLocate.setTextColor(resources.getColor(R.color.white));

		tabHost.setCurrentTabByTag("tab_locate");

		// Both calls select the same tab, the third one added (tag tab_locate, index 2).
		tabHost.setCurrentTab(2);
	}

	// 激活业务办理页面
	protected void activateApply() {
		unselectAllMenus();

		rdbApply.setChecked(true);
		txvApply.setTextColor(getResources().getColor(R.color.white));

		tabHost.setCurrentTab(3);
	}

	// 激活我的帐户页面
	public static void activateAccount() {
		// Static like activateLocate, with the same requirement that onCreate has already run.
		unselectAllMenus();

		rdbAccount.setChecked(true);
		txvAccount.setTextColor(resources.getColor(R.color.white));

		tabHost.setCurrentTab(4);
	}

	// 将所有菜单设为未选中状态
	private static void unselectAllMenus() {
		// Unchecks every radio and grays every label; the caller then re-highlights the chosen
		// item.
		rdbControl.setChecked(false);
		txvControl.setTextColor(resources.getColor(R.color.gray));

		rdbRemind.setChecked(false);
		txvRemind.setTextColor(resources.getColor(R.color.gray));

		rdbLocate.setChecked(false);
		txvLocate.setTextColor(resources.getColor(R.color.gray));

		rdbApply.setChecked(false);
		txvApply.setTextColor(resources.getColor(R.color.gray));

		rdbAccount.setChecked(false);
		txvAccount.setTextColor(resources.getColor(R.color.gray));
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is intercepted. Other keys, and the key-up, go to the normal
		// dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			OkCancelDialog okCancelDialog = new OkCancelDialog(this,
					"您确定要退出北斗在线吗？", new OkCancelDialog.OkCancelListener() {

						@Override
						public void onOkClicked() {
							 MainActivity.this.finish();
							 // After finish, System.exit ends the whole process, including the
							 // embedded tab activities.
							 System.exit(0);
						}

						@Override
						public void onCancelClicked() {

						}
					}, true);
			okCancelDialog.show();

			// Returning true consumes the key-down, so the default back handling does not close
			// the activity directly.
			return true;
		}

		return super.dispatchKeyEvent(event);

	}
	
	private void updateVersion() {
		// Runs the UpdateVersion server check with this activity as its context.
		UpdateVersion updateVersion = new UpdateVersion(this);
		updateVersion.loadSerVer();
	}
}
