/*
 * Application server entry from the configuration server. Only host and port have getters; the
 * other fields are set but not read in this class.
 */
package com.dordatia.beidouonline.main.entity;

/**
 * 配置服务器返回的应用服务器地址
 */
public class HostConfig {
	private String company;
	private String host;
	private int id;
	private int port;
	private String server;

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServer(String server) {
		this.server = server;
	}
}
