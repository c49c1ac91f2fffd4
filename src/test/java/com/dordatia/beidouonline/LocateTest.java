/*
 * Tests the Locate tab's map and the screens it opens. showVehicles logs in as admin and writes
 * the selection and display settings into preferences before the tab starts, so the new screen
 * reads them at creation. Markers are counted as the ImageView children of the MapView and told
 * apart by the resource id their drawable was created from. Selection, locate settings and the
 * last camera are checked again after the tab or screen is started afresh, which shows they are
 * kept in preferences.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.dordatia.beidouonline.apply.TPSettingsActivity;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.locate.LocateSettingsActivity;
import com.dordatia.beidouonline.locate.VehicleDetailsActivity;
import com.dordatia.beidouonline.locate.VehicleSelectionActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Locate tab's map, vehicle selection, panel, settings, info window, controls. */
public class LocateTest extends AppTestCase {

	/**
	 * Replaced whenever a test restarts the tab; map() and markers() always read the current
	 * screen.
	 */
	private LocateActivity locate;

	/**
	 * Looked up on each call, so it follows locate after reassignment.
	 */
	private MapView map() {
		return (MapView) locate.findViewById(R.id.map);
	}

	/**
	 * Only ImageView children count as markers; the info window and any other views inside the map
	 * are skipped.
	 */
	private List<ImageView> markers() {
		List<ImageView> markers = new ArrayList<ImageView>();
		for (int i = 0; i < map().getChildCount(); i++) {
			if (map().getChildAt(i) instanceof ImageView) {
				markers.add((ImageView) map().getChildAt(i));
			}
		}
		return markers;
	}

	/**
	 * A set, so duplicate icons collapse; three vehicles with different icons give three entries.
	 */
	private Set<Integer> icons() {
		Set<Integer> icons = new HashSet<Integer>();
		for (ImageView marker : markers()) {
			icons.add(shadowOf(marker.getDrawable()).getCreatedFromResId());
		}
		return icons;
	}

	/** Logged in as admin, with the given vehicles selected and plates hidden. */
	private void showVehicles(String vids, String locateParam, int count) throws Exception {
		startApp();
		login("admin@1001", "123456");
		// Written after login and before startTab so the new LocateActivity reads them. The ids
		// are comma-terminated, as in "101,102,103,". locateParam is the same JSON the settings
		// screen saves.
		prefs().edit().putString("selectedVehicleIds", vids).putString("locateParam", locateParam).commit();
		locate = (LocateActivity) startTab(R.id.ll_locate);
		// With count 0 this returns once no markers are shown, which can be before any drawing.
		idleUntil(() -> markers().size() == count);
	}

	/**
	 * Returns the first marker with that icon and fails the test if none is shown.
	 */
	private ImageView markerWithIcon(int icon) {
		for (ImageView marker : markers()) {
			if (shadowOf(marker.getDrawable()).getCreatedFromResId() == icon) {
				return marker;
			}
		}
		throw new AssertionError("no marker with that icon");
	}

