/*
 * Carries three values under short names, two strings and one int, through plain getters and
 * setters with no validation.
 */
package com.dordatia.beidouonline.common.entity;

/**
 * 车辆状态
 */
public class VehicleStatus {
    private String vid;
    private String ms;
    private int vs;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public int getVs() {
        return vs;
    }

    public void setVs(int vs) {
        this.vs = vs;
    }
}
