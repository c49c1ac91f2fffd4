/*
 * Covers launch and the main frame: the splash hand-off, tab switching, the quit dialog, the
 * update offer and its failed download, the version comparison, and the placeholder screen. Tests
 * that need a host write SAVED_HOST into accountInfoJson before anything starts, because startup
 * reads it to build the URL constants. The version comparison is private, so its test reaches it
 * by reflection and feeds it version strings without any network call.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.util.UpdateVersion;
import com.dordatia.beidouonline.main.FunctionUnrealizeActivity;
import com.dordatia.beidouonline.main.MainActivity;
import com.dordatia.beidouonline.main.entity.VersionInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubdevice.Device;

/** The start, the main frame, the update, the "not yet available" screen. */
public class StartTest extends AppTestCase {

	/**
	 * Saved account JSON holding only the host, from which startup derives the request URLs.
	 */
	private static final String SAVED_HOST = "{\"userRealHost\":\"http://www.vendor.example:8088\"}";

	@Test
	public void splashTakesTheSavedHostAndOpensMainAfterAboutTwoSeconds() throws Exception {
		// Must be written before the splash starts, since the splash reads it.
		prefs().edit().putString("accountInfoJson", SAVED_HOST).commit();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		long started = System.currentTimeMillis();
		Activity splash = Device.start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(pkg));
		Intent next = Device.nextStarted(splash);

		// The splash waits at least two seconds before opening MainActivity and finishing itself.
		assertTrue(System.currentTimeMillis() - started >= 2000);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The login URL is the saved host followed by /user/login?.
		assertEquals("http://www.vendor.example:8088/user/login?", UrlConstants.URL_LOGIN);
	}

	@Test
	public void mainFrameBindsPushSwitchesTabsAndAsksBeforeQuitting() throws Exception {
		startApp();
		// Startup binds to the push service and stores the result JSON, which includes channelId.
		assertTrue(prefs().getString("bdBindResultJson", "").contains("channelId"));
		String[] tags = { "tab_control", "tab_remind", "tab_locate", "tab_apply", "tab_account" };
		for (String tag : tags) {
			assertNotNull(shadowOf(MainActivity.tabHost).getSpecByTag(tag));
		}
		assertEquals("tab_locate", MainActivity.tabHost.getCurrentTabTag());

		// Parallel arrays: tapping a label, radio button or layout moves to the tab index at the
		// same position, and that tab's label turns white. For example, rdb_apply selects tab 3
		// and whitens txv_apply. The locate label stays gray throughout.
		int[] taps = { R.id.txv_remind, R.id.rdb_apply, R.id.ll_control, R.id.ll_account };
		int[] labels = { R.id.txv_remind, R.id.txv_apply, R.id.txv_control, R.id.txv_account };
		int[] tabs = { 1, 3, 0, 4 };
		for (int i = 0; i < taps.length; i++) {
			main.findViewById(taps[i]).performClick();
			assertEquals(tabs[i], MainActivity.tabHost.getCurrentTab());
			assertEquals(Color.WHITE, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
			assertEquals(main.getResources().getColor(R.color.gray),
					((TextView) main.findViewById(R.id.txv_locate)).getCurrentTextColor());
		}

		// Back opens a confirmation instead of finishing. Cancel dismisses it and leaves the
		// activity running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出北斗在线吗？", ((TextView) ask.findViewById(R.id.txv_message)).getText().toString());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void newerVersionOffersTheUpdateAndAForeignPackageIsDeleted() throws Exception {
		prefs().edit().putString("accountInfoJson", SAVED_HOST).commit();
		startApp();
		// The update check runs in the background, so the offer dialog appears only after idling.
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新版本更新", shadowOf(offer).getTitle().toString());
		// Accepting starts the download, which ends here with a failure toast.
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		awaitToast("下载失败");
		// After the failure, the progress dialog still reports 100, and no file remains in the
		// app's external files directory.
		assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
		assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "北斗在线").exists());
	}

	@Test
	public void updateIsOfferedOnlyForANewerThreePartVersion() throws Exception {
		// The activity serves only as the context UpdateVersion needs.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdateVersion update = new UpdateVersion(activity);
		// versionInfo and checkVersion are private, so reflection sets the server version and runs
		// the comparison directly.
		Field versionInfo = UpdateVersion.class.getDeclaredField("versionInfo");
		versionInfo.setAccessible(true);
		Method checkVersion = UpdateVersion.class.getDeclaredMethod("checkVersion");
		checkVersion.setAccessible(true);
		String[] newer = { "1.0.1", "1.1.0", "2.0.0", "1.0.10" };
		String[] notNewer = { "1.0.0", "0.9.9", "1.0", "1.0.0.1", "0.0.0" };
		for (String[] versions : new String[][] { newer, notNewer }) {
			for (String version : versions) {
				// The dialog count is taken before each case, so each check measures only that
				// version's effect.
				int shown = ShadowAlertDialog.getShownDialogs().size();
				VersionInfo info = new VersionInfo();
				info.setVersionNum(version);
				versionInfo.set(update, info);
				checkVersion.invoke(update);
				// Each newer version must add exactly one dialog, and each other version none. The
				// version is the failure message.
				assertEquals(version, versions == newer ? shown + 1 : shown,
						ShadowAlertDialog.getShownDialogs().size());
			}
		}
	}

	@Test
	public void notYetAvailableScreenClosesOnBack() throws Exception {
		Activity screen = Robolectric.buildActivity(FunctionUnrealizeActivity.class).setup().get();
		screen.findViewById(R.id.btn_back).performClick();
		assertTrue(screen.isFinishing());
	}
}
