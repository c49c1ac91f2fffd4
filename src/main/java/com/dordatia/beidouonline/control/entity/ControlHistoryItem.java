/*
 * Holds one control history record: who acted, on which vehicle, the message, and its time kept
 * both as display text and as a number of milliseconds.
 */
package com.dordatia.beidouonline.control.entity;

public class ControlHistoryItem {
	private String userAccount;
	private String vn;
	private String time;
	private String msg;
	/**
	 * This is the sort key used by ControlHistoryItemDao.queryAll, while time holds the text shown
	 * in the list.
	 */
	private long timeMilli;

	public long getTimeMilli() {
		return timeMilli;
	}

	public void setTimeMilli(long timeMilli) {
		this.timeMilli = timeMilli;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
