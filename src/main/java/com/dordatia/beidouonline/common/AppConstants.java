package com.dordatia.beidouonline.common;

/**
 * 应用全局常量定义
 */
public class AppConstants {
	
	/**
	 * 闪屏显示时间（毫秒）
	 */
	public static final long LOGO_SHOWTIME=2*1000;

}
