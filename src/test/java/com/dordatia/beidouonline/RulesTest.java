/*
 * Checks rules the screens depend on, each test setting up its own inputs. Some tests share static
 * state, such as LocateActivity.selectedCount and Session.cookieStore. They assign that state
 * explicitly before acting, so earlier tests do not change the outcome. Values persist as JSON or
 * flag strings in preferences and as database rows. They are checked by writing through a screen
 * or DAO and reading back through a fresh screen, DAO query or application restart.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.maps.model.MarkerOptions;
import com.dordatia.beidouonline.common.entity.Session;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.DESUtil;
import com.dordatia.beidouonline.common.util.MarkerOptionsUtil;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.locate.LocateSettingsActivity;
import com.dordatia.beidouonline.locate.VehicleSelectionActivity;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.remind.RemindSettingsActivity;
import com.dordatia.beidouonline.remind.dao.RemindMessageDao;
import com.dordatia.beidouonline.remind.entity.RemindMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubdevice.Device;

/** The rules the app rests on: token, selection cap, intervals, reminder flags, icons, storage. */
public class RulesTest extends AppTestCase {

	@Test
	public void authTokenIsUrlSafeAndDecryptsBack() {
		// The plain text is a comma-joined tuple. The token must be built only from URL-safe
		// characters and decrypt back to exactly this text.
		String plain = "1,1001,admin,123456";
		// trim drops any surrounding whitespace in the encoder output before the character check.
		String token = new DESUtil().encrptStr(plain).trim();
		// The token itself is the failure message, so a bad character shows up in the report.
		assertTrue(token, token.matches("[A-Za-z0-9_=-]+"));
		assertEquals(plain, new DESUtil().decrptStr(token));
	}

	@Test
	public void selectAllStopsAtTheCapAndUnselectAllRecounts() throws Exception {
		startApp();
		login("admin@1001", "123456");
		LocateActivity locate = (LocateActivity) startTab(R.id.ll_locate);
		// The first group's vehicle list goes in as the extra. The counts below show it holds
		// three selectable vehicles.
		ArrayList<VehicleType> group = ((VehicleGroup) LocateActivity.getGlobleVehicleTypes().get(0)).getVehicles();
		VehicleSelectionActivity selection = (VehicleSelectionActivity) Device.start(
				new Intent(locate, VehicleSelectionActivity.class).putExtra("globleVehicleTypes", group));
		ListView list = (ListView) selection.findViewById(R.id.lsv_vehicles);

		// selectedCount is static and shared with the locate screen, so it is zeroed to make the
		// counts exact.
		LocateActivity.selectedCount = 0;
		selection.findViewById(R.id.btn_selectall).performClick();
		assertEquals(3, LocateActivity.selectedCount);
		assertEquals(View.VISIBLE, selection.findViewById(R.id.btn_unselectall).getVisibility());
		selection.findViewById(R.id.btn_unselectall).performClick();
		assertEquals(0, LocateActivity.selectedCount);
		// a vehicle ticked before select-all is not counted twice
		list.getAdapter().getView(0, null, list).performClick();
		selection.findViewById(R.id.btn_selectall).performClick();
		assertEquals(3, LocateActivity.selectedCount);
		selection.findViewById(R.id.btn_unselectall).performClick();

		// One below the cap, select-all ticks only the first vehicle. That reaches maxSelected, so
		// it stops there with the cap toast and leaves the second unticked.
		LocateActivity.selectedCount = LocateActivity.maxSelected - 1;
		selection.findViewById(R.id.btn_selectall).performClick();
		assertEquals("你最多可以同时选择100辆车", ShadowToast.getTextOfLatestToast());
		assertTrue(((Vehicle) selection.getVehicleTypes().get(0)).getIsSelected());
		assertFalse(((Vehicle) selection.getVehicleTypes().get(1)).getIsSelected());
		// at the cap a tap does not select
		ShadowToast.reset();
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(((Vehicle) selection.getVehicleTypes().get(1)).getIsSelected());
		assertEquals("你最多可以同时选择100辆车", ShadowToast.getTextOfLatestToast());
		// but a tap on a selected one unselects
		list.getAdapter().getView(0, null, list).performClick();
		assertFalse(((Vehicle) selection.getVehicleTypes().get(0)).getIsSelected());
		// Unselecting drops the count back to maxSelected - 1.
		assertEquals(LocateActivity.maxSelected - 1, LocateActivity.selectedCount);
	}

	@Test
	public void eachRefreshIntervalChoiceIsStored() throws Exception {
		// Intervals in milliseconds, paired by index with the label each should show, in the order
		// of the dialog's list positions. For example, position 2 stores 60000 and shows 1分钟.
		long[] intervals = { 10000, 30000, 60000, 180000, 300000, 600000 };
		String[] shown = { "10秒", "30秒", "1分钟", "3分钟", "5分钟", "10分钟" };
		for (int i = 0; i < intervals.length; i++) {
			// A fresh settings screen is opened each round, and back is pressed before the stored
			// JSON is checked.
			Activity settings = Device.start(new Intent(RuntimeEnvironment.getApplication(), LocateSettingsActivity.class));
			settings.findViewById(R.id.rl_refreshinterval).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
			settings.findViewById(R.id.btn_back).performClick();
			// The closing brace in the match means refreshInterval must be the last field written.
			assertTrue(prefs().getString("locateParam", "").contains("\"refreshInterval\":" + intervals[i] + "}"));
			// A second instance reads the label back from the stored value, not from the screen
			// that made the choice.
			Activity again = Device.start(new Intent(RuntimeEnvironment.getApplication(), LocateSettingsActivity.class));
			assertEquals(shown[i], ((TextView) again.findViewById(R.id.txv_refreshinterval)).getText().toString());
		}
	}

