/*
 * Holds one ignition record. All three values are kept as strings exactly as set, with no parsing
 * or checks, and the list adapter later shows the duration with a minutes suffix.
 */
package com.dordatia.beidouonline.apply.entity;

/**
 * 点火/熄火时间统计
 */
public class IgnitionStatistics {
	
	private String onFireTime;//点火时间
	private String stopFireTime;//熄火时间
	private String fireHoldTime;//持续时间
	
	
	public String getOnFireTime() {
		return onFireTime;
	}


	public void setOnFireTime(String onFireTime) {
		this.onFireTime = onFireTime;
	}


	public String getStopFireTime() {
		return stopFireTime;
	}


	public void setStopFireTime(String stopFireTime) {
		this.stopFireTime = stopFireTime;
	}


	public String getFireHoldTime() {
		return fireHoldTime;
	}


	public void setFireHoldTime(String fireHoldTime) {
		this.fireHoldTime = fireHoldTime;
	}


	public IgnitionStatistics(){}

}
