/*
 * Holds the service endpoint URLs as mutable static strings built from HOST. The field
 * initializers run while HOST is still empty, so every endpoint starts as a bare path. saveHost
 * must be called after HOST is assigned, to rebuild each URL with the real host and to derive
 * HOST_CONTROL from it.
 */
package com.dordatia.beidouonline.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 定义全局访问接口的URL
 */
public class UrlConstants {
	
	/**
	 * 配置服务器地址HOST
	 */
	public static String URL_GET_SERVER="http://www.vendor.example:8088/rs/user/get_server?server=";
	
	/**
	 * 服务器访问HOST
	 */
	public static String HOST="";
	/**
	 * Default domain, replaced by saveHost with the domain parsed out of HOST.
	 */
	public static String HOST_CONTROL="xp.vendor.example";
	
	/**
	 * 登录接口
	 */
	public static String URL_LOGIN=HOST+"/user/login?";
	
	/**
	 * 获取车辆的详情
	 */
	public static String URL_VEHICLEINFO_MULTI=HOST+"/gpsdata/get_details";
	
	/**
	 * 获取单个车辆详情
	 */
	public static String URL_VEHICLEINFO_SINGLE=HOST+"/gpsdata/get_detail?";
	
	/**
	 * 获取车辆历史轨迹
	 */
	public static String URL_GET_TRACK_HISTORY=HOST+"/gpsdata/get_history?";
	
	/**
	 * 里程统计
	 */
	public static String URL_MILEAGE_STATISTICS=HOST+"/gpsdata/get_mileage_analysis?";
	
	/**
	 * 点火/熄火时间统计
	 */
	public static String URL_IGNITION_STATISTICS=HOST+"/gpsdata/get_acc_analysis?";
	
	/**
	 * 获取APP版本
	 */
	public static String URL_APP_VERSION=HOST+"/version/get_version?type=2";
	
	/**
	 * 保存用户，车辆的提醒设置
	 */
	public static String URL_SAVE_REMINDE_SETTINGS=HOST+"/apns/setSetting?";
	
	/**
	 * push服务接口
	 */
	public static String URL_REGISTER_UPSHSERVICE=HOST+"/apns/reg?";
	
	/**
	 * 获取用户设置接口
	 */
	public static String URL_GET_REMINDE_SETTINGS=HOST+"/apns/user?";
	
	/**
	 * 获取车辆状态
	 */
	public static String URL_VEHICLESTATUS=HOST+"/gpsdata/get_status";
	
	/**
	 * 获取用户车辆分组接口
	 */
	public static String URL_GET_VEHICLES=HOST+"/vehicle/get_groups_vehicles?";
	
	/**
	 * 保存真实的应用服务器地址
	 */
	public static void saveHost()
	{
		// Each path below must match its field initializer, because an endpoint left out here
		// would keep its host-less value.
		HOST_CONTROL=getDomain(HOST);
		URL_LOGIN=HOST+"/user/login?";
		URL_GET_VEHICLES=HOST+"/vehicle/get_groups_vehicles?";
		URL_VEHICLEINFO_MULTI=HOST+"/gpsdata/get_details";
		URL_VEHICLEINFO_SINGLE=HOST+"/gpsdata/get_detail?";
		URL_GET_TRACK_HISTORY=HOST+"/gpsdata/get_history?";
		URL_MILEAGE_STATISTICS=HOST+"/gpsdata/get_mileage_analysis?";
		URL_IGNITION_STATISTICS=HOST+"/gpsdata/get_acc_analysis?";
		URL_SAVE_REMINDE_SETTINGS=HOST+"/apns/setSetting?";
		URL_REGISTER_UPSHSERVICE=HOST+"/apns/reg?";
		URL_APP_VERSION=HOST+"/version/get_version?type=2";
		URL_GET_REMINDE_SETTINGS=HOST+"/apns/user?";
		URL_VEHICLESTATUS=HOST+"/gpsdata/get_status";
	}
	
	/**从URL中截取出域名，匹配失败时返回默认域名*/
	private static String getDomain(String url){
		String domain = "xp.vendor.example";
		try{
			Pattern p = Pattern.compile("[^//]*?\\.(com|cn|net|org|biz|info|cc|tv)", Pattern.CASE_INSENSITIVE); 
	        Matcher matcher = p.matcher(url); 
	        // When nothing matches, group() throws and the empty catch swallows it, so the default
	        // set above is returned. An empty HOST also gives that result.
	        matcher.find();
	        domain = matcher.group(); 
		}catch(Exception e){
		}
        return domain; 
	}

}
