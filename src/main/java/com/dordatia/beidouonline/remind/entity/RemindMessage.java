/*
 * One pushed alarm as stored locally, tagged with the account fields that were current when it
 * arrived.
 */
package com.dordatia.beidouonline.remind.entity;

/**
 * 推送的报警信息
 */
public class RemindMessage {
	private String userAccount;
	private String customerId;
	private String vehicleNum;
	/** 接收时间，毫秒 */
	private long reciveTime;
	/**
	 * createTime is the alarm's own time from the push, or the receipt time as yyyy-MM-dd HH:mm:ss
	 * when the push has none; the receiver sets reciveTime from the device clock.
	 */
	private String createTime;
	/**
	 * auth, userAccount and customerId are copied from the saved account when the alarm is
	 * received.
	 */
	private String auth;
	private String message;

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getVehicleNum() {
		return vehicleNum;
	}

	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
	}

	public long getReciveTime() {
		return reciveTime;
	}

	public void setReciveTime(long reciveTime) {
		this.reciveTime = reciveTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
