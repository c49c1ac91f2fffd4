/*
 * Tests the Control tab: oil cut-off and recovery guarded by the control password, refusal for an
 * offline vehicle, the control history list, and the tracking item. pickVehicle opens a command's
 * selection screens, and the tap on a vehicle starts that command's dialogs. Command outcomes are
 * read back from ControlHistoryItemDao, index 0 being the newest entry.
 */
package com.dordatia.beidouonline;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.control.ControlActivity;
import com.dordatia.beidouonline.control.VehicleSelectionFCActivity;
import com.dordatia.beidouonline.control.activity.ControHistoryActivity;
import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.control.entity.ControlHistoryItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Oil control, its history, tracking on the control tab. */
public class ControlTest extends AppTestCase {

	/** Picks a vehicle in the control tab's selection: the group first, then the vehicle. */
	private VehicleSelectionFCActivity pickVehicle(int command, int position) throws Exception {
		ControlActivity control = (ControlActivity) startTab(R.id.ll_control);
		control.findViewById(command).performClick();
		// Row 0 of the group list is the account's first group: 北京车队 for admin, 配送组 for li.
		VehicleSelectionFCActivity groups = startNext(control);
		((ListView) groups.findViewById(R.id.lsv_vehicles)).performItemClick(null, 0, 0);
		VehicleSelectionFCActivity vehicles = startNext(groups);
		ListView list = (ListView) vehicles.findViewById(R.id.lsv_vehicles);
		// the online state comes from the server
		idleUntil(() -> ((VehicleType) list.getAdapter().getItem(0)).getStatus() != null);
		// This tap starts the command flow, its confirmation dialog or its offline toast, so the
		// caller handles what follows.
		list.performItemClick(null, position, position);
		return vehicles;
	}

	@Test
	public void cutOffAndRecoverOilOverTheControlSocket() throws Exception {
		startApp();
		login("admin@1001", "123456");
		VehicleSelectionFCActivity cut = pickVehicle(R.id.ll_cutoffoil, 0);
		ListView list = (ListView) cut.findViewById(R.id.lsv_vehicles);
		// Status "1" is what the server reported for 京A10001, the vehicle at position 0.
		assertEquals("1", ((VehicleType) list.getAdapter().getItem(0)).getStatus());
		((EditText) cut.findViewById(R.id.edt_search)).setText("10002");
		// Searching "10002" narrows the list to a single row without undoing the selection already
		// made.
		assertEquals(1, list.getAdapter().getCount());
		// The confirmation dialog appears only after the tap, so the test waits until the latest
		// dialog has its OK button.
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		confirmOilControl("888888");
		awaitAlert("切断油电命令执行成功！");
		// Index 0 of queryAll is the record just written: the command name plus the server's reply
		// in brackets.
		assertEquals("切断油电[切断油电命令执行成功！]", new ControlHistoryItemDao(cut).queryAll().get(0).getMsg());

		VehicleSelectionFCActivity recover = pickVehicle(R.id.btn_recoveroil, 0);
		idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
		// A wrong control password is refused, and the refusal is recorded in history too.
		confirmOilControl("123");
		awaitAlert("密码错误，执行终止！");
		assertEquals("恢复油电[密码错误，执行终止！]", new ControlHistoryItemDao(recover).queryAll().get(0).getMsg());
	}

	@Test
	public void anOfflineVehicleIsRefused() throws Exception {
		startApp();
		login("li@1002", "654&321");
		// li's only vehicle, 104, is offline, so the tap yields a toast and no dialog.
		pickVehicle(R.id.ll_cutoffoil, 0);
		awaitToast("该设备已离线");
	}

	@Test
	public void historyListsNewestFirstAndClears() throws Exception {
		startApp();
		login("admin@1001", "123456");
		ControlHistoryItemDao dao = new ControlHistoryItemDao(main);
		String[] actions = { "恢复油电[恢复油电命令执行成功！]", "切断油电[切断油电命令执行成功！]" };
		for (int i = 0; i < actions.length; i++) {
			ControlHistoryItem item = new ControlHistoryItem();
			item.setUserAccount("admin");
			item.setVn("京A10001");
			item.setMsg(actions[i]);
			// Entries are inserted oldest first: i = 0 gets timeMilli 1000 and i = 1 gets 2000.
			item.setTime("2026-12-0" + (i + 1) + " 10:00");
			item.setTimeMilli(1000L * (i + 1));
			dao.addControlHistoryItem(item);
		}
		ControlActivity control = (ControlActivity) startTab(R.id.ll_control);
		control.findViewById(R.id.btn_history).performClick();
		ControHistoryActivity history = startNext(control);
		ListView list = (ListView) history.findViewById(R.id.lsv_controlhistory);
		idleUntil(() -> list.getAdapter() != null);
		// Row 0 shows actions[1], the entry with the larger timeMilli, so the list is ordered
		// newest first.
		assertEquals(actions[1], ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.txv_actionmsg)).getText().toString());

		history.findViewById(R.id.imv_delete).performClick();
		// Delete asks for confirmation first; the list empties only after OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void trackingOnTheControlTabIsNotSupported() throws Exception {
		startApp();
		ControlActivity control = (ControlActivity) startTab(R.id.ll_control);
		control.findViewById(R.id.btn_tracking).performClick();
		// Before login the tracking tap is answered with a not-logged-in toast.
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		login("admin@1001", "123456");
		control.findViewById(R.id.ll_tracking).performClick();
		// After login the tracking item only toasts that the feature is unsupported.
		assertEquals("此功能暂不支持", ShadowToast.getTextOfLatestToast());
	}
}
