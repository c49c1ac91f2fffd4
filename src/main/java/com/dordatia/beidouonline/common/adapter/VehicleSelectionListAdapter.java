/*
 * Shows a list of vehicle groups and vehicles. Tapping a vehicle toggles its selection, and
 * tapping a group opens a separate selection screen for that group's vehicles. Selection state
 * lives on each Vehicle and in LocateActivity's static selectedCount and maxSelected, which this
 * adapter reads and updates. It then mirrors the change into the shared list from
 * LocateActivity.getGlobleVehicleTypes through VehicleSelectionActivity.setVehicleSelected. A
 * group's vehicles reach the next screen as JSON in shared preferences under "ss", and the intent
 * carries the row position.
 */
package com.dordatia.beidouonline.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.SPUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.locate.LocateActivity;
import com.dordatia.beidouonline.locate.VehicleSelectionActivity;
import com.google.gson.Gson;

import java.util.List;

/**
 * 车辆选择列表
 */
public class VehicleSelectionListAdapter extends BaseAdapter {
	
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


	public VehicleSelectionListAdapter(List<VehicleType> vehicleGroups,
			Context context) {
		super();
		this.vehicleGroups = vehicleGroups;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh = null;
		// Rows are recycled, and the holder is created and tagged only on first inflation. Every
		// later call must therefore reset visibility, checked state, image, text and click
		// listener for the new position.
		if(convertView==null){
			vh = new ViewHolder();
			layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView=layoutInflater.inflate(R.layout.item_vehicle1, null);
			vh.mImageView=(ImageView)convertView.findViewById(R.id.imv_carlabel);
			vh.mBox=(CheckBox)convertView.findViewById(R.id.chb_selected);
			vh.mTextViewName=(TextView)convertView.findViewById(R.id.txv_vname);
			convertView.setTag(vh);
		}
		else{
			vh = (ViewHolder)convertView.getTag();
		}
		
		// The holder variable is not final, so the checkbox is copied to a final local for use
		// inside the click listener.
		final CheckBox b = vh.mBox;
		VehicleType vt=vehicleGroups.get(position);
		if ("2".equals(vt.getType())) {
			final VehicleGroup vg=(VehicleGroup)vt;//取得VehicleGroup对象
			// A recycled vehicle row may have shown its checkbox, so group rows hide it
			// explicitly.
			vh.mBox.setVisibility(View.INVISIBLE);
			vh.mImageView.setBackgroundResource(R.drawable.img_carfolder);
			vh.mTextViewName.setText(vg.getGn());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击分组后打开该分组的车辆选择界面
					Intent intent = new Intent();
					intent.setClass(context, VehicleSelectionActivity.class);
					// NEW_TASK is needed because the stored context may not be an Activity, and
					// starting an activity from such a context requires this flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//把分组的车辆存入SharedPreferences
					String str = new Gson().toJson(vg.getVehicles());
					// The preferences entry is written before startActivity, so the opened screen
					// can read this group's vehicles. Each group click overwrites the previous
					// entry.
					SPUtil.setSharedStringData(context, "ss", str);
					//把位置下标传递
					intent.putExtra("position", position);
					context.startActivity(intent);
				}
			});
		}
		else if ("1".equals(vt.getType())) {
			final Vehicle vehicle=(Vehicle)vt;
			vh.mBox.setVisibility(View.VISIBLE);
			vh.mBox.setChecked(vehicle.getIsSelected());
			if ("1".equals(vt.getStatus())) {
				vh.mImageView.setBackgroundResource(R.drawable.img_car);
			}else {
				vh.mImageView.setBackgroundResource(R.drawable.img_car_offline);
			}
			vh.mTextViewName.setText(vehicle.getVn());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With maxSelected 5 and selectedCount 5, tapping an unselected vehicle only
					// shows the toast. Tapping a selected one drops the count to 4 and unchecks
					// it.
					if( !vehicle.getIsSelected() && LocateActivity
							.selectedCount >= LocateActivity.maxSelected )
					{
						ToastUtil.showToast(context, "你最多可以同时选择"
								+ LocateActivity.maxSelected+"辆车");
					}
					else
					{
						if( !vehicle.getIsSelected() )
						{
							// The counter is changed using the state before the flip below, so the
							// count and the flags stay in step.
							LocateActivity.selectedCount++;
						}else{
							LocateActivity.selectedCount--;
						}
						List<VehicleType> list = LocateActivity
								.getGlobleVehicleTypes();
						vehicle.setIsSelected( !vehicle.getIsSelected() );
						// The new state is copied by vehicle id into the list held by
						// LocateActivity, and then the checkbox is redrawn from the vehicle.
						VehicleSelectionActivity.setVehicleSelected(
								vehicle.getVid(), list, vehicle.getIsSelected());
						b.setChecked(vehicle.getIsSelected());
					}
				}
			});
		}
		return convertView;
	}

	public List<VehicleType> getVehicleGroups() {
		return vehicleGroups;
	}

	public void setVehicleGroups(List<VehicleType> vehicleGroups) {
		this.vehicleGroups = vehicleGroups;
	}
	
	/**把列表的每一行的数据封装*/
	class ViewHolder{
		/**
		 * Cached child views of one row, kept in the row's tag so that recycled rows skip
		 * findViewById.
		 */
		private ImageView mImageView;
		private CheckBox mBox;
		private TextView mTextViewName;
	}
}
