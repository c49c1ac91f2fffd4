/*
 * Holds one track point with plain getters and setters and no logic: a map position, a time
 * string, speed, mileage and two status values.
 */
package com.dordatia.beidouonline.common.entity;

import com.amap.api.maps.model.LatLng;

public class TrackHistory {

    /**
     * No defaults are set: the strings and latlng stay null, and the int fields stay 0, until
     * their setters run.
     */
    private String pst;
    private String pet;
    private String pt;
    
    /**
     * Position type from the AMap SDK, so any code that builds this object depends on that
     * library.
     */
    private LatLng latlng;
    private String gtime;
    private int speed;
    private int vehicleStatus; //车辆状态
    private int miles;
    private String machineStatus;	//大车机器的字符串状态

    private String direction;   //前进方向

    public String getPst() {
		return pst;
	}

	public void setPst(String pst) {
		this.pst = pst;
	}

	public String getPet() {
		return pet;
	}

	public void setPet(String pet) {
		this.pet = pet;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}

	public String getGtime() {
		return gtime;
	}

	public void setGtime(String gtime) {
		this.gtime = gtime;
	}

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getVehicleStatus() {
		return vehicleStatus;
	}

	public void setVehicleStatus(int vehicleStatus) {
		this.vehicleStatus = vehicleStatus;
	}

	public int getMiles() {
		return miles;
	}

	public void setMiles(int miles) {
		this.miles = miles;
	}

	public String getMachineStatus() {
		return machineStatus;
	}

	public void setMachineStatus(String machineStatus) {
		this.machineStatus = machineStatus;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
    
    
    
}
