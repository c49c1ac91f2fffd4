/** Stand-in for the navigation SDK's NaviInfo: the guidance info passed to listeners (never filled here). */
package com.amap.api.navi.model;

public class NaviInfo {
}
