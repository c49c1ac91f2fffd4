/*
 * Reads and writes strings in one private preferences file that the whole app shares.
 */
package com.dordatia.beidouonline.common.util;

import android.content.Context;

/**
 * 读写"beidouonline"中的字符串
 */
public class SPUtil {

	public static void setSharedStringData(Context context, String key, String value) {
		context.getSharedPreferences("beidouonline", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String getSharedStringData(Context context, String key) {
		// A missing key reads as "", the same as a stored empty string.
		return context.getSharedPreferences("beidouonline", Context.MODE_PRIVATE)
				.getString(key, "");
	}
}
