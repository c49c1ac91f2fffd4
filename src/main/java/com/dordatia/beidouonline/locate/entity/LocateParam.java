/*
 * Settings for the locate screen: whether plates show, whether positions refresh on a timer, and
 * how often.
 */
package com.dordatia.beidouonline.locate.entity;

/**
 * 定位设置，以json保存在"beidouonline"的"locateParam"中
 */
public class LocateParam {
	/** 与JsonUtil.parseLocateParam的缺省值一致：显示车牌、自动刷新、10秒 */
	private boolean showVN = true;
	private boolean autoRefresh = true;
	/**
	 * In milliseconds, so 10000 is 10 s.
	 */
	private long refreshInterval = 10000;

	public boolean isShowVN() {
		return showVN;
	}

	public void setShowVN(boolean showVN) {
		this.showVN = showVN;
	}

	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(long refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
}
