/*
 * Runs the oil command task twice against port 10001, first with no listener and then against a
 * thread that plays the control server. Replies are frames ending in '#'. The task skips the
 * heartbeat frame, shows the intermediate reply as a toast and the final one as an alert. Both
 * attempts are written to the control history, newest first. Each run waits for its alert before
 * the next step, so the two history rows come out in a fixed order.
 */
package com.dordatia.beidouonline.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.control.dao.ControlHistoryItemDao;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.main.entity.AccountInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubdevice.Device;

/** How the oil command reads the control socket's replies. */
@RunWith(RobolectricTestRunner.class)
public class ControlReplyTest {

	/**
	 * Polls until the latest alert shows exactly this message, so an earlier alert with other text
	 * does not satisfy it.
	 */
	private static void awaitAlert(String message) throws Exception {
		Device.idleUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && message.equals(shadowOf(dialog).getMessage());
		});
	}

	@Test
	public void heartbeatsAreSkippedProgressIsShownAndAFailedConnectionIsRecorded() throws Exception {
		AccountInfo ai = new AccountInfo();
		ai.setUserAccount("admin");
		// The account is set statically on LocateActivity as well as being passed to the task.
		LocateActivity.setAccountInfo(ai);
		Vehicle v = new Vehicle();
		v.setVid("101");
		v.setVn("京A10001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleSelectionFCActivity.class)
				.putExtra("vehicleTypes", new ArrayList<VehicleType>()).putExtra("accountInfo", ai)
				.putExtra("control_command", ControlActivity.COMMAND_CUTOFFOIL);
		VehicleSelectionFCActivity activity = Robolectric.buildActivity(VehicleSelectionFCActivity.class, intent)
				.setup().get();

		// nothing listens on the control port
		activity.new CommandExecuteTask(ai, v, "1").execute(ControlActivity.COMMAND_CUTOFFOIL);
		awaitAlert("执行命令失败");

		// try-with-resources closes the listener once the alert is seen, freeing the port.
		try (ServerSocket server = new ServerSocket(10001)) {
			Thread control = new Thread(() -> {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					// Consumes the client's bytes until two '#' terminators have arrived, before
					// replying.
					for (int ends = 0; ends < 2;) {
						ends += in.read() == '#' ? 1 : 0;
					}
					OutputStream out = socket.getOutputStream();
					// A heartbeat frame, then the intermediate reply, then the final result, all
					// in one write.
					out.write("*tst,1#*rsp,S20_1,101,命令已下发#*rsp,S20_1,101,切断油电命令执行成功！#".getBytes("UTF-8"));
					out.flush();
					// Blocks on a further read, so the socket stays open while the client reads
					// the replies.
					in.read();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			control.start();
			activity.new CommandExecuteTask(ai, v, "1").execute(ControlActivity.COMMAND_CUTOFFOIL);
			awaitAlert("切断油电命令执行成功！");
		}
		assertTrue(ShadowToast.showedToast("命令已下发"));
		ControlHistoryItemDao dao = new ControlHistoryItemDao(activity);
		// Index 0 is the later success. Index 1 is the earlier failed connection.
		assertEquals("切断油电[切断油电命令执行成功！]", dao.queryAll().get(0).getMsg());
		assertTrue(dao.queryAll().get(1).getMsg().endsWith("[执行命令失败]"));
	}
}
