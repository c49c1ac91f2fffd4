/*
 * Position and status snapshot of one vehicle. As a Serializable bean it can be passed in an
 * Intent or Bundle.
 */
package com.dordatia.beidouonline.common.entity;

import java.io.Serializable;

/**
 * 车辆定位详情
 */
public class VehicleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * vehicleId and vehicleNo identify the vehicle for display and lookup.
	 */
	private String vehicleId;
	private String vehicleNo;
	/**
	 * av, simCard, origOil1 and origOil2 have setters but no getters in this class.
	 */
	private String av;
	private String simCard;
	/** 0：停车；1：行驶；2：超速 */
	private int vehicleStatus;
	/**
	 * The coordinates default to 0.0 until they are set.
	 */
	private double lng;
	private double lat;
	/**
	 * speed, direction, gpsTime and the oil and mileage readings are kept as text, so callers
	 * parse them before doing any arithmetic.
	 */
	private String speed;
	private String direction;
	private String gpsTime;
	private String machineStatus;
	private String location;
	/**
	 * power, signal and satelliteQuantity default to 0 when they are absent, which reads the same
	 * as a real zero.
	 */
	private int power;
	private int signal;
	private int satelliteQuantity;
	private String oil1;
	private String oil2;
	private String origOil1;
	private String origOil2;
	private String todayMile;
	/** 停车时长 */
	private String pt;

	public String getVehicleId() {
		return vehicleId;
	}

	public void setVehicleId(String vehicleId) {
		this.vehicleId = vehicleId;
	}

	public String getVehicleNo() {
		return vehicleNo;
	}

	public void setVehicleNo(String vehicleNo) {
		this.vehicleNo = vehicleNo;
	}

	public void setAv(String av) {
		this.av = av;
	}

	public void setSimCard(String simCard) {
		this.simCard = simCard;
	}

	/**
	 * Nothing here checks the status code, so any int that was set is returned as is.
	 */
	public int getVehicleStatus() {
		return vehicleStatus;
	}

	public void setVehicleStatus(int vehicleStatus) {
		this.vehicleStatus = vehicleStatus;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String gpsTime) {
		this.gpsTime = gpsTime;
	}

	public String getMachineStatus() {
		return machineStatus;
	}

	public void setMachineStatus(String machineStatus) {
		this.machineStatus = machineStatus;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public int getSatelliteQuantity() {
		return satelliteQuantity;
	}

	public void setSatelliteQuantity(int satelliteQuantity) {
		this.satelliteQuantity = satelliteQuantity;
	}

	public String getOil1() {
		return oil1;
	}

	public void setOil1(String oil1) {
		this.oil1 = oil1;
	}

	public String getOil2() {
		return oil2;
	}

	public void setOil2(String oil2) {
		this.oil2 = oil2;
	}

	public void setOrigOil1(String origOil1) {
		this.origOil1 = origOil1;
	}

	public void setOrigOil2(String origOil2) {
		this.origOil2 = origOil2;
	}

	public String getTodayMile() {
		return todayMile;
	}

	public void setTodayMile(String todayMile) {
		this.todayMile = todayMile;
	}

	public String getPt() {
		return pt;
	}

	public void setPt(String pt) {
		this.pt = pt;
	}
}
