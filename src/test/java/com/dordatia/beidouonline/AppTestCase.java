package com.dordatia.beidouonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.account.AccountActivity;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.main.MainActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubdevice.Device;
import stubserver.VendorServer;

/**
 * Runs the app as a user does, on the device stand-in, against the server stand-in started here.
 * Data (stubs/server/data.json): account admin@1001 / 123456 (control password 888888) sees group
 * 北京车队 [101 京A10001 moving, 102 京A10002 stopped] with sub-group 夜班 [103 京A10003 speeding];
 * li@1002 / 654&321 sees 配送组 [104 沪B20004 offline]; plate 京A10002 logs in with 102102.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/**
	 * Shared by every test in a class: started once before the first test and stopped after the
	 * last.
	 */
	private static VendorServer server;

	/** LocateActivity's refresh timer stops only when the screen is destroyed; it is stopped after each test. */
	private final List<Activity> timed = new ArrayList<Activity>();

	protected MainActivity main;

	@BeforeClass
	public static void startServer() throws Exception {
		// A relative path, so tests must run with the project root as the working directory.
		server = VendorServer.start(Paths.get("stubs/server/data.json"));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void stopTimers() throws Exception {
		// trackTimer is private, hence reflection. Renaming it in LocateActivity makes every test
		// fail here.
		Field field = LocateActivity.class.getDeclaredField("trackTimer");
		field.setAccessible(true);
		for (Activity activity : timed) {
			Timer timer = (Timer) field.get(activity);
			// Null when the screen never started its timer.
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	/** The app as the launcher starts it, up to the Locate tab's screen. */
	protected LocateActivity startApp() throws Exception {
		// A new MainActivity on each call. Earlier screens are not torn down, which is why Locate
		// screens are recorded in timed.
		main = Device.launch();
		return (LocateActivity) startTab(R.id.ll_locate);
	}

	/** Taps a menu item of the main frame and starts that tab's screen. */
	protected Activity startTab(int menuItem) throws Exception {
		// The click only switches the tab; Device.startCurrentTab() brings up the tab's screen.
		main.findViewById(menuItem).performClick();
		Activity tab = Device.startCurrentTab();
		if (tab instanceof LocateActivity) {
			timed.add(tab);
		}
		return tab;
	}

	/** Logs in on the account tab and waits for the vehicle groups to be saved. */
	protected AccountActivity login(String account, String password) throws Exception {
		AccountActivity accountActivity = (AccountActivity) startTab(R.id.ll_account);
		fillLogin(accountActivity, "demo", account, password);
		accountActivity.findViewById(R.id.btn_login).performClick();
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Matches an "auth" key with a string value in the raw JSON. A refused login never
				// does, so use login() only with credentials the data accepts.
				return prefs().getString("accountInfoJson", "").contains("\"auth\":\"");
			}
		});
		return accountActivity;
	}

	protected void fillLogin(Activity accountActivity, String serverName, String account, String password) {
		((EditText) accountActivity.findViewById(R.id.edt_server)).setText(serverName);
		((EditText) accountActivity.findViewById(R.id.edt_account)).setText(account);
		((EditText) accountActivity.findViewById(R.id.edt_pwd)).setText(password);
	}

	/** Answers the oil-control questions: OK to the warning, then the control password. */
	protected static void confirmOilControl(String controlPassword) {
		// Two dialogs in turn: first the warning dialog with btn_ok, then the AlertDialog holding
		// the password field. These calls must keep that order.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		AlertDialog passwordDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) passwordDialog.findViewById(R.id.txtPw)).setText(controlPassword);
		passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the dialog that shows the control command's outcome. */
	protected static void awaitAlert(final String message) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Compares the whole message, so an older dialog with other text keeps the wait
				// going.
				return dialog != null && message.equals(shadowOf(dialog).getMessage());
			}
		});
	}

	/** Starts the screen the activity asked for, as the device does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T startNext(Activity from) throws Exception {
		// Locate screens are recorded here too, so stopTimers() cancels them.
		T next = (T) Device.start(Device.nextStarted(from));
		if (next instanceof LocateActivity) {
			timed.add(next);
		}
		return next;
	}

	/**
	 * Hands a finished screen's result to the screen that started it for a result (plain starts
	 * are listed there too, with a negative request code).
	 */
	protected static void returnResult(Activity caller, Activity child) {
		IntentForResult request;
		// Pops start requests until it finds a result request aimed at the child's component. The
		// skipped ones are used up, so later checks on the caller won't see them. If none matches,
		// the loop ends on a null request and fails.
		do {
			request = shadowOf(caller).getNextStartedActivityForResult();
		} while (request.requestCode < 0 || !request.intent.getComponent().equals(child.getComponentName()));
		shadowOf(caller).callOnActivityResult(request.requestCode, shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		// Runs the caller's queued reaction to the result before returning.
		idle();
	}

	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		Device.idleUntil(condition);
	}

	/** Waits until the app shows the toast. */
	protected static void awaitToast(final String text) throws Exception {
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Tests read and seed the app's state through this file, so the name must match the one the
	 * app writes.
	 */
	protected static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("beidouonline",
				Context.MODE_PRIVATE);
	}

	protected static void idle() {
		// Runs only main-looper tasks that are already due. Work that finishes later needs
		// idleUntil().
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
