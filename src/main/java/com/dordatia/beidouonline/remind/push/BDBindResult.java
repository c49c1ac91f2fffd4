/*
 * Ids from a push-service bind, saved as json for later registration with the server.
 */
package com.dordatia.beidouonline.remind.push;

/**
 * 推送服务绑定结果，以json保存在"beidouonline"的"bdBindResultJson"中
 */
public class BDBindResult {
	/**
	 * The receiver stores only successful binds, so a saved errorCode is 0, and a failed bind
	 * leaves the earlier record in place.
	 */
	private int errorCode;
	private String appid;
	private String userId;
	private String channelId;
	private String requestId;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
