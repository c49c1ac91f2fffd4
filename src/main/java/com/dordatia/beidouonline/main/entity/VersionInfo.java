/*
 * Latest app version as the server reports it: version number, upgrade notes and download address;
 * the notes have no getter.
 */
package com.dordatia.beidouonline.main.entity;

/**
 * 服务器上的APP版本信息
 */
public class VersionInfo {
	private String downloadUrl;
	private String upgradeDes;
	private String versionNum;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setUpgradeDes(String upgradeDes) {
		this.upgradeDes = upgradeDes;
	}

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}
}