	@Test
	public void reminderFlagsKeepTheirPositions() throws Exception {
		startApp();
		login("admin@1001", "123456");
		// The seeded string has indexes 6 and 7 set. The alert box reads index 7 as ticked, but
		// chb_outremind stays unticked, so it does not read index 6.
		prefs().edit().putString("remindSettingCommand", "0000001100").commit();
		Activity settings = Device.start(new Intent(main, RemindSettingsActivity.class));
		assertTrue(((CheckBox) settings.findViewById(R.id.chb_alertremind)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.chb_outremind)).isChecked());
		((CheckBox) settings.findViewById(R.id.chb_outageremind)).setChecked(true);
		// Ticking outage sets index 0 and keeps indexes 6 and 7. Unticking alert then clears only
		// index 7.
		idleUntil(() -> "1000001100".equals(prefs().getString("remindSettingCommand", "")));
		((CheckBox) settings.findViewById(R.id.chb_alertremind)).setChecked(false);
		idleUntil(() -> "1000001000".equals(prefs().getString("remindSettingCommand", "")));
	}

	@Test
	public void markerIconFollowsStatusHeadingAndOnlineState() {
		// A single row for the nw heading, with one icon per vehicle status 0, 1 and 2.
		int[][] expected = { { R.drawable.stop_nw, R.drawable.s_point_nw, R.drawable.s_r_point_nw } };
		for (int status = 0; status < 3; status++) {
			// An offline machine status, or an unmatched heading such as up, gives the outline
			// icon for every status. Status 3 does too.
			assertEquals(expected[0][status], icon(status, "nw", "在线"));
			assertEquals(R.drawable.s_outline, icon(status, "nw", "离线"));
			assertEquals(R.drawable.s_outline, icon(status, "up", "在线"));
		}
		assertEquals(R.drawable.s_outline, icon(3, "n", "在线"));
		VehicleInfo vi = vehicle(1, "n", "在线");
		// With the second argument true, the descriptor carries a generated bitmap, so the bitmap
		// is checked rather than a resource id.
		MarkerOptions labelled = MarkerOptionsUtil.generateVehicleMarker(vi, true, RuntimeEnvironment.getApplication());
		assertNotNull(labelled.getIcon().getBitmap());
	}

	private static VehicleInfo vehicle(int status, String direction, String machineStatus) {
		VehicleInfo vi = new VehicleInfo();
		vi.setVehicleStatus(status);
		vi.setDirection(direction);
		vi.setMachineStatus(machineStatus);
		vi.setVehicleNo("京A10001");
		return vi;
	}

	/**
	 * Builds the marker with the flag off and returns the descriptor's resource id, so it can be
	 * compared with R.drawable values.
	 */
	private static int icon(int status, String direction, String machineStatus) {
		return MarkerOptionsUtil.generateVehicleMarker(vehicle(status, direction, machineStatus), false,
				RuntimeEnvironment.getApplication()).getIcon().getResourceId();
	}

	@Test
	public void alarmsOlderThanADayArePrunedAndListedNewestFirst() {
		RemindMessageDao dao = new RemindMessageDao(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		String[][] alarms = { { "京A1", "2026-12-10 10:00:00", "old" }, { "京A1", "2026-12-12 08:00:00", "a" },
				{ "京A2", "2026-12-12 09:00:00", "b" } };
		// The first alarm was received 25 hours ago, more than a day back. It is gone by the time
		// queryAll runs, which leaves 2.
		long[] received = { now - 25 * 3600 * 1000L, now, now };
		for (int i = 0; i < alarms.length; i++) {
			RemindMessage m = new RemindMessage();
			m.setUserAccount("admin");
			m.setCustomerId("1001");
			m.setVehicleNum(alarms[i][0]);
			m.setCreateTime(alarms[i][1]);
			m.setMessage(alarms[i][2]);
			m.setReciveTime(received[i]);
			dao.addRemindMessage(m);
		}
		List<RemindMessage> all = dao.queryAll();
		assertEquals(2, all.size());
		// b, created at 09:00, comes before a, created at 08:00, so rows are ordered by createTime
		// descending.
		assertEquals("b", all.get(0).getMessage());
		AccountInfo ai = new AccountInfo();
		ai.setUserAccount("admin");
		ai.setCustomerId("1001");
		ai.setVehicleNum("京A2");
		// The query takes account, customer id and vehicle number from the AccountInfo. For
		// vehicle 京A2 the first match is b.
		assertEquals("b", dao.queryByAccount(ai).get(0).getMessage());
		dao.deleteAll();
		assertTrue(dao.queryAll().isEmpty());
	}

	@Test
	public void savedCookiesAreRestoredWhenTheAppStarts() {
		BasicCookieStore store = new BasicCookieStore();
		BasicClientCookie cookie = new BasicClientCookie("JSESSIONID", "s1");
		cookie.setDomain("www.vendor.example");
		cookie.setPath("/");
		cookie.setExpiryDate(new Date(System.currentTimeMillis() + 3600 * 1000L));
		store.addCookie(cookie);
		Session.saveCookieStore(RuntimeEnvironment.getApplication(), store);
		// Clearing the static store makes the check below depend on startup restoring it from
		// saved storage.
		Session.cookieStore = null;

		// Calling onCreate directly reruns application startup, which reloads the saved store into
		// Session.cookieStore.
		RuntimeEnvironment.getApplication().onCreate();
		Cookie restored = Session.cookieStore.getCookies().get(0);
		assertEquals("s1", restored.getValue());
		assertEquals("www.vendor.example", restored.getDomain());
		// The expiry survives the save and restore, along with value and domain.
		assertNotNull(restored.getExpiryDate());
	}
}
