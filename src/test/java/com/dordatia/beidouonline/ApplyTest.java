/*
 * Drives the Apply tab's features end to end as the admin account, against the server that
 * AppTestCase starts. Each test calls open, which logs in, opens the Apply tab, taps one feature
 * button and returns the settings screen that the tap started. pickVehicle and, for ranged
 * features, pickBeginTime then fill that screen before it is confirmed. Each new screen is reached
 * through startNext. Chosen values travel back up the selection chain through returnResult,
 * innermost screen first.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.maps.MapView;
import com.dordatia.beidouonline.apply.ApplyActivity;
import com.dordatia.beidouonline.apply.IgnitionStatictiscActivity;
import com.dordatia.beidouonline.apply.MileageStatisticsActivity;
import com.dordatia.beidouonline.apply.SimpleNaviActivity;
import com.dordatia.beidouonline.apply.TPSettingsActivity;
import com.dordatia.beidouonline.apply.TrackPlaybackActivity;
import com.dordatia.beidouonline.apply.TrackingActivity;
import com.dordatia.beidouonline.apply.VehicleNavActivity;
import com.dordatia.beidouonline.apply.VehicleSelectionFPActivity;
import com.dordatia.beidouonline.common.datetimepicker.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Playback, find the car, ignition and mileage statistics, live tracking. */
public class ApplyTest extends AppTestCase {

	/**
	 * Set by open; startNext later reads from it the screen that the button tap asked for.
	 */
	private ApplyActivity apply;

	/**
	 * The id must name a TextView on that screen; the text comes back as a plain String, ready for
	 * equality checks.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Logged in as admin, on the Apply tab; a tap on the button opens its settings screen. */
	private <T extends Activity> T open(int button) throws Exception {
		startApp();
		login("admin@1001", "123456");
		apply = (ApplyActivity) startTab(R.id.ll_apply);
		apply.findViewById(button).performClick();
		// The cast to T is unchecked, so a test that expects the wrong screen type fails with
		// ClassCastException at its own assignment.
		return startNext(apply);
	}

	/** Picks 京A10001 in the group 北京车队 on the vehicle selection screens. */
	private void pickVehicle(Activity screen) throws Exception {
		// With the admin data, row 0 of the group list is 北京车队 and row 0 of its vehicle list is
		// 京A10001, so two taps on position 0 select that car.
		screen.findViewById(R.id.rl_carnumber).performClick();
		VehicleSelectionFPActivity groups = startNext(screen);
		((ListView) groups.findViewById(R.id.lsv_vehicles)).performItemClick(null, 0, 0);
		VehicleSelectionFPActivity vehicles = startNext(groups);
		((ListView) vehicles.findViewById(R.id.lsv_vehicles)).performItemClick(null, 0, 0);
		// Results go back innermost first: the vehicle list hands its result to the group list,
		// and only then does the group list hand its result to the settings screen.
		returnResult(groups, vehicles);
		returnResult(screen, groups);
		assertEquals("京A10001", text(screen, R.id.txv_carnumber));
	}

	/**
	 * Sets the range's start on the wheel time picker to three hours ago (or the year's start),
	 * so the range holds all of the vehicle's recorded points.
	 */
	private void pickBeginTime(Activity screen) {
		// Example: at 14:20 the start becomes 11:20 on the same day.
		Calendar begin = Calendar.getInstance();
		begin.add(Calendar.HOUR_OF_DAY, -3);
		// Only the month, day, hour and minute wheels are set below, so the year cannot change.
		// Example: at 01:30 on 1 January, three hours back falls in the previous year, so the
		// range starts at midnight on 1 January instead.
		if (begin.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
			begin = Calendar.getInstance();
			begin.set(Calendar.MONTH, 0);
			begin.set(Calendar.DAY_OF_MONTH, 1);
			begin.set(Calendar.HOUR_OF_DAY, 0);
			begin.set(Calendar.MINUTE, 0);
		}
		screen.findViewById(R.id.rl_begintime).performClick();
		// The picker opens in a popup window rather than a dialog, so it is found through the
		// application's latest popup.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(begin.get(Calendar.MONTH));
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(begin.get(Calendar.DAY_OF_MONTH) - 1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(begin.get(Calendar.HOUR_OF_DAY));
		((WheelView) picker.findViewById(R.id.mins)).setCurrentItem(begin.get(Calendar.MINUTE));
		// The wheel indexes follow Calendar's values: the month index is 0-based like
		// Calendar.MONTH, the day index is the day minus 1, and the hour and minute are used as
		// indexes directly.
		picker.findViewById(R.id.btn_sure).performClick();
		// Seconds are always expected as 00. Example: a start of 5 March 11:20 is expected as that
		// year's -03-05 11:20:00.
		assertEquals(String.format("%tY-%<tm-%<td %<tH:%<tM:00", begin), text(screen, R.id.txv_begintime));
	}

	@Test
	public void playbackDrawsTheTrackAndPlaysIt() throws Exception {
		TPSettingsActivity settings = open(R.id.btn_trackplayback);
		assertEquals("轨迹回放", text(settings, R.id.txv_title));
		pickVehicle(settings);
		pickBeginTime(settings);
		settings.findViewById(R.id.btn_confirm).performClick();
		TrackPlaybackActivity playback = startNext(settings);

		// The play button turns enabled only once the track has loaded, so the checks below see
		// the drawn route.
		idleUntil(() -> playback.findViewById(R.id.btn_play).isEnabled());
		assertEquals("62公里", text(playback, R.id.txv_mileage));
		// start and end marks and the moving marker
		assertEquals(3, ((ViewGroup) playback.findViewById(R.id.map)).getChildCount());

		playback.findViewById(R.id.btn_play).performClick();
		// The speed label gets its 公里/时 suffix only after playback reaches a point.
		idleUntil(() -> text(playback, R.id.txv_speed).endsWith("公里/时"));
		// the point's time as recorded, within the last three hours
		long pointTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text(playback, R.id.txv_currenttime)).getTime();
		// The minute-precision time must fall inside the three-hour window that pickBeginTime
		// chose; on failure the label text is the assertion message.
		assertTrue(text(playback, R.id.txv_currenttime),
				pointTime <= System.currentTimeMillis() && pointTime > System.currentTimeMillis() - 3 * 3600000);
		// Pausing enables play again; stopping then disables stop itself.
		playback.findViewById(R.id.btn_pause).performClick();
		assertTrue(playback.findViewById(R.id.btn_play).isEnabled());
		assertTrue(((ProgressBar) playback.findViewById(R.id.prg_time)).getProgress() >= 0);
		playback.findViewById(R.id.btn_stop).performClick();
		assertFalse(playback.findViewById(R.id.btn_stop).isEnabled());
	}

