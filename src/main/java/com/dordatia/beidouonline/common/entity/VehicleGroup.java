/*
 * Named group node of the selection tree.
 */
package com.dordatia.beidouonline.common.entity;

import java.util.ArrayList;

/**
 * 车辆分组，vehicles中依次是本组车辆和子分组
 */
public class VehicleGroup extends VehicleType {

	private static final long serialVersionUID = 1L;

	private String gid;
	private String gn;
	/**
	 * Holds both Vehicle and VehicleGroup entries, so groups can nest; tell the entries apart by
	 * getType.
	 */
	private ArrayList<VehicleType> vehicles;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGn() {
		return gn;
	}

	public void setGn(String gn) {
		this.gn = gn;
	}

	public ArrayList<VehicleType> getVehicles() {
		return vehicles;
	}

	public void setVehicles(ArrayList<VehicleType> vehicles) {
		this.vehicles = vehicles;
	}
}
