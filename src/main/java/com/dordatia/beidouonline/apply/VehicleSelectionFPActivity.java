/*
 * Shows a list of vehicles (type "1") and vehicle groups (type "2") received through the Intent,
 * filters it by name as the user types, and fetches status values from the server for the vehicles
 * at the top level. Tapping a group opens another instance of this activity on that group's
 * vehicles. Tapping a vehicle returns it as the result, and onActivityResult passes a child's OK
 * result upward, so one selection closes every nested level back to the first caller.
 */
package com.dordatia.beidouonline.apply;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.adapter.VehicleSelectionFPListAdapter;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleStatus;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.locate.LocateActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VehicleSelectionFPActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private EditText edtSearch;
	private Button btnBack;
	private ListView lsvVehicles;

	/**
	 * Entries of type "1" are cast to Vehicle and entries of type "2" to VehicleGroup, so the type
	 * string must agree with the runtime class.
	 */
	private ArrayList<VehicleType> vehicleTypes;
	/**
	 * Rebuilt in onTextChanged on each edit and shown by afterTextChanged while the search text is
	 * not empty.
	 */
	private ArrayList<VehicleType> searchedVehicleTypes;

	private VehicleSelectionFPListAdapter listAdapter;
	private AsyncNetRequest asyncNetRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carselection_forcontrol);
		// The "vehicleTypes" extra must be present: every later step iterates this list without a
		// null check.
		vehicleTypes = (ArrayList<VehicleType>) getIntent()
				.getSerializableExtra("vehicleTypes");
		// initializeView comes first because the other steps use its views; showListData must come
		// before initializeSearch and loadVehicleStatus because both use listAdapter.
		initializeView();
		initializeListener();
		showListData();
		initializeSearch();
		closeInputMethod();
		loadVehicleStatus();
	}

	/**
	 * Sends a POST with the auth taken from the static LocateActivity.accountInfo and the
	 * comma-joined ids from getVehicleIds, then copies each returned status onto the matching
	 * vehicle.
	 */
	private void loadVehicleStatus() {
		// 取出所有的车辆id
		String ids = getVehicleIds();
		String url = UrlConstants.URL_VEHICLESTATUS;
		asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(url);
		asyncNetRequest.setMethodType("POST");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("auth",
				LocateActivity.accountInfo.getAuth()));
		params.add(new BasicNameValuePair("vehicleId", ids));

		asyncNetRequest.sendRequest(params, new AsyncNetRequest.ResponseCallback() {
			// Starts empty, so refreshView changes nothing if handleResult never assigned a parsed
			// list.
			ArrayList<VehicleStatus> list = new ArrayList<VehicleStatus>();

			@Override
			public void refreshView() {
				// Only top-level vehicles are matched, not those inside groups. Each status
				// updates the first vehicle with an equal vid and then stops searching.
				for (VehicleStatus vs : list) {
					for (VehicleType vt : vehicleTypes) {
						if ("1".equals(vt.getType())) {
							Vehicle v = (Vehicle) vt;
							if (vs.getVid().equals(v.getVid())) {
								v.setStatus(vs.getMs());
								break;
							}
						}
					}
				}
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void requestFail() {
			}

			@Override
			public void handleResult(String result) {
				list = JsonUtil.parseVehicleStatus(result);
			}
		});

	}

	/**
	 * 从vehicleTypes获取vids
	 * 
	 * @return 以逗号分隔的车辆id
	 */
	private String getVehicleIds() {
		// The result keeps a trailing comma: vehicles with vids A and B give "A,B,", and a list
		// with no vehicles gives "".
		StringBuffer ids = new StringBuffer();
		for (VehicleType vt : vehicleTypes) {
			if ("1".equals(vt.getType())) {
				Vehicle v = (Vehicle) vt;
				ids.append(v.getVid());
				ids.append(",");
			}
		}
		return ids.toString();
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initializeSearch() {
		// 为搜索框添加事件监听
		TextWatcher filterTextWatcher = new TextWatcher() {

			// TextWatcher calls onTextChanged before afterTextChanged, so searchedVehicleTypes
			// already reflects the current text here. Empty text restores the full list.
			public void afterTextChanged(Editable s) {
				// 当filter内容为空时显示所有数据
				if (edtSearch.getText().toString().equals("")) {
					listAdapter.setVehicleGroups(vehicleTypes);
				} else {
					listAdapter.setVehicleGroups(searchedVehicleTypes);
				}
				// 更新数据
				listAdapter.notifyDataSetChanged();
				lsvVehicles.setAdapter(listAdapter);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String cond = edtSearch.getText().toString();
				if (cond != null) {
					searchedVehicleTypes = getSearchedVehicleTypes(cond);
				}
			}

		};

		edtSearch.addTextChangedListener(filterTextWatcher);
		closeInputMethod();
	}

	/**
	 * 搜索车辆
	 * 
	 * @param cond 搜索条件
	 * @return 名称包含搜索条件的车辆和分组
	 */
	protected ArrayList<VehicleType> getSearchedVehicleTypes(String cond) {
		// Matching is a case-sensitive substring test on top-level entries only: vehicles match on
		// vn and groups on gn. For example, cond "A1" keeps a vehicle named "XA12". Entries of any
		// other type are dropped.
		ArrayList<VehicleType> list = new ArrayList<VehicleType>();
		for (VehicleType vt : vehicleTypes) {
			// 车辆
			if ("1".equals(vt.getType())) {
				Vehicle v = (Vehicle) vt;
				if (v.getVn().indexOf(cond) >= 0) {
					list.add(v);
				}
			} else
			// 分组
			if ("2".equals(vt.getType())) {
				VehicleGroup vg = (VehicleGroup) vt;
				if (vg.getGn().indexOf(cond) >= 0) {
					list.add(vg);
				}
			}
		}
		return list;
	}

	private void showListData() {
		listAdapter = new VehicleSelectionFPListAdapter(vehicleTypes,
				getApplicationContext());
		lsvVehicles.setAdapter(listAdapter);
		lsvVehicles.setOnItemClickListener(this);
	}

	private void initializeListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		lsvVehicles = (ListView) findViewById(R.id.lsv_vehicles);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes whichever list the adapter holds at the moment, filtered or full.
		VehicleType vt = listAdapter.getVehicleGroups().get(position);
		if ("2".equals(vt.getType())) {
			VehicleGroup vg = (VehicleGroup) vt;
			Intent intent = new Intent();
			intent.setClass(this, VehicleSelectionFPActivity.class);
			intent.putExtra("vehicleTypes", vg.getVehicles());
			// Request code 1 is the one onActivityResult checks to pass the child's choice upward.
			startActivityForResult(intent, 1);
		} else if ("1".equals(vt.getType())) {
			Vehicle v = (Vehicle) vt;
			Intent intent = new Intent();
			intent.putExtra("vehicle", v);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child leaves this level open, so the user can pick again.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
