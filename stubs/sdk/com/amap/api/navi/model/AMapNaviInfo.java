/** Stand-in for the navigation SDK's AMapNaviInfo: the navigation info passed to listeners (never filled here). */
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
