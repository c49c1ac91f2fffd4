/*
 * Builds an AMap marker for one vehicle. The icon is chosen from the vehicle's status, its
 * machine-status text and its heading. When labels are requested, the vehicle number is drawn over
 * that icon by inflating a small layout and rendering it into the marker bitmap. The
 * LayoutInflater is fetched from the first caller's context and cached in a static field for all
 * later calls. Any exception while building is printed, and the MarkerOptions is still returned,
 * possibly without an icon or position.
 */
package com.dordatia.beidouonline.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.dordatia.beidouonline.common.entity.VehicleInfo;

public class MarkerOptionsUtil {
	
	/**
	 * Set once from the first call's context and never reset, so later calls inflate with it and
	 * ignore their own context.
	 */
	private static LayoutInflater layoutInflater;

	public static MarkerOptions generateVehicleMarker(VehicleInfo vehicleInfo, boolean showVN, Context context) {
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		MarkerOptions marker = new MarkerOptions();
		try {
			// Starts as the offline icon, so a status other than 0, 1 or 2, or a direction outside
			// the eight listed codes, also ends up with it.
			int drawableId = R.drawable.s_outline;
			// 按车辆状态和行驶方向选择图标，离线车辆统一使用离线图标
			if(vehicleInfo.getVehicleStatus()==0){
				// A null machine status or direction throws here. The catch then returns a marker
				// with no icon or position.
				if(vehicleInfo.getMachineStatus().contains("离线")){
					drawableId = R.drawable.s_outline;
				}else{
					if (vehicleInfo.getDirection().equals("n")) {
						drawableId = R.drawable.stop_n;
					} else if (vehicleInfo.getDirection().equals("e")) {
						drawableId = R.drawable.stop_e;
					} else if (vehicleInfo.getDirection().equals("w")) {
						drawableId = R.drawable.stop_w;
					} else if (vehicleInfo.getDirection().equals("s")) {
						drawableId = R.drawable.stop_s;
					} else if (vehicleInfo.getDirection().equals("nw")) {
						drawableId = R.drawable.stop_nw;
					} else if (vehicleInfo.getDirection().equals("sw")) {
						drawableId = R.drawable.stop_sw;
					} else if (vehicleInfo.getDirection().equals("ne")) {
						drawableId = R.drawable.stop_ne;
					} else if (vehicleInfo.getDirection().equals("se")) {
						drawableId = R.drawable.stop_se;
					}
				}
			}
			else if (vehicleInfo.getVehicleStatus()==1){
				if(vehicleInfo.getMachineStatus().contains("离线")){
					drawableId = R.drawable.s_outline;
				}else{
					if (vehicleInfo.getDirection().equals("n")) {
						drawableId = R.drawable.s_point_n;
					} else if (vehicleInfo.getDirection().equals("s")) {
						drawableId = R.drawable.s_point_s;
					} else if (vehicleInfo.getDirection().equals("w")) {
						drawableId = R.drawable.s_point_w;
					} else if (vehicleInfo.getDirection().equals("e")) {
						drawableId = R.drawable.s_point_e;
					} else if (vehicleInfo.getDirection().equals("nw")) {
						drawableId = R.drawable.s_point_nw;
					} else if (vehicleInfo.getDirection().equals("sw")) {
						drawableId = R.drawable.s_point_sw;
					} else if (vehicleInfo.getDirection().equals("ne")) {
						drawableId = R.drawable.s_point_ne;
					} else if (vehicleInfo.getDirection().equals("se")) {
						drawableId = R.drawable.s_point_se;
					}
				}
			}
			else if (vehicleInfo.getVehicleStatus()==2){
				if(vehicleInfo.getMachineStatus().contains("离线")){
					drawableId = R.drawable.s_outline;
				}else{
					if (vehicleInfo.getDirection().equals("n")) {
						drawableId = R.drawable.s_r_point_n;
					} else if (vehicleInfo.getDirection().equals("s")) {
						drawableId = R.drawable.s_r_point_s;
					} else if (vehicleInfo.getDirection().equals("w")) {
						drawableId = R.drawable.s_r_point_w;
					} else if (vehicleInfo.getDirection().equals("e")) {
						drawableId = R.drawable.s_r_point_e;
					} else if (vehicleInfo.getDirection().equals("nw")) {
						drawableId = R.drawable.s_r_point_nw;
					} else if (vehicleInfo.getDirection().equals("sw")) {
						drawableId = R.drawable.s_r_point_sw;
					} else if (vehicleInfo.getDirection().equals("ne")) {
						drawableId = R.drawable.s_r_point_ne;
					} else if (vehicleInfo.getDirection().equals("se")) {
						drawableId = R.drawable.s_r_point_se;
					}
				}
			}
			// Without labels, the resource bitmap is used directly. With labels, the same drawable
			// becomes the background of the inflated view, and that view is rendered to replace
			// this descriptor.
			BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(drawableId);
			if (showVN) {
				View view = layoutInflater.inflate(R.layout.item_vehiclelogo, null);
				ImageView bg = (ImageView) view.findViewById(R.id.imv_bg);
				TextView vn = (TextView) view.findViewById(R.id.txv_vn);
				bg.setBackgroundResource(drawableId);
				vn.setText(vehicleInfo.getVehicleNo());
				bd = BitmapDescriptorFactory.fromView(view);
			}
			marker.icon(bd);
			// LatLng takes latitude first, the reverse of the lng-then-lat order in which the
			// parsers set these fields.
			LatLng latLng = new LatLng(vehicleInfo.getLat(), vehicleInfo.getLng());
			marker.position(latLng);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return marker;
	}
}
