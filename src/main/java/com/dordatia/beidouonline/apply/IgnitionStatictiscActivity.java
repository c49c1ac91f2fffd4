/*
 * Fetches ignition records for one vehicle and time range and shows the record count, the summed
 * hold time and a list of the records. onCreate reads vehicleId, beginTime, endTime and auth from
 * the launching Intent, binds views, then sends one asynchronous request to a URL built from those
 * values while a progress dialog is shown. The response callback keeps its parsed list and totals
 * in its own fields: handleResult fills them and refreshView writes them to the labels and
 * installs a list adapter. loadParams and initializeView must run before loadIgnitionList, because
 * getUrl reads the fields and the callback writes to the views.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.apply.adapter.IgnitionListAdapter;
import com.dordatia.beidouonline.apply.entity.IgnitionStatistics;
import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.AsyncNetRequest.ResponseCallback;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;
import com.dordatia.beidouonline.common.view.CancelableDialog;

import java.util.List;

public class IgnitionStatictiscActivity extends Activity{

	/**当前车辆ID号*/
	private String vehicleId = "";
	private String beginTime = "";
	private String endTime = "";
	
	private String auth = "";
	
	private TextView txvCount;
	private TextView txvLength;
	private ListView lsvIgnitions;
	
	private Button btnBack;
	
	private List<IgnitionStatistics> ignitionStatistics;
	private IgnitionListAdapter ignitionListAdapter;
	
	private AsyncNetRequest asyncNetRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ignitionstatictis);
		loadParams();
		initializeView();
		initializeListener();
		loadIgnitionList();
	}

	private void loadIgnitionList(){
		// The dialog is closed in both requestFail and refreshView, so each outcome the callback
		// reports removes it.
		final CancelableDialog dialog= new CancelableDialog(this, "正在统计，请稍候", null, false);
		dialog.show();
		asyncNetRequest=new AsyncNetRequest(this);
		String url = getUrl();
		asyncNetRequest.setUrl(url);
		asyncNetRequest.sendRequest(null, new ResponseCallback() {
			// Totals live in the anonymous callback, which is created anew for every request, so
			// they start fresh each time and refreshView reads whatever handleResult stored.
			private int count ;
			private int length = 0;
			List<IgnitionStatistics> list = null;
			
			public void requestFail() {
				dialog.cancel();
				ToastUtil.showToast(IgnitionStatictiscActivity.this, "数据加载失败");
			}
			
			public void refreshView() {
				dialog.cancel();
				txvCount.setText("点熄火总次数： " + count);
				// length is the sum of the records' fireHoldTime values, labelled here in minutes.
				txvLength.setText("行驶总时长： " + length +"分钟");
				if(list != null){
					ignitionStatistics = list;
					showIgnitions();
				}
				if(list.size() <= 0){
					ToastUtil.showToast(IgnitionStatictiscActivity.this, "该段时间内没有统计数据");
				}
			}
			
			public void handleResult(String result) {
				list = JsonUtil.parseIgnitionStatistics(result);
				// count is simply the number of parsed records, not a separate field from the
				// server.
				count = list.size();
				for(IgnitionStatistics i : list){
					// Each fireHoldTime must be an integer string, or Integer.valueOf throws; for
					// example, holds of "15" and "30" give length 45 and the label reads 45
					// minutes.
					length += Integer.valueOf(i.getFireHoldTime());
				}
			}
		});
	}
	
	protected void showIgnitions(){
		// A new adapter is built over the current list each time, replacing any earlier one.
		ignitionListAdapter = new IgnitionListAdapter(ignitionStatistics, this);
		lsvIgnitions.setAdapter(ignitionListAdapter);
	}
	
	private String getUrl(){
		// Only spaces are escaped, as %20, because the times carry a space between date and clock;
		// no other characters are encoded.
		String bt = beginTime.replace(" ", "%20");
		String et = endTime.replace(" ", "%20");
		// Parameters are appended straight after the base constant with no separator added here,
		// so the constant itself must end where the query string begins.
		String url = UrlConstants.URL_IGNITION_STATISTICS
				+ "auth=" + auth
				+ "&vehicleId=" + vehicleId
				+ "&beginTime=" + bt
				+ "&endTime=" + et;
		return url;
	}
	
	private void initializeView(){
		btnBack = (Button) findViewById(R.id.btn_back);
		lsvIgnitions = (ListView) findViewById(R.id.lsv_ignitions);
		txvCount = (TextView) findViewById(R.id.txv_count);
		txvLength = (TextView) findViewById(R.id.txv_length);
	}
	
	private void initializeListener(){
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * getStringExtra returns null for a missing extra, overwriting the empty-string defaults, so
	 * the launching screen must supply all four values before getUrl uses them.
	 */
	private void loadParams(){
		Intent intent = getIntent();
		vehicleId = intent.getStringExtra("vehicleId");
		beginTime = intent.getStringExtra("beginTime");
		endTime = intent.getStringExtra("endTime");
		auth = intent.getStringExtra("auth");
	}
}
