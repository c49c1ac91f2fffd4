/*
 * Follows one vehicle from the locate map into its details screen. From there the test refreshes,
 * asks for a coordinate description and sends an oil recovery command, then follows three links to
 * other screens. Vehicle id 101 and a locateParam are written to preferences before the locate tab
 * starts, so the map draws that vehicle's marker. The details screen loads its data
 * asynchronously, so each step waits for a visible change before asserting.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.apply.MileageStatisticsActivity;
import com.dordatia.beidouonline.apply.TPSettingsActivity;
import com.dordatia.beidouonline.apply.TrackingActivity;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.locate.VehicleDetailsActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubdevice.Device;

/** Vehicle details, opened from the marker's info window. */
public class VehicleDetailsTest extends AppTestCase {

	/**
	 * Returns the text of the TextView with the given id as a String.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheVehicleAndLeadToItsControlsAndStatistics() throws Exception {
		startApp();
		login("admin@1001", "123456");
		// Seeded before the tab starts, because the locate screen reads both values when it opens.
		prefs().edit().putString("selectedVehicleIds", "101,").putString("locateParam", "{\"showVN\":false}").commit();
		LocateActivity locate = (LocateActivity) startTab(R.id.ll_locate);
		ViewGroup map = (ViewGroup) locate.findViewById(R.id.map);
		// Markers are added asynchronously. Tapping the first opens its info window, whose details
		// row launches VehicleDetailsActivity.
		idleUntil(() -> map.getChildCount() > 0);
		map.getChildAt(0).performClick();
		locate.findViewById(R.id.ll_details).performClick();
		VehicleDetailsActivity details = startNext(locate);

		// A non-empty speed shows that the details reply has been applied.
		idleUntil(() -> text(details, R.id.txv_speed).length() > 0);
		assertEquals("45公里/小时", text(details, R.id.txv_speed));
		assertTrue(text(details, R.id.txv_status).startsWith("行驶中"));
		assertEquals("6/6", text(details, R.id.txv_electric));
		assertEquals("5/5", text(details, R.id.txv_signal));
		assertEquals("9个", text(details, R.id.txv_statellite));
		assertEquals("62.6公里", text(details, R.id.txv_mileage));
		assertEquals("65.5L", text(details, R.id.txv_oil));
		// the latest point's time, two minutes before the server started
		long gpsTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(details, R.id.txv_time)).getTime();
		assertTrue(text(details, R.id.txv_time),
				gpsTime <= System.currentTimeMillis() && gpsTime > System.currentTimeMillis() - 600000);

		// a refresh shows the status and address the server gives now, not those the screen opened with
		String address = text(details, R.id.txv_position);
		// The opened VehicleInfo is private. Making it stale and clearing the status label means
		// the driving status and original address after refresh can only come from a fresh reply.
		Field opened = VehicleDetailsActivity.class.getDeclaredField("vehicleInfo");
		opened.setAccessible(true);
		((VehicleInfo) opened.get(details)).setVehicleStatus(0);
		((VehicleInfo) opened.get(details)).setLocation("旧地址");
		((TextView) details.findViewById(R.id.txv_status)).setText("");
		details.findViewById(R.id.btn_refresh).performClick();
		idleUntil(() -> text(details, R.id.txv_status).length() > 0);
		assertTrue(text(details, R.id.txv_status).startsWith("行驶中"));
		assertEquals(address, text(details, R.id.txv_position));

		// Asking for more detail replaces the address with a coordinate description.
		details.findViewById(R.id.btn_getmoredetail).performClick();
		idle();
		assertEquals("北纬40.0555度，东经116.3185度附近", text(details, R.id.txv_position));

		details.findViewById(R.id.ll_recoveroil).performClick();
		// The confirmation dialog builds asynchronously. Once its OK button exists, the inherited
		// helper is given the control password.
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		confirmOilControl("888888");
		awaitAlert("恢复油电命令执行成功！");
		// A history entry is written as the command name followed by the reply in brackets.
		assertEquals("恢复油电[恢复油电命令执行成功！]",
				new ControlHistoryItemDao(details).queryAll().get(0).getMsg());

		// Parallel arrays: each row must launch the screen at the same position.
		int[] rows = { R.id.ll_tracking, R.id.ll_mileagestatistics, R.id.ll_ignitionstatistics };
		Class<?>[] screens = { TrackingActivity.class, MileageStatisticsActivity.class, TPSettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			details.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), Device.nextStarted(details).getComponent().getClassName());
		}
	}
}
