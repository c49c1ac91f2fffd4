/*
 * Login state and form values for one account, written as json and read back with
 * JsonUtil.parseAccountInfo.
 */
package com.dordatia.beidouonline.main.entity;

import java.io.Serializable;

/**
 * 登录帐户信息，以json保存在"beidouonline"的"accountInfoJson"中
 */
public class AccountInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * userHost is the server name as typed, e.g. "demo"; userRealHost is the resolved address that
	 * the login fills in, as the tests check.
	 */
	private String userHost;
	private String userRealHost;
	private String userAccount;
	/**
	 * For a login of "admin@1001" the tests expect customerId 1001 and userAccount admin.
	 */
	private String customerId;
	/**
	 * The password is kept so the form can be refilled when rememberPwd is set.
	 */
	private String userPwd;
	/** "0"：车牌号登录；其它：帐号登录 */
	private String accountType;
	private String userName;
	/**
	 * auth stays empty until a login succeeds; the tests wait for it to become non-empty.
	 */
	private String auth;
	/**
	 * Log-out clears autoLogin and sets loginCode to "-1".
	 */
	private boolean autoLogin;
	private boolean rememberPwd;
	private String vehicleNum;
	/** "1"：已登录 */
	private String loginCode;

	public String getUserHost() {
		return userHost;
	}

	public void setUserHost(String userHost) {
		this.userHost = userHost;
	}

	public String getUserRealHost() {
		return userRealHost;
	}

	public void setUserRealHost(String userRealHost) {
		this.userRealHost = userRealHost;
	}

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

	public String getUserPwd() {
		return userPwd;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean isRememberPwd() {
		return rememberPwd;
	}

	public void setRememberPwd(boolean rememberPwd) {
		this.rememberPwd = rememberPwd;
	}

	public String getVehicleNum() {
		return vehicleNum;
	}

	public void setVehicleNum(String vehicleNum) {
		this.vehicleNum = vehicleNum;
	}

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}
}
