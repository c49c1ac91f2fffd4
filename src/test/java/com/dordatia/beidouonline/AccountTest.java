/*
 * Robolectric tests of the account tab: logging in by account or by plate, the form's validation
 * messages, remember-password and auto-login across restarts, log-out, and the two notice screens.
 * Results are checked in the saved accountInfoJson as well as in the views. Login runs
 * asynchronously, so the tests poll with idleUntil until the saved account changes.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.account.AccountActivity;
import com.dordatia.beidouonline.account.DisclaimerActivity;
import com.dordatia.beidouonline.account.SpecialDisclaimerActivity;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.main.MainActivity;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Log in, remember password and auto-login, log out, the disclaimers. */
public class AccountTest extends AppTestCase {

	/**
	 * Reads the saved account, treating a missing entry as an empty json object.
	 */
	private AccountInfo savedAccount() {
		return JsonUtil.parseAccountInfo(prefs().getString("accountInfoJson", "{}"));
	}

	/**
	 * An "account@customer" login splits at @: the view shows admin and customerId is 1001.
	 * Success also saves the resolved host and a vehicle list containing the demo group, and it
	 * switches to tab 2.
	 */
	@Test
	public void logInByAccountSwitchesToLocateAndShowsTheLoggedInView() throws Exception {
		startApp();
		AccountActivity account = login("admin@1001", "123456");

		AccountInfo saved = savedAccount();
		assertEquals("1", saved.getLoginCode());
		assertEquals("1001", saved.getCustomerId());
		assertEquals("http://www.vendor.example:8088", saved.getUserRealHost());
		assertTrue(prefs().getString("vehicleinfoJson", "").contains("北京车队"));
		assertEquals(2, MainActivity.tabHost.getCurrentTab());
		assertEquals(View.VISIBLE, account.findViewById(R.id.rl_logoutcontent).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.ll_logincontent).getVisibility());
		assertEquals("admin", ((TextView) account.findViewById(R.id.txv_useraccount)).getText().toString());
	}

	/**
	 * Without @ the server still supplies a customer, 1002 here. Plate login then brings up the
	 * plate field, and saves accountType "0" and the plate.
	 */
	@Test
	public void logInByAccountWithoutCustomerAndByPlate() throws Exception {
		startApp();
		login("li", "654&321");
		assertEquals("1002", savedAccount().getCustomerId());

		AccountActivity account = (AccountActivity) startTab(R.id.ll_account);
		account.findViewById(R.id.btn_logout).performClick();
		account.findViewById(R.id.txv_login_license).performClick();
		assertEquals(View.VISIBLE, account.findViewById(R.id.edt_carnumber).getVisibility());
		((EditText) account.findViewById(R.id.edt_server)).setText("demo");
		((EditText) account.findViewById(R.id.edt_carnumber)).setText("京A10002");
		((EditText) account.findViewById(R.id.edt_pwd)).setText("102102");
		account.findViewById(R.id.btn_login).performClick();
		// Waits until the plate login has stored both its account type and a token.
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "0".equals(savedAccount().getAccountType()) && savedAccount().getAuth().length() > 0;
			}
		});
		assertEquals("京A10002", savedAccount().getVehicleNum());
		assertTrue(prefs().getString("vehicleinfoJson", "").contains("京A10002"));
	}

	/**
	 * The cases are checked in order: empty user, empty password, wrong password, unknown server.
	 * Then an unticked disclaimer blocks login, so loginCode never becomes "1".
	 */
	@Test
	public void eachWrongInputSaysSo() throws Exception {
		startApp();
		AccountActivity account = (AccountActivity) startTab(R.id.ll_account);
		String[][] cases = {
				{ "demo", "", "123456", "请输入用户名" },
				{ "demo", "admin@1001", "", "请输入密码" },
				{ "demo", "admin@1001", "000000", "用户名/密码错误" },
				{ "nowhere", "admin@1001", "123456", "服务器地址获取失败" } };
		for (String[] c : cases) {
			fillLogin(account, c[0], c[1], c[2]);
			account.findViewById(R.id.btn_login).performClick();
			awaitToast(c[3]);
		}
		fillLogin(account, "demo", "admin@1001", "123456");
		((CheckBox) account.findViewById(R.id.chb_disclaimer)).setChecked(false);
		account.findViewById(R.id.btn_login).performClick();
		awaitToast("请同意免责声明");
		assertFalse("1".equals(savedAccount().getLoginCode()));
	}

	/**
	 * Ticking auto-login also ticks remember-password. A restart then lands logged in, and after a
	 * log-out a restart refills the server, account and password.
	 */
	@Test
	public void rememberedPasswordFillsTheFormAndAutoLoginLogsIn() throws Exception {
		startApp();
		AccountActivity account = (AccountActivity) startTab(R.id.ll_account);
		fillLogin(account, "demo", "admin@1001", "123456");
		((CheckBox) account.findViewById(R.id.chb_autologin)).setChecked(true);
		assertTrue(((CheckBox) account.findViewById(R.id.chb_remenberpwd)).isChecked());
		account.findViewById(R.id.btn_login).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return savedAccount().getAuth().length() > 0;
			}
		});
		assertTrue(savedAccount().isAutoLogin());

		// the next start finds the user logged in
		startApp();
		Activity next = startTab(R.id.ll_account);
		assertEquals(View.VISIBLE, next.findViewById(R.id.rl_logoutcontent).getVisibility());

		// after a log-out the next start fills the remembered form
		next.findViewById(R.id.btn_logout).performClick();
		startApp();
		Activity form = startTab(R.id.ll_account);
		assertEquals("demo", ((EditText) form.findViewById(R.id.edt_server)).getText().toString());
		assertEquals("admin@1001", ((EditText) form.findViewById(R.id.edt_account)).getText().toString());
		assertEquals("123456", ((EditText) form.findViewById(R.id.edt_pwd)).getText().toString());
	}

	/**
	 * A saved account with autoLogin true but loginCode "-1" is logged in again as soon as the
	 * account tab opens.
	 */
	@Test
	public void autoLoginLogsInWhenTheSavedAccountIsNotLoggedIn() throws Exception {
		AccountInfo info = new AccountInfo();
		info.setUserHost("demo");
		info.setUserAccount("admin");
		info.setCustomerId("1001");
		info.setAccountType("1");
		info.setUserPwd("123456");
		info.setRememberPwd(true);
		info.setAutoLogin(true);
		info.setLoginCode("-1");
		prefs().edit().putString("accountInfoJson", JsonUtil.parseAccountInfo(info)).commit();
		startApp();
		startTab(R.id.ll_account);
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return savedAccount().getAuth().length() > 0;
			}
		});
		assertEquals("1", savedAccount().getLoginCode());
	}

	/**
	 * Log-out swaps the panels, removes the vehicle list key, sets loginCode to "-1" and clears
	 * autoLogin.
	 */
	@Test
	public void logOutShowsTheFormAndDropsTheVehicles() throws Exception {
		startApp();
		AccountActivity account = login("admin@1001", "123456");
		account.findViewById(R.id.btn_logout).performClick();

		assertEquals(View.VISIBLE, account.findViewById(R.id.ll_logincontent).getVisibility());
		assertEquals(View.INVISIBLE, account.findViewById(R.id.rl_logoutcontent).getVisibility());
		assertFalse(prefs().contains("vehicleinfoJson"));
		assertEquals("-1", savedAccount().getLoginCode());
		assertFalse(savedAccount().isAutoLogin());
	}

	/**
	 * Each notice row opens its own screen and that screen's back button finishes it; the accept
	 * text opens the plain disclaimer.
	 */
	@Test
	public void disclaimersOpenAndClose() throws Exception {
		startApp();
		AccountActivity account = login("admin@1001", "123456");
		int[] rows = { R.id.rl_disclaimer, R.id.rl_specialclaimer };
		Class<?>[] screens = { DisclaimerActivity.class, SpecialDisclaimerActivity.class };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			Activity notice = startNext(account);
			assertEquals(screens[i], notice.getClass());
			notice.findViewById(R.id.btn_back).performClick();
			assertTrue(notice.isFinishing());
		}
		account.findViewById(R.id.txv_disclaimer_accept).performClick();
		assertEquals(DisclaimerActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}
}
