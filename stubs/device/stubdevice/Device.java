/*
 * Stand-in for the phone the app runs on: Robolectric is the app's host here, and this class does
 * the device's part of it and no more. It grants what the manifest asks for (as an install of an
 * app of this age does), launches the launcher activity, runs the main looper for the replies that
 * come from other threads, and starts each activity the app asks for, a tab's activity too, as the
 * ActivityGroup would on a phone. Run alone it is the app's start: mvn -q test -Dtest=Device
 */
package stubdevice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.dordatia.beidouonline.main.MainActivity;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class Device {

	/** How long the device waits for the app before it gives up */
	private static final long TIMEOUT_MILLIS = 15000;

	/**
	 * The start: the server stand-in, then the app as the launcher starts it, up to the Locate
	 * tab's screen.
	 */
	@Test
	public void start() throws Exception {
		VendorServer server = VendorServer.start(Paths.get("stubs/server/data.json"));
		try {
			MainActivity main = launch();
			Activity tab = startCurrentTab();
			System.out.println("Started " + main.getClass().getSimpleName() + ", current tab "
					+ MainActivity.tabHost.getCurrentTabTag() + ": " + tab.getClass().getSimpleName());
		} finally {
			server.stop();
		}
	}

	/**
	 * Grants the manifest's permissions, starts the launcher activity, waits out the splash and
	 * starts the activity it asks for.
	 */
	public static MainActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		Activity launcher = start(pm.getLaunchIntentForPackage(app.getPackageName()));
		return (MainActivity) start(nextStarted(launcher));
	}

	/** Starts the activity an intent names, as the system does. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the current tab's activity, as the ActivityGroup does. */
	public static Activity startCurrentTab() throws ClassNotFoundException {
		return start(shadowOf(shadowOf(MainActivity.tabHost).getCurrentTabSpec()).getContentAsIntent());
	}

	/** Runs the main looper until the activity asks for another one, and returns its intent. */
	public static Intent nextStarted(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Runs the main looper until the condition holds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not get there in time");
			}
			Thread.sleep(20);
		}
	}
}
