/*
 * Vehicle leaf of the selection tree; it adds id, plate and group fields and a selection flag to
 * VehicleType.
 */
package com.dordatia.beidouonline.common.entity;

/**
 * 车辆。字段名即json的键名：Gson写入、JsonUtil.parseVehiclesOrGroups读回
 */
public class Vehicle extends VehicleType {

	private static final long serialVersionUID = 1L;

	/**
	 * sn, vt and gid have setters but no getters in this class.
	 */
	private String vid;
	private String vn;
	private String sn;
	private String vt;
	private String gid;
	/**
	 * The flag is read and written as getIsSelected and setIsSelected, matching the field name.
	 */
	private boolean isSelected;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getVn() {
		return vn;
	}

	public void setVn(String vn) {
		this.vn = vn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setVt(String vt) {
		this.vt = vt;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public boolean getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
