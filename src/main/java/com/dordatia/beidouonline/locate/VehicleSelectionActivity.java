/*
 * Lets the user pick vehicles from a list of vehicles and vehicle groups, then hands the selected
 * vehicles back to the caller as the activity result. The list comes from the launching intent or
 * from a stored string. Each vehicle's selected flag is copied from, and written back to, the
 * global list that LocateActivity exposes. Select-all and unselect-all walk groups recursively and
 * keep LocateActivity.selectedCount in step, capped by maxSelected. A POST request fetches live
 * statuses for the top-level vehicles, and a search box swaps the adapter between the full list
 * and a filtered one.
 */
package com.dordatia.beidouonline.locate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.nordevik.activity.R;

import com.dordatia.beidouonline.common.UrlConstants;
import com.dordatia.beidouonline.common.adapter.VehicleSelectionListAdapter;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleStatus;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.common.util.AsyncNetRequest;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.SPUtil;
import com.dordatia.beidouonline.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VehicleSelectionActivity extends Activity implements AdapterView.OnItemClickListener {
	private Button btnBack;
	private Button btnSelectall;
	private Button btnUnselectall;
	private EditText edtSearch;
	private VehicleSelectionListAdapter listAdapter;
	private ListView lsvVehicles;
	private ArrayList<VehicleType> vehicleTypes;
	/**
	 * Filtered list built on each text change; the adapter shows it only while the search box is
	 * non-empty.
	 */
	private ArrayList<VehicleType> searchedVehicleTypes;
	/**
	 * Scratch accumulator for restoreSelectedCount, which only adds to it, so it must be zeroed
	 * before each recount.
	 */
	private int tempCount = 0;
	private AsyncNetRequest asyncNetRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicleselection);
		// Entries of type "1" are cast to Vehicle and type "2" to VehicleGroup throughout this
		// class.
		vehicleTypes = (ArrayList<VehicleType>) getIntent().getSerializableExtra("globleVehicleTypes");
		// When a "position" extra is present, the intent's list is discarded and the list is
		// parsed from the stored string under key "ss".
		if (getIntent().hasExtra("position")) {
			vehicleTypes = JsonUtil.parseVehiclesOrGroups(SPUtil.getSharedStringData(this, "ss"));
		}
		// Views must be bound before listeners and the search watcher use them, and the adapter
		// must exist before loadVehicleStatus can refresh it.
		initializeView();
		initializeListener();
		initializeSearch();
		// Runs before showListData, so the button state reflects the selected flags as delivered,
		// not those copied from the global list.
		checkSelectedAll();
		showListData();
		loadVehicleStatus();
	}

	/* 加载车辆状态 */
	private void loadVehicleStatus() {		

		// Sends the auth token and the joined vehicle ids (under the "groupId" key) as POST
		// parameters.
		String ids = getVehicleIds();
		String url = UrlConstants.URL_VEHICLESTATUS;		
		asyncNetRequest = new AsyncNetRequest(this);
		asyncNetRequest.setUrl(url);
		asyncNetRequest.setMethodType("POST");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasicNameValuePair authPair = new BasicNameValuePair("auth", LocateActivity.accountInfo.getAuth());
		params.add(authPair);
		BasicNameValuePair groupIdPair = new BasicNameValuePair("groupId", ids);
		Log.i("beidou", "id===" + ids);
		params.add(groupIdPair);
		asyncNetRequest.sendRequest(params, new AsyncNetRequest.ResponseCallback() {
			// Starts empty and is replaced by handleResult; if refreshView runs without a parsed
			// result, no status changes.
			ArrayList<VehicleStatus> list = new ArrayList<VehicleStatus>();
			
			@Override
			public void requestFail() {
			}

			@Override
			public void refreshView() {
				// Copies each status's ms value onto the top-level vehicle whose vid matches;
				// vehicles inside groups are not updated.
				for (VehicleStatus vs : list) {
					for (VehicleType vt : vehicleTypes) {
						if ("1".equals(vt.getType())) {
							Vehicle v =(Vehicle)vt;
							if(vs.getVid().equals(v.getVid())){
								v.setStatus(vs.getMs());
								break;
							}
						}
					}
				}
				listAdapter.notifyDataSetChanged();
			}

			@Override
			public void handleResult(String result) {
				Log.i("beidou", "result==" + result);
				list = JsonUtil.parseVehicleStatus(result);
			}
		});

	}

	/**
	 * Joins top-level vehicle vids with a trailing comma, e.g. vids A and B give "A,B,"; a list
	 * with no vehicles gives an empty string.
	 */
	private String getVehicleIds() {
		StringBuffer ids = new StringBuffer();		
		for (VehicleType vt : vehicleTypes) {			
			if ("1".equals(vt.getType())) {
				Vehicle v =(Vehicle)vt;
				ids.append(v.getVid());
				ids.append(",");
			}
		}		
		return ids.toString();
	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hides the keyboard when the input method reports it is active.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initializeSearch() {
		TextWatcher filterTextWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text restores the full list; otherwise the list computed in onTextChanged
				// is shown, so the two callbacks depend on running in that order.
				if (edtSearch.getText().toString().equals("")) {
					listAdapter.setVehicleGroups(vehicleTypes);
				} else {
					listAdapter.setVehicleGroups(searchedVehicleTypes);
				}
				listAdapter.notifyDataSetChanged();
				// Re-attaching the adapter makes the list view rebuild from the swapped data.
				lsvVehicles.setAdapter(listAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String cond = edtSearch.getText().toString();
				if (cond != null) {
					searchedVehicleTypes = getSearchedVehicleTypes(cond);
				}
			}

		};
		edtSearch.addTextChangedListener(filterTextWatcher);
		closeInputMethod();
		Log.i("beidou", "initializeSearch");
	}

	/**
	 * Case-sensitive substring match on vehicle name or group name. Groups match on their own name
	 * only, not on their members. An empty condition matches every entry, since indexOf("") is 0.
	 */
	protected ArrayList<VehicleType> getSearchedVehicleTypes(String cond) {
		ArrayList<VehicleType> list = new ArrayList<VehicleType>();
		for (VehicleType vt : vehicleTypes) {			
			if ("1".equals(vt.getType())) {
				Vehicle v =(Vehicle)vt;
				if (v.getVn().indexOf(cond)>=0){
					list.add(v);
				}
			}else if ("2".equals(vt.getType())) {
				VehicleGroup vg = (VehicleGroup)vt;
				if (vg.getGn().indexOf(cond)>=0) {
					list.add(vg);
				}
			}
		}
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("unchecked")
	private void showListData() {
		List<VehicleType> globleVehicleTypes = LocateActivity.getGlobleVehicleTypes();
		// Only top-level vehicles take their flag from the global list; group members keep their
		// own flags.
		if (vehicleTypes != null) {
			for (int i = 0; i < vehicleTypes.size(); i++) {
				VehicleType lvt = vehicleTypes.get(i);
				if ("1".equals(lvt.getType())) {
					Vehicle lv = (Vehicle)lvt;
					boolean selected = getVehicleSelected(lv.getVid(), globleVehicleTypes);
					lv.setIsSelected(selected);
				}
			}
		}
		// The adapter is created even when vehicleTypes is null.
		listAdapter = new VehicleSelectionListAdapter(vehicleTypes, getApplicationContext());
		lsvVehicles.setAdapter(listAdapter);
	}

	/**
	 * 获取当前车辆是否选中状态
	 * 
	 * @param vid
	 * @param globleVehicleTypes
	 * @return
	 */
	private boolean getVehicleSelected(String vid, List<VehicleType> globleVehicleTypes) {
		// Returns the flag of the first matching vehicle found depth-first, or false if the vid
		// appears nowhere. A group result stops the search only when it is true.
		boolean selected = false;
		for (VehicleType gvt : globleVehicleTypes) {
			if ("1".equals(gvt.getType())) {
				Vehicle gv = (Vehicle) gvt;
				if (vid.equals(gv.getVid())) {
					selected = gv.getIsSelected();
					break;
				}
			}else if ("2".equals(gvt.getType())) {
				VehicleGroup gvg = (VehicleGroup) gvt;
				selected = getVehicleSelected(vid, gvg.getVehicles());
				if (selected) {
					break;
				}
			}
		}
		return selected;
	}

	/**
	 * 递归设置车辆选中状态
	 * 
	 * @param vid
	 * @param globleVehicleTypes
	 * @param selected
	 */
	public static void setVehicleSelected(String vid, List<VehicleType> globleVehicleTypes, boolean selected) {
		// No break, so every occurrence of the vid, at any depth, is updated.
		for (VehicleType gvt : globleVehicleTypes) {
			if ("1".equals(gvt.getType())) {
				Vehicle gv = (Vehicle) gvt;
				if (vid.equals(gv.getVid())) {
					gv.setIsSelected(selected);
				}
			}else if ("2".equals(gvt.getType())) {
				VehicleGroup gvg = (VehicleGroup) gvt;
				setVehicleSelected(vid, gvg.getVehicles(), selected);
			}
		}
	}

	private void initializeListener() {
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_selectall:
					selectAllVehicle(vehicleTypes, true);
					listAdapter.notifyDataSetChanged();
					btnSelectall.setVisibility(View.INVISIBLE);
					btnUnselectall.setVisibility(View.VISIBLE);
					break;
				// After clearing, the shared counter is recomputed from the global list rather
				// than decremented, because selectAllVehicle never lowers it.
				case R.id.btn_unselectall:
					selectAllVehicle(vehicleTypes, false);
					tempCount = 0;
					List<VehicleType> globleVehicleTypes = LocateActivity.getGlobleVehicleTypes();
					restoreSelectedCount(globleVehicleTypes);
					LocateActivity.selectedCount = tempCount;
					listAdapter.notifyDataSetChanged();
					btnSelectall.setVisibility(View.VISIBLE);
					btnUnselectall.setVisibility(View.INVISIBLE);
					break;
				case R.id.edt_search:
					break;
				default:
				}
			}
		};

		btnBack.setOnClickListener(onClickListener);
		btnSelectall.setOnClickListener(onClickListener);
		btnUnselectall.setOnClickListener(onClickListener);
		edtSearch.setOnClickListener(onClickListener);
		lsvVehicles.setOnItemClickListener(this);
		Log.i("beidou", "initializeListener");
	}

	/**
	 * Adds one to tempCount per selected vehicle at any depth. For example, a top-level selected
	 * vehicle plus a group holding two selected vehicles adds 3.
	 */
	protected void restoreSelectedCount(List<VehicleType> list) {
		for (VehicleType vt : list) {
			if ("1".equals(vt.getType())) {
				Vehicle v = (Vehicle)vt;
				if (v.getIsSelected()) {
					tempCount++;
				}
			}else if ("2".equals(vt.getType())) {
				VehicleGroup vg = (VehicleGroup)vt;
				restoreSelectedCount(vg.getVehicles());
			}
		}
	}

	/**
	 * Shows "select all" when anything is unselected, otherwise "unselect all"; a null or empty
	 * list counts as all selected.
	 */
	private void checkSelectedAll() {
		boolean sa = isSelectedAll(vehicleTypes);
		if (!sa) {
			btnSelectall.setVisibility(View.VISIBLE);
			btnUnselectall.setVisibility(View.INVISIBLE);
		} else {
			btnSelectall.setVisibility(View.INVISIBLE);
			btnUnselectall.setVisibility(View.VISIBLE);
		}
		Log.i("beidou", "checkSelectedAll");
	}

	/**
	 * 递归判断是否全部选中
	 * 
	 * @param _vehicleTypes
	 * @return
	 */
	private boolean isSelectedAll(List<VehicleType> _vehicleTypes) {
		// Does not stop at the first unselected item; it visits every entry, and groups
		// recursively.
		boolean flag = true;
		if (_vehicleTypes != null) {
			for (VehicleType vt : _vehicleTypes) {
				if ("1".equals(vt.getType())) {
					Vehicle v = (Vehicle)vt;
					if (!v.getIsSelected()) {
						flag = false;
					}
				} else if ("2".equals(vt.getType())) {
					VehicleGroup vg = (VehicleGroup)vt;
					if (!isSelectedAll(vg.getVehicles())) {
						flag = false;
					}
				}
			}
		}
		return flag;
	}


	/**
	 * Walks the list depth-first, setting each vehicle and mirroring it into the global list by
	 * vid. When selecting, it returns true as soon as LocateActivity.selectedCount reaches
	 * maxSelected, and that true propagates up through the group recursion, so vehicles after that
	 * point keep their old state. The vehicle that hits the limit is already marked here but is
	 * not mirrored into the global list. The counter is only ever incremented here, never
	 * decremented, and only for vehicles not already selected.
	 */
	protected boolean selectAllVehicle(ArrayList<VehicleType> vehicleTypes, boolean selected) {
		boolean result = false;
		if (vehicleTypes != null) {
			for (VehicleType vt : vehicleTypes) {
				if ("1".equals(vt.getType())) {
					Vehicle v = (Vehicle)vt;
					// Only a newly selected vehicle counts. For example, with maxSelected 5 and
					// selectedCount 3, two unselected vehicles take it to 4, then 5, and the
					// second triggers the toast and the early return. Deselecting never touches
					// the counter.
					boolean counted = selected && !v.getIsSelected();
					v.setIsSelected(selected);
					if (counted) {
						LocateActivity.selectedCount++;
						if (LocateActivity.selectedCount >= LocateActivity.maxSelected) {
							ToastUtil.showToast(this, "你最多可以同时选择" + LocateActivity.maxSelected + "辆车");
							return true;
						}
					}
					List<VehicleType> globleVehicleTypes = LocateActivity.getGlobleVehicleTypes();
					setVehicleSelected(v.getVid(), globleVehicleTypes, v.getIsSelected());
				} else if ("2".equals(vt.getType())) {
					VehicleGroup vg = (VehicleGroup)vt;
					boolean flag = selectAllVehicle(vg.getVehicles(), selected);
					if (flag) {
						return true;
					}
				}
			}
		}
		return result;
	}

	private void initializeView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSelectall = (Button) findViewById(R.id.btn_selectall);
		btnUnselectall = (Button) findViewById(R.id.btn_unselectall);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		lsvVehicles = (ListView) findViewById(R.id.lsv_vehicles);
		Log.i("beidou", "initializeView");
	}
	
	@Override
	public void finish() {
		// Returns only the selected top-level vehicles; selected vehicles inside groups are not
		// included.
		Intent intent = new Intent();
		ArrayList<VehicleType> list=new ArrayList<VehicleType>();
		if (vehicleTypes != null) {
			for(VehicleType vt:vehicleTypes){
				if("1".equals(vt.getType())){
					Vehicle v = (Vehicle)vt;
					if(v.getIsSelected()){					
						list.add(v);
					}
				}
			}
		}
		intent.putExtra("vehicleTypes", list);
		// The result is RESULT_OK on every exit, including the back button, since btn_back calls
		// finish().
		setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Returns the live list held by the activity, not a copy.
	 */
	public ArrayList<VehicleType> getVehicleTypes() {
		return vehicleTypes;
	}
}