	@Test
	public void findTheCarPlansARouteAndSpeaksTheGuidance() throws Exception {
		TPSettingsActivity settings = open(R.id.btn_findcar);
		pickVehicle(settings);
		// The short-distance driving option is what sets isDriveMode on the nav screen's intent.
		settings.findViewById(R.id.rdb_drivingshortdistance).performClick();
		settings.findViewById(R.id.btn_confirm).performClick();
		VehicleNavActivity nav = startNext(settings);
		assertTrue(nav.getIntent().getBooleanExtra("isDriveMode", false));

		// The phone's fix is south of 39.95, so the camera can pass the check below only by moving
		// away from the phone alone.
		Location phone = new Location(LocationManager.NETWORK_PROVIDER);
		phone.setLatitude(39.9088);
		phone.setLongitude(116.3975);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix is sent again on every polling round, so a location listener that registers
		// after the screen starts still gets it.
		idleUntil(() -> {
			shadowOf(lm).simulateLocation(phone);
			return ((MapView) nav.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude > 39.95;
		});

		nav.findViewById(R.id.btn_emulatenava).performClick();
		Activity navi = startNext(nav);
		assertEquals(SimpleNaviActivity.class, navi.getClass());
		assertTrue(navi.getIntent().getBooleanExtra("isemulator", false));
		// Starting emulated navigation must already have spoken the opening guidance through
		// TextToSpeech.
		String spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
		assertTrue(spoken, spoken.startsWith("开始导航"));

		// closing the screen stops its location updates
		int listening = shadowOf(lm).getRequestLocationUpdateListeners().size();
		// onDestroy is called directly, and exactly one location listener must be removed.
		nav.onDestroy();
		assertEquals(listening - 1, shadowOf(lm).getRequestLocationUpdateListeners().size());
	}

	@Test
	public void ignitionStatisticsCountThePeriods() throws Exception {
		TPSettingsActivity settings = open(R.id.btn_ignitionstatistics);
		pickVehicle(settings);
		pickBeginTime(settings);
		settings.findViewById(R.id.btn_confirm).performClick();
		IgnitionStatictiscActivity ignition = startNext(settings);
		// An empty count label means the statistics have not arrived yet.
		idleUntil(() -> text(ignition, R.id.txv_count).length() > 0);
		assertEquals("点熄火总次数： 2", text(ignition, R.id.txv_count));
		assertEquals("行驶总时长： 86分钟", text(ignition, R.id.txv_length));
		// The list has one row per ignition period, matching the count of 2.
		assertEquals(2, ((ListView) ignition.findViewById(R.id.lsv_ignitions)).getAdapter().getCount());
	}

	@Test
	public void mileageStatisticsGiveTheTotal() throws Exception {
		MileageStatisticsActivity mileage = open(R.id.btn_distancestatistics);
		pickVehicle(mileage);
		pickBeginTime(mileage);
		// Mileage has no separate result screen; the total appears on this screen and becomes
		// visible once computed.
		mileage.findViewById(R.id.btn_startms).performClick();
		idleUntil(() -> mileage.findViewById(R.id.txv_total_mileage).getVisibility() == View.VISIBLE);
		assertEquals("共行驶里程 62.6公里", text(mileage, R.id.txv_total_mileage));
	}

	@Test
	public void liveTrackingShowsTheVehicleAndItsTrail() throws Exception {
		TPSettingsActivity settings = open(R.id.btn_tracking);
		pickVehicle(settings);
		settings.findViewById(R.id.btn_confirm).performClick();
		TrackingActivity tracking = startNext(settings);
		MapView map = (MapView) tracking.findViewById(R.id.map);
		// The test waits until the map view holds exactly one child before checking that the
		// camera is centred on the vehicle.
		idleUntil(() -> map.getChildCount() == 1);
		assertEquals(40.0555, map.getMap().getCameraPosition().target.latitude, 1e-6);
		tracking.findViewById(R.id.btn_back).performClick();
		// The back button finishes the screen rather than only hiding it.
		assertTrue(tracking.isFinishing());
	}
}
