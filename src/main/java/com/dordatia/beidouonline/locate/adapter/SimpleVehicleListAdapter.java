/*
 * Backs a ListView with a list of vehicles, one row per vehicle showing getVn. The list is held by
 * reference and can be replaced with setVehicles.
 */
package com.dordatia.beidouonline.locate.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.entity.Vehicle;

import java.util.ArrayList;

/**
 * 已选车辆列表，每行显示一个车牌号
 */
public class SimpleVehicleListAdapter extends BaseAdapter {

	private ArrayList<Vehicle> vehicles;
	private LayoutInflater layoutInflater;

	public SimpleVehicleListAdapter(ArrayList<Vehicle> vehicles, Context context) {
		this.vehicles = vehicles;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return vehicles == null ? 0 : vehicles.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list, which holds whenever getCount has reported rows.
		return vehicles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when the ListView passes one in.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_simplevehicle, null);
		}
		TextView txvVName = (TextView) convertView.findViewById(R.id.txv_vname);
		txvVName.setText(vehicles.get(position).getVn());
		return convertView;
	}

	public ArrayList<Vehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(ArrayList<Vehicle> vehicles) {
		// Does not notify the ListView; call notifyDataSetChanged afterwards for the rows to
		// refresh.
		this.vehicles = vehicles;
	}
}
