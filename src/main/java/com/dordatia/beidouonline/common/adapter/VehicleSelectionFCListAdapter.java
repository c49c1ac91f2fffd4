/*
 * Adapts a mixed list of vehicle groups and single vehicles for a list view. Groups get a folder
 * icon and their group name, and vehicles get an online or offline icon and their vehicle name.
 * The kind of each entry is chosen from its type string, and the entry is then cast to the
 * matching class.
 */
package com.dordatia.beidouonline.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleType;

import java.util.List;

/**
 * 车辆选择列表
 */
public class VehicleSelectionFCListAdapter extends BaseAdapter {
	
	private List<VehicleType> vehicleGroups;
	private Context context;
	private LayoutInflater layoutInflater;
	
	
	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}


	public void setLayoutInflater(LayoutInflater layoutInflater) {
		this.layoutInflater = layoutInflater;
	}


	public VehicleSelectionFCListAdapter(List<VehicleType> vehicleGroups,
			Context context) {
		super();
		this.vehicleGroups = vehicleGroups;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list view never asks getItem or getView for a
		// position.
		return vehicleGroups == null ? 0 : vehicleGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return vehicleGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The inflater is looked up from the context on every call, which overwrites anything
		// passed to setLayoutInflater. A new row is inflated each time instead of reusing
		// convertView.
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = layoutInflater.inflate(R.layout.item_vehicle2, null);
		ImageView imvLabel = (ImageView) convertView
				.findViewById(R.id.imv_carlabel);
		TextView txvVName = (TextView) convertView.findViewById(R.id.txv_vname);

		VehicleType vt = vehicleGroups.get(position);
		// Type "2" entries must really be VehicleGroup and type "1" entries Vehicle, or the cast
		// throws. Entries of any other type come back with the layout's default image and text.
		if ("2".equals(vt.getType())) {
			VehicleGroup vg = (VehicleGroup) vt;
			imvLabel.setBackgroundResource(R.drawable.img_carfolder);
			txvVName.setText(vg.getGn());
		} else if ("1".equals(vt.getType())) {
			Vehicle v = (Vehicle) vt;
			// Only a status of exactly "1" gets the online icon, and null or any other value gets
			// the offline one.
			if ("1".equals(vt.getStatus())) {
				imvLabel.setBackgroundResource(R.drawable.img_car);
			} else {
				imvLabel.setBackgroundResource(R.drawable.img_car_offline);
			}
			txvVName.setText(v.getVn());
		}
		return convertView;
	}

	public List<VehicleType> getVehicleGroups() {
		return vehicleGroups;
	}

	public void setVehicleGroups(List<VehicleType> vehicleGroups) {
		this.vehicleGroups = vehicleGroups;
	}

}