	/**
	 * A fresh row is built with no recycled view, so performClick on it reaches only listeners the
	 * adapter set on the row itself.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void vehiclesShowByStatusAndHeadingAndRefresh() throws Exception {
		// A refreshInterval of 1000 ms makes the auto-refresh come around quickly.
		showVehicles("101,102,103,", "{\"showVN\":false,\"refreshInterval\":1000}", 3);
		// Each of the three vehicles is drawn with a different icon.
		Set<Integer> expected = new HashSet<Integer>();
		expected.add(R.drawable.s_point_se);
		expected.add(R.drawable.stop_s);
		expected.add(R.drawable.s_r_point_e);
		assertEquals(expected, icons());

		// auto-refresh at the set interval draws them anew
		List<ImageView> shown = markers();
		long start = System.currentTimeMillis();
		// Redrawing creates new marker views, so the check passes once the three shown are no
		// longer all the old ones; with the 1000 ms interval this must happen within 5 seconds.
		idleUntil(() -> markers().size() == 3 && !markers().containsAll(shown));
		assertTrue(System.currentTimeMillis() - start < 5000);

		// a refresh on demand unticks its box when the vehicles are drawn
		CheckBox refresh = (CheckBox) locate.findViewById(R.id.chb_refresh);
		refresh.performClick();
		assertTrue(refresh.isChecked());
		idleUntil(() -> !refresh.isChecked());
		assertEquals(expected, icons());

		// closing the screen stops the auto-refresh timer
		Method onDestroy = LocateActivity.class.getDeclaredMethod("onDestroy");
		onDestroy.setAccessible(true);
		onDestroy.invoke(locate);
		Field field = LocateActivity.class.getDeclaredField("trackTimer");
		field.setAccessible(true);
		Timer timer = (Timer) field.get(locate);
		// A cancelled java.util.Timer rejects schedule with IllegalStateException, which proves
		// the timer was cancelled.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void selectVehiclesInTheGroupTreeAndKeepTheChoice() throws Exception {
		// selectedCount is static and would otherwise carry counts over from earlier tests.
		LocateActivity.selectedCount = 0;
		showVehicles("", "{\"showVN\":false}", 0);
		locate.findViewById(R.id.imv_selectcar).performClick();
		VehicleSelectionActivity groups = startNext(locate);
		ListView groupList = (ListView) groups.findViewById(R.id.lsv_vehicles);
		assertEquals("北京车队", ((TextView) row(groupList, 0).findViewById(R.id.txv_vname)).getText().toString());

		row(groupList, 0).performClick();
		VehicleSelectionActivity vehicles = startNext(groups);
		ListView list = (ListView) vehicles.findViewById(R.id.lsv_vehicles);
		// the online state comes from the server
		idleUntil(() -> "1".equals(((VehicleType) list.getAdapter().getItem(0)).getStatus()));

		EditText search = (EditText) vehicles.findViewById(R.id.edt_search);
		search.setText("10002");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		// Clearing the search restores all 3 rows: vehicles 101 and 102 plus the sub-group row.
		assertEquals(3, list.getAdapter().getCount());

		// Row 0 is tapped once and row 1 three times; each tap toggles, so row 1 ends up selected
		// and the count is 2.
		row(list, 0).performClick();
		row(list, 1).performClick();
		row(list, 1).performClick();
		row(list, 1).performClick();
		assertEquals(2, LocateActivity.selectedCount);

		// the sub-group after the vehicles is a folder that opens its own vehicles
		View subGroup = row(list, 2);
		assertEquals("夜班", ((TextView) subGroup.findViewById(R.id.txv_vname)).getText().toString());
		assertEquals(R.drawable.img_carfolder, shadowOf(subGroup.findViewById(R.id.imv_carlabel).getBackground()).getCreatedFromResId());
		subGroup.performClick();
		VehicleSelectionActivity night = startNext(vehicles);
		row((ListView) night.findViewById(R.id.lsv_vehicles), 0).performClick();
		// Selecting 103 inside the sub-group adds to the same count, giving 3.
		assertEquals(3, LocateActivity.selectedCount);
		night.findViewById(R.id.btn_back).performClick();
		vehicles.findViewById(R.id.btn_back).performClick();
		groups.findViewById(R.id.btn_back).performClick();
		// The three back taps finish the screens; the outermost group screen then hands the result
		// to the Locate screen.
		returnResult(locate, groups);

		// The kept ids are comma-terminated, as showVehicles writes them.
		assertEquals("101,102,103,", prefs().getString("selectedVehicleIds", ""));
		idleUntil(() -> markers().size() == 3);
		// kept across restarts
		locate = (LocateActivity) startTab(R.id.ll_locate);
		idleUntil(() -> markers().size() == 3);
	}

	@Test
	public void selectedVehiclePanelFiltersAndCentresOnTheTappedVehicle() throws Exception {
		showVehicles("101,102,103,", "{\"showVN\":false}", 3);
		locate.findViewById(R.id.chb_list).performClick();
		assertEquals(View.VISIBLE, locate.findViewById(R.id.rl_selectedvehicle).getVisibility());
		ListView list = (ListView) locate.findViewById(R.id.lsv_selectedvehicle);
		assertEquals(3, list.getAdapter().getCount());

		((EditText) locate.findViewById(R.id.edt_filter)).setText("10003");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);

		CameraPosition camera = map().getMap().getCameraPosition();
		// The camera centres on 103's position at zoom 19, and the panel hides after the tap.
		assertEquals(39.85, camera.target.latitude, 1e-6);
		assertEquals(116.417, camera.target.longitude, 1e-6);
		assertEquals(19f, camera.zoom, 0f);
		assertEquals(View.GONE, locate.findViewById(R.id.rl_selectedvehicle).getVisibility());
	}

	@Test
	public void locateSettingsAreKept() throws Exception {
		// An empty "{}" starts from the defaults, so each saved key below comes from the changes
		// made here.
		showVehicles("", "{}", 0);
		locate.findViewById(R.id.imv_settings).performClick();
		LocateSettingsActivity settings = startNext(locate);
		((CheckBox) settings.findViewById(R.id.chb_showvn)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.chb_autorefresh)).setChecked(false);
		settings.findViewById(R.id.rl_refreshinterval).performClick();
		// Item 3 is the fourth choice, shown as 3分钟 and saved as 180000 ms (3 × 60 × 1000).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertEquals("3分钟", ((TextView) settings.findViewById(R.id.txv_refreshinterval)).getText().toString());
		// Leaving through back is what writes locateParam.
		settings.findViewById(R.id.btn_back).performClick();

		assertEquals("{\"showVN\":false,\"autoRefresh\":false,\"refreshInterval\":180000}",
				prefs().getString("locateParam", ""));
		// A new settings screen started from the same intent must read the saved values back.
		LocateSettingsActivity again = (LocateSettingsActivity) stubdevice.Device.start(settings.getIntent());
		assertFalse(((CheckBox) again.findViewById(R.id.chb_showvn)).isChecked());
		assertEquals("3分钟", ((TextView) again.findViewById(R.id.txv_refreshinterval)).getText().toString());
	}

	@Test
	public void markerInfoWindowShowsTheVehicleAndItsActions() throws Exception {
		// With autoRefresh off and count 0, nothing is drawn until the manual refresh below.
		showVehicles("101,102,103,", "{\"showVN\":false,\"autoRefresh\":false}", 0);
		locate.findViewById(R.id.chb_refresh).performClick();
		idleUntil(() -> markers().size() == 3);

		// The s_point_se marker belongs to 京A10001, as the window's plate shows; tapping it opens
		// the info window inside the map view.
		markerWithIcon(R.drawable.s_point_se).performClick();
		assertEquals("京A10001", ((TextView) map().findViewById(R.id.txv_carnum)).getText().toString());
		assertTrue(((TextView) map().findViewById(R.id.txv_carstatus)).getText().toString().contains("速度：45km/h"));
		assertEquals("62.6公里", ((TextView) map().findViewById(R.id.txv_carmileage)).getText().toString());
		assertTrue(((TextView) map().findViewById(R.id.txv_carposition)).getText().toString().startsWith("北纬40.0555度"));

		map().findViewById(R.id.ll_details).performClick();
		Activity details = startNext(locate);
		assertEquals(VehicleDetailsActivity.class, details.getClass());
		// Only the intent for the playback settings screen is checked; that screen is not started.
		map().findViewById(R.id.ll_playback).performClick();
		assertEquals(TPSettingsActivity.class.getName(),
				stubdevice.Device.nextStarted(locate).getComponent().getClassName());
		map().findViewById(R.id.ll_zoomin).performClick();
		assertEquals(19f, map().getMap().getCameraPosition().zoom, 0f);

		// tracking draws the vehicle's trail and can be cancelled
		map().findViewById(R.id.ll_track).performClick();
		// Starting tracking closes the info window, so its plate label is gone.
		assertNull(map().findViewById(R.id.txv_carnum));
		locate.findViewById(R.id.chb_refresh).performClick();
		idleUntil(() -> !((CheckBox) locate.findViewById(R.id.chb_refresh)).isChecked());
		// After the refresh the camera sits on the tracked vehicle's latitude.
		assertEquals(40.0555, map().getMap().getCameraPosition().target.latitude, 1e-6);
		markerWithIcon(R.drawable.s_point_se).performClick();
		// While tracking is on, the same action reads 取消; tapping it cancels tracking, and the
		// label returns to 跟踪.
		assertEquals("取消", ((TextView) map().findViewById(R.id.txv_track)).getText().toString());
		map().findViewById(R.id.ll_track).performClick();
		markerWithIcon(R.drawable.s_point_se).performClick();
		assertEquals("跟踪", ((TextView) map().findViewById(R.id.txv_track)).getText().toString());
	}

	@Test
	public void mapTypeMyLocationAndLastCameraAreKept() throws Exception {
		showVehicles("", "{}", 0);
		CheckBox satellite = (CheckBox) locate.findViewById(R.id.chb_statellite);
		satellite.performClick();
		assertEquals(AMap.MAP_TYPE_SATELLITE, map().getMap().getMapType());
		satellite.performClick();
		assertEquals(AMap.MAP_TYPE_NORMAL, map().getMap().getMapType());

		// My-location must be switched on before the fix is sent, or the map has no location to
		// show.
		locate.findViewById(R.id.chb_locating).performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		// Idling the main looper delivers the simulated fix to the listener.
		idle();
		assertEquals(31.2304, map().getMap().getMyLocation().getLatitude(), 1e-6);

		// the camera that followed the fix is where the next start opens
		locate = (LocateActivity) startTab(R.id.ll_locate);
		CameraPosition camera = map().getMap().getCameraPosition();
		// The tolerance is looser here than elsewhere (1e-4), as the camera is restored from what
		// was kept rather than set directly.
		assertEquals(31.2304, camera.target.latitude, 1e-4);
		assertEquals(121.4737, camera.target.longitude, 1e-4);
	}
}
