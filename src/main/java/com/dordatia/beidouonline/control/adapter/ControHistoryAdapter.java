/*
 * Turns a list of ControlHistoryItem records into item_controlhistory rows, filling in the
 * account, vehicle number, message and time text for each row.
 */
package com.dordatia.beidouonline.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.control.entity.ControlHistoryItem;

import java.util.List;

public class ControHistoryAdapter extends BaseAdapter {
	private List<ControlHistoryItem> list;
	private LayoutInflater layoutInflater;
	private Context context;

	public ControHistoryAdapter(List<ControlHistoryItem> list, Context context) {
		this.list = list;
		this.context = context;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built without data shows an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, since the rows carry no stable key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, and convertView is not reused, so scrolling builds new
		// views each time.
		View v = layoutInflater.inflate(R.layout.item_controlhistory, null);
		TextView userAccount = (TextView) v.findViewById(R.id.txv_useraccount);
		TextView vehicleNum = (TextView) v.findViewById(R.id.txv_vehiclenum);
		TextView actionMsg = (TextView) v.findViewById(R.id.txv_actionmsg);
		TextView time = (TextView) v.findViewById(R.id.txv_time);
		ControlHistoryItem chi = list.get(position);
		userAccount.setText(chi.getUserAccount());
		vehicleNum.setText(chi.getVn());
		actionMsg.setText(chi.getMsg());
		time.setText(chi.getTime());
		return v;
	}

}
