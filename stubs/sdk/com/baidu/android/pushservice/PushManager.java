/**
 * Stand-in for the push SDK's PushManager: binding always succeeds and its result is broadcast
 * to the app's own receiver (ACTION_RECEIVE, limited to the app's package).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {

	/** The app id comes from the api key; user and channel ids are stable for this app and device. */
	public static void startWork(Context context, int loginType, String apiKey) {
		String packageName = context.getPackageName();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String device = packageName + ":" + androidId;
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE).setPackage(packageName);
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, 0);
		intent.putExtra(PushConstants.EXTRA_APP_ID, digits("app:" + apiKey));
		intent.putExtra(PushConstants.EXTRA_USER_ID, digits("user:" + device));
		intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, digits("channel:" + device));
		intent.putExtra(PushConstants.EXTRA_REQUEST_ID, Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE));
		context.sendBroadcast(intent);
	}

	/** A stable non-negative decimal number made from the text. */
	private static String digits(String text) {
		UUID uuid = UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8));
		return Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE);
	}
}
