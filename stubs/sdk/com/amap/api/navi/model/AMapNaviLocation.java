/** Stand-in for the navigation SDK's AMapNaviLocation: the navigation location passed to listeners (never filled here). */
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
