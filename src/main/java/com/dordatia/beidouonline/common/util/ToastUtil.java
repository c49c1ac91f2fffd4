/*
 * Short-duration toasts; the two methods differ only in the context the toast is built with.
 */
package com.dordatia.beidouonline.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtil {

	/**
	 * 以应用上下文显示，页面关闭后提示仍可显示完
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 以调用者的上下文显示
	 */
	public static void showToastBasic(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
