/*
 * Feeds a list view with ignition statistics rows, where each row shows the start time, stop time
 * and duration of one entry, with the minutes label added to the duration. The list is kept as
 * given and is read again on every getView call.
 */
package com.dordatia.beidouonline.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.apply.entity.IgnitionStatistics;

import java.util.List;

/**
 * 点火/熄火时间统计列表
 */
public class IgnitionListAdapter extends BaseAdapter {
	
	private List<IgnitionStatistics> ignitionStatistics;
	private Context context;
	private LayoutInflater layoutInflater;

	public IgnitionListAdapter(List<IgnitionStatistics> ignitionStatistics,
			Context context) {
		super();
		this.ignitionStatistics = ignitionStatistics;
		this.context = context;
		// The inflater is fetched once here and reused by every getView call.
		layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing on
		// size().
		return ignitionStatistics != null ? ignitionStatistics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return ignitionStatistics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call and convertView is never reused, so no text from an
		// earlier position carries over.
		View itemView=layoutInflater.inflate(R.layout.item_ignitionstatistics, null);
		TextView txvOnFireTime=(TextView)itemView.findViewById(R.id.txv_onfiretime);
		TextView txvStopFireTime=(TextView)itemView.findViewById(R.id.txv_stopfiretime);
		TextView txvFireHoldTime=(TextView)itemView.findViewById(R.id.txv_fireholdtime);
		IgnitionStatistics is=ignitionStatistics.get(position);
		txvOnFireTime.setText(is.getOnFireTime());
		txvStopFireTime.setText(is.getStopFireTime());
		txvFireHoldTime.setText(is.getFireHoldTime()+" 分钟");
		return itemView;
	}

}
