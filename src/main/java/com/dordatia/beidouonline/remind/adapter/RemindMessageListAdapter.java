/*
 * Feeds a list of RemindMessage entries to an Android list view, one row per entry showing vehicle
 * number, creation time and message text. The list is kept by reference, not copied.
 */
package com.dordatia.beidouonline.remind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.remind.entity.RemindMessage;

import java.util.List;

public class RemindMessageListAdapter extends BaseAdapter
{
	private List<RemindMessage>	remindMessages;
	private LayoutInflater		layoutInflater;

	public RemindMessageListAdapter(List<RemindMessage> remindMessages, Context context)
	{
		this.remindMessages = remindMessages;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		// A null list counts as empty, so the view shows no rows.
		return remindMessages != null ? remindMessages.size() : 0;
	}

	public Object getItem(int position)
	{
		return remindMessages.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates a new row with no parent on every call; convertView is not reused.
		View itemView = layoutInflater.inflate(R.layout.item_remindmessage, null);
		RemindMessage rm = remindMessages.get(position);
		TextView txvCarnum = (TextView) itemView.findViewById(R.id.txv_carnum);
		TextView txvTime = (TextView) itemView.findViewById(R.id.txv_time);
		TextView txvMessage = (TextView) itemView.findViewById(R.id.txv_message);
		
		txvCarnum.setText(rm.getVehicleNum());
		txvTime.setText(rm.getCreateTime());
		txvMessage.setText(rm.getMessage());
		
		return itemView;
	}

}
