/*
 * Drives the reminder tab through Robolectric, with alarms arriving as push-service broadcasts
 * that the app's receiver stores before the test reads the list or the message store. Each test
 * logs in before pushing. The third test checks that a stored alarm carries that login's account
 * and customer id. Reminder settings live in preferences as a ten-character flag string under
 * remindSettingCommand. The tests poll that string until it equals the server's value or reflects
 * a checkbox change.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.baidu.android.pushservice.PushConstants;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.remind.RemindActivity;
import com.dordatia.beidouonline.remind.RemindSettingsActivity;
import com.dordatia.beidouonline.remind.dao.RemindMessageDao;
import com.dordatia.beidouonline.remind.entity.RemindMessage;
import com.dordatia.beidouonline.remind.push.BDBindResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Alarm messages, reminder settings, push. */
public class RemindTest extends AppTestCase {

	/** The push service hands the app an alarm, as its broadcast. */
	private static void push(String alarm) {
		// Setting the package limits delivery to this app's receiver. The extra carries the alarm
		// as JSON text.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushConstants.ACTION_MESSAGE)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra(PushConstants.EXTRA_PUSH_MESSAGE, alarm));
		// Broadcast delivery is queued, so idling runs the receiver before the caller goes on to
		// read what it stored.
		idle();
	}

	@Test
	public void pushedAlarmsAreListedNewestFirstAndDeleted() throws Exception {
		startApp();
		RemindActivity remind = (RemindActivity) startTab(R.id.ll_remind);
		// Before login, opening the tab only shows a toast and leaves the refresh panel visible.
		assertEquals("您还未登陆，请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, remind.findViewById(R.id.ll_refresh).getVisibility());

		login("admin@1001", "123456");
		push("{\"vehicleNum\":\"京A10001\",\"createTime\":\"2026-12-12 08:00:00\",\"message\":\"超速报警\"}");
		push("{\"vehicleNum\":\"京A10003\",\"createTime\":\"2026-12-12 09:30:00\",\"message\":\"断电报警\"}");
		// The tab is started again after the pushes, so its list is built from the alarms stored
		// meanwhile.
		remind = (RemindActivity) startTab(R.id.ll_remind);
		ListView list = (ListView) remind.findViewById(R.id.lsv_remindmessage);
		// The adapter fills asynchronously, so this waits until both pushed alarms are present.
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 0 holds the 09:30 alarm even though it was pushed second, so rows are ordered
		// by createTime, newest first.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("断电报警", ((TextView) first.findViewById(R.id.txv_message)).getText().toString());
		assertEquals("京A10003", ((TextView) first.findViewById(R.id.txv_carnum)).getText().toString());
		// the reminder setting is fetched from the server
		idleUntil(() -> "1100000000".equals(prefs().getString("remindSettingCommand", "")));

		// Delete first asks in a dialog. Only pressing OK there empties the list.
		remind.findViewById(R.id.imv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void reminderSettingsAreSentAndKept() throws Exception {
		startApp();
		login("admin@1001", "123456");
		RemindActivity remind = (RemindActivity) startTab(R.id.ll_remind);
		idleUntil(() -> "1100000000".equals(prefs().getString("remindSettingCommand", "")));
		remind.findViewById(R.id.imv_settings).performClick();
		RemindSettingsActivity settings = startNext(remind);
		assertTrue(((CheckBox) settings.findViewById(R.id.chb_outageremind)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.chb_shakeremind)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.chb_alertremind)).isChecked());

		((CheckBox) settings.findViewById(R.id.chb_alertremind)).setChecked(true);
		// Ticking the alert box turns index 7 from 0 to 1 and leaves the other positions alone.
		// The new string is saved at once, without pressing back.
		idleUntil(() -> "1100000100".equals(prefs().getString("remindSettingCommand", "")));
		((CheckBox) settings.findViewById(R.id.chb_shakeremind)).setChecked(false);
		// Unticking shake clears index 1 only.
		idleUntil(() -> "1000000100".equals(prefs().getString("remindSettingCommand", "")));
		settings.findViewById(R.id.btn_back).performClick();

		// the server keeps it: a fresh copy comes back on the next visit
		prefs().edit().remove("remindSettingCommand").commit();
		// With the local copy removed, the value can only come back from the server when the tab
		// opens again.
		startTab(R.id.ll_remind);
		idleUntil(() -> "1000000100".equals(prefs().getString("remindSettingCommand", "")));
	}

	@Test
	public void bindingStoresThePushIdsAndAnAlarmIsStoredForTheAccount() throws Exception {
		startApp();
		// Binding happens during startup, so the stored bind result must already hold an error
		// code of 0 and non-empty channel and user ids.
		BDBindResult bound = JsonUtil.parseBDBindResult(prefs().getString("bdBindResultJson", "{}"));
		assertEquals(0, bound.getErrorCode());
		assertTrue(bound.getChannelId().length() > 0 && bound.getUserId().length() > 0);

		login("admin@1001", "123456");
		push("{\"vehicleNum\":\"京A10002\",\"message\":\"震动报警\"}");
		// The push helper idled the looper, so the alarm is already stored at index 0.
		RemindMessage stored = new RemindMessageDao(main).queryAll().get(0);
		// The stored values show the login name admin@1001 split at the @ into account and
		// customer id.
		assertEquals("admin", stored.getUserAccount());
		assertEquals("1001", stored.getCustomerId());
		assertEquals("震动报警", stored.getMessage());
		// The pushed JSON had no createTime, yet the stored one is non-empty, so a time is filled
		// in on receipt.
		assertTrue(stored.getCreateTime().length() > 0);
	}
}
