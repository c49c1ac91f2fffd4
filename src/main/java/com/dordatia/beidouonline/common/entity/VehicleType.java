/*
 * Common base of Vehicle and VehicleGroup, so one list can hold both.
 */
package com.dordatia.beidouonline.common.entity;

import java.io.Serializable;

/**
 * 车辆选择树中的一项：type为"1"时是车辆(Vehicle)，为"2"时是分组(VehicleGroup)
 */
public class VehicleType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both codes are strings, so compare them with equals, e.g. "1".equals(getType()).
	 */
	private String type;
	/** 车辆在线状态，"1"为在线 */
	private String status;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
