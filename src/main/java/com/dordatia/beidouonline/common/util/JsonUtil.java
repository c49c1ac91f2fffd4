/*
 * Converts between JSON text and the app's entity objects using org.json. Each parse method
 * creates its result before parsing and returns it even when a JSONException occurs, so callers
 * never get null; the error is only printed or logged, and fields set before the failure are kept.
 * Vehicle lists go through one private recursive parser that turns a nested group tree into
 * VehicleGroup nodes with type "2" holding Vehicle entries with type "1". The paired methods for
 * account, locate settings, map status and push binding write the same keys they read, so a stored
 * string can be read back into the same fields.
 */
package com.dordatia.beidouonline.common.util;

import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.dordatia.beidouonline.apply.entity.IgnitionStatistics;
import com.dordatia.beidouonline.common.entity.TrackHistory;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleStatus;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.locate.entity.LocateParam;
import com.dordatia.beidouonline.locate.entity.UserMapStatus;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.main.entity.HostConfig;
import com.dordatia.beidouonline.main.entity.VersionInfo;
import com.dordatia.beidouonline.remind.push.BDBindResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	
	/**
	 * 从json生成账户信息
	 */
	public static AccountInfo createAccountInfo(String result) {
		// The result is always non-null. A "code" key passes the server's code through unchanged.
		// A parse of the user fields sets "1". Text that is not JSON, or that lacks a required
		// user key, ends with "0".
		AccountInfo accountInfo = new AccountInfo();
		try {
			JSONObject jsn = new JSONObject(result);
			if (jsn.has("code")) {
				accountInfo.setLoginCode(jsn.getString("code"));
			} else {
				accountInfo.setLoginCode("1");
				// getString throws on a missing key, so these four keys are required. If one is
				// absent, control jumps to the catch and the login code becomes "0", even though
				// the fields read before it stay set.
				accountInfo.setCustomerId(jsn.getString("customerId"));
				accountInfo.setUserAccount(jsn.getString("userAccount"));
				accountInfo.setAccountType(jsn.getString("accountType"));
				accountInfo.setUserName(jsn.getString("name"));
				accountInfo.setVehicleNum(jsn.optString("name"));
			}
		} catch (JSONException e) {
			accountInfo.setLoginCode("0");
		}
		return accountInfo;
	}
	
	/**
	 * 将登录信息解析成json
	 */
	public static String parseAccountInfo(AccountInfo accountInfo){
		// Writes the same key names that the String overload reads back, including the two
		// booleans. JSONObject.put removes a key whose value is null, so a null getter simply
		// leaves that key out of the string.
		JSONObject jo = new JSONObject();
		try {
			jo.put("userHost", accountInfo.getUserHost());
			jo.put("userRealHost", accountInfo.getUserRealHost());
			jo.put("userAccount", accountInfo.getUserAccount());
			jo.put("customerId", accountInfo.getCustomerId());
			jo.put("userPwd", accountInfo.getUserPwd());
			jo.put("accountType", accountInfo.getAccountType());
			jo.put("userName", accountInfo.getUserName());
			jo.put("auth", accountInfo.getAuth());
			jo.put("autoLogin", accountInfo.isAutoLogin());
			jo.put("rememberPwd", accountInfo.isRememberPwd());
			jo.put("vehicleNum", accountInfo.getVehicleNum());
			jo.put("loginCode",accountInfo.getLoginCode());
		} catch (Exception e) {
			Log.e("JsonUtil.parseAccountInfo", "json/bean转换时出现异常");
		}
		return jo.toString();
	}
	
	/**
	 * Every key is read with opt*, so an absent key becomes "" or false instead of failing. Only
	 * text that is not a JSON object leaves the account at its constructor values.
	 */
	public static AccountInfo parseAccountInfo(String accountJson){
		AccountInfo accountInfo = new AccountInfo();
		try {
			JSONObject jo = new JSONObject(accountJson);
			accountInfo.setUserHost(jo.optString("userHost"));
			accountInfo.setUserRealHost(jo.optString("userRealHost"));
			accountInfo.setUserAccount(jo.optString("userAccount"));
			accountInfo.setCustomerId(jo.optString("customerId"));
			accountInfo.setUserPwd(jo.optString("userPwd"));
			accountInfo.setAccountType(jo.optString("accountType"));
			accountInfo.setUserName(jo.optString("userName"));
			accountInfo.setAuth(jo.optString("auth"));
			accountInfo.setAutoLogin(jo.optBoolean("autoLogin"));
			accountInfo.setRememberPwd(jo.optBoolean("rememberPwd"));
			accountInfo.setVehicleNum(jo.optString("vehicleNum"));
			accountInfo.setLoginCode(jo.optString("loginCode"));
		} catch (Exception e) {
			Log.e("JsonUtil.parseAccountInfo", "json/bean转换时出现异常");
		}
		return accountInfo;
	}
	
	/**
	 * 解析车辆分组
	 */
	public static ArrayList<VehicleType> parseVehicleGroup(String vehicleinfoJson) {
		// Treats every top-level element as a group. Any failure, including a group or nested
		// group with no "vehicles" array, discards the partial result and returns an empty list.
		ArrayList<VehicleType> list;
		JSONArray vgJsonArray;
		try {
			vgJsonArray = new JSONArray(vehicleinfoJson);
			list = parseVehicleGroup(vgJsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JsonUtil", "parseVehicleGroup 异常\n"+e.getMessage());
			list = new ArrayList<VehicleType>();
		}
		return list;
	}

	/**
	 * 解析车辆分组；首项有车辆列表时整个数组按分组解析，否则逐项解析：带车辆列表的项按分组解析，其余按车辆解析
	 */
	public static ArrayList<VehicleType> parseVehiclesOrGroups(String vehicleinfoJson) {
		ArrayList<VehicleType> list;
		JSONArray vgJsonArray;
		try {
			vgJsonArray = new JSONArray(vehicleinfoJson);
			// A first element with a "vehicles" value means a group tree. Otherwise each element is
			// read on its own: one with a "vehicles" value is a sub-group, read as a group, and the
			// rest are vehicles. An empty array throws here and yields an empty list.
			String str = vgJsonArray.getJSONObject(0).optString("vehicles");
			if(!"".equals(str)){
				list = parseVehicleGroup(vgJsonArray);
			}else{
				//直接解析车辆
				list = new ArrayList<VehicleType>();
				if(vgJsonArray!=null){
					for(int i=0;i<vgJsonArray.length();i++){
						JSONObject vjo = vgJsonArray.getJSONObject(i);
						if(!"".equals(vjo.optString("vehicles"))){
							// The sub-group is wrapped in a one-element array so that the
							// recursive group parser can be reused. Its result is appended at this
							// position, so groups and plain vehicles keep their input order.
							list.addAll(parseVehicleGroup(new JSONArray().put(vjo)));
							continue;
						}
						Vehicle v = new Vehicle();
						v.setVid(vjo.optString("vid"));
						v.setVn(vjo.optString("vn"));
						v.setSn(vjo.optString("sn"));
						v.setVt(vjo.optString("vt"));
						// Unlike the other keys, gid is read with getString. One vehicle without
						// it aborts the whole loop, and the catch replaces everything parsed so
						// far with an empty list.
						v.setGid(vjo.getString("gid"));
						v.setIsSelected(vjo.optBoolean("isSelected"));
						v.setType("1");
						list.add(v);
					}
				}
			}
		} catch (JSONException e) {
			list = new ArrayList<VehicleType>();
		}
		return list;
	}
	
	//递归解析车辆分组，子分组排在本组车辆之后
	private static ArrayList<VehicleType> parseVehicleGroup(JSONArray vgJsonArray) throws JSONException {
		ArrayList<VehicleType> vehicleGroups = new ArrayList<VehicleType>();
		if (vgJsonArray != null) {
			for (int i = 0; i < vgJsonArray.length(); i++) {
				JSONObject vgjo = vgJsonArray.getJSONObject(i);
				VehicleGroup vg = new VehicleGroup();
				// gid is read as an int and turned back into text, so a missing or non-numeric gid
				// becomes "0".
				vg.setGid(String.valueOf(vgjo.optInt("gid")));
				vg.setGn(vgjo.optString("gn"));
				vg.setType("2");
				ArrayList<VehicleType> vTypes = new ArrayList<VehicleType>();
				// Example: {gid:5, vehicles:[A,B], groups:[{gid:7, vehicles:[C]}]} becomes group
				// "5" holding A, B and then group "7" holding C. A and B take gid "5" from their
				// parent, not from their own JSON.
				vTypes.addAll(parseVehiclesFromJA(vgjo.getJSONArray("vehicles"),vg.getGid()));
				// optJSONArray returns null when "groups" is absent. The null check at the top of
				// this method turns that into an empty list, which is what ends the recursion.
				vTypes.addAll(parseVehicleGroup(vgjo.optJSONArray("groups")));
				vg.setVehicles(vTypes);
				vehicleGroups.add(vg);
			}
		}
		return vehicleGroups;
	}

	private static ArrayList<VehicleType> parseVehiclesFromJA(JSONArray vJsonArray, String vgid) {
		// Each vehicle gets the enclosing group's gid. Because the JSONException is caught here
		// and not rethrown, the vehicles read before a bad element are still returned.
		ArrayList<VehicleType> vehicles = new ArrayList<VehicleType>();
		if (vJsonArray != null) {
			try {
				for (int i = 0; i < vJsonArray.length(); i++) {
					JSONObject vjo = vJsonArray.getJSONObject(i);
					Vehicle v = new Vehicle();
					v.setVid(vjo.optString("vid"));
					v.setVn(vjo.optString("vn"));
					v.setSn(vjo.optString("sn"));
					v.setVt(vjo.optString("vt"));
					v.setGid(vgid);
					v.setIsSelected(vjo.optBoolean("isSelected"));
					v.setType("1");
					vehicles.add(v);
				}
			} catch (JSONException e) {
				Log.e("JsonUtil", "parseVehiclesFromJA 异常\n"+e.getMessage());
			}
		}
		return vehicles;
	}
	
	public static VehicleInfo parseVehicleInfo(String result) {
		// SimpleDateFormat uses the device's default time zone, and this pattern drops seconds, so
		// the GPS time is shown to the minute.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		VehicleInfo vInfo = new VehicleInfo();
		try {
			JSONObject json = new JSONObject(result);
			vInfo.setVehicleId(json.optString("vid"));
			vInfo.setVehicleNo(json.optString("vn"));
			vInfo.setAv(json.optString("av"));
			vInfo.setSimCard(json.optString("sn"));
			// vs, p, sg and pn are read with getInt. If vs is missing, parsing stops here and the
			// caller gets an object holding only vid, vn, av and sn. The same happens at the later
			// required keys, with more fields set.
			vInfo.setVehicleStatus(json.getInt("vs"));
			vInfo.setLng(json.optDouble("lng"));
			vInfo.setLat(json.optDouble("lat"));
			vInfo.setSpeed(json.optString("s"));
			vInfo.setDirection(json.optString("d"));
			// gt runs 8 hours ahead, so 8 hours in milliseconds are taken off before it is
			// formatted. A missing gt gives 0 - 28800000.
			vInfo.setGpsTime(formatter.format(json.optLong("gt")-28800*1000L));
			vInfo.setMachineStatus(json.optString("ms"));
			vInfo.setLocation(json.optString("a"));
			vInfo.setPower(json.getInt("p"));
			vInfo.setSignal(json.getInt("sg"));
			vInfo.setSatelliteQuantity(json.getInt("pn"));
			vInfo.setOil1(json.optString("o"));
			vInfo.setOil2(json.optString("o2"));
			vInfo.setOrigOil1(json.optString("oo"));//原始油量
			vInfo.setOrigOil2(json.optString("oo2"));//原始油量
			vInfo.setTodayMile(json.optString("tm"));
			vInfo.setPt(json.optString("pt"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vInfo;
	}
	
	/**
	 * 将json数组所代表的车辆定位信息集合解析成车辆集合
	 */
	public static ArrayList<VehicleInfo> parseVehicleInfo(String result,boolean multi) {
		ArrayList<VehicleInfo> list = new ArrayList<VehicleInfo>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			JSONArray ja = new JSONArray(result);
			// Each element is read exactly like the single-object overload. An element missing vs,
			// p, sg or pn ends the loop, so the list holds only the elements before it.
			for (int i = 0; i < ja.length(); i++) {
				JSONObject json = ja.getJSONObject(i);
				VehicleInfo vInfo = new VehicleInfo();
				vInfo.setVehicleId(json.optString("vid"));
				vInfo.setVehicleNo(json.optString("vn"));
				vInfo.setAv(json.optString("av"));
				vInfo.setSimCard(json.optString("sn"));
				vInfo.setVehicleStatus(json.getInt("vs"));
				vInfo.setLng(json.optDouble("lng"));
				vInfo.setLat(json.optDouble("lat"));
				vInfo.setSpeed(json.optString("s"));
				vInfo.setDirection(json.optString("d"));
				vInfo.setGpsTime(formatter.format(json.optLong("gt")-28800*1000L));
				vInfo.setMachineStatus(json.optString("ms"));
				vInfo.setLocation(json.optString("a"));
				vInfo.setPower(json.getInt("p"));
				vInfo.setSignal(json.getInt("sg"));
				vInfo.setSatelliteQuantity(json.getInt("pn"));
				vInfo.setOil1(json.optString("o"));
				vInfo.setOil2(json.optString("o2"));
				vInfo.setOrigOil1(json.optString("oo"));//原始油量
				vInfo.setOrigOil2(json.optString("oo2"));//原始油量
				vInfo.setTodayMile(json.optString("tm"));
				vInfo.setPt(json.optString("pt"));
				list.add(vInfo);
			}
		} catch (JSONException e) {
			Log.e("JsonUtil", "parseVehicleInfo解析出错"+e.getMessage());
			e.printStackTrace();
		}
		return list;
	}

	public static List<TrackHistory> parseTrackHistories(String result) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<TrackHistory> tracks = new ArrayList<TrackHistory>();
		try {
			JSONArray jsnArr = new JSONArray(result);
			for(int i=0;i<jsnArr.length();i++){
				JSONObject jsn = jsnArr.getJSONObject(i);
				TrackHistory track = new TrackHistory();
				// lat and lng are required here, unlike in the vehicle info parsers, and so are
				// vs, ms, s, m and d. The first element missing any of them ends parsing, and the
				// tracks added before it are returned.
				track.setLatlng(new LatLng(jsn.getDouble("lat"), jsn.getDouble("lng")));
				// Same offset as parseVehicleInfo: 8 hours in milliseconds are subtracted from the
				// raw value before it is formatted.
				track.setGtime(formatter.format(jsn.optLong("gt")-28800*1000L));
				track.setVehicleStatus(jsn.getInt("vs"));
				track.setMachineStatus(jsn.getString("ms"));
				track.setSpeed(jsn.getInt("s"));
				track.setMiles(jsn.getInt("m"));
				track.setDirection(jsn.getString("d"));
				track.setPst(jsn.optString("pst"));
				track.setPet(jsn.optString("pet"));
				track.setPt(jsn.optString("pt"));
				tracks.add(track);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JsonUtil", "parseTrackHistories 执行出现错误:"+e.getMessage());
		}
		return tracks;
	}

	public static String parseLocateParam(LocateParam locateParam) {
		// json is assigned only after all three puts succeed. A failure therefore returns "{}"
		// rather than a partly filled object.
		String json = "{}";
		JSONObject jo = new JSONObject();
		try {
			jo.put("showVN", locateParam.isShowVN());
			jo.put("autoRefresh", locateParam.isAutoRefresh());
			jo.put("refreshInterval", locateParam.getRefreshInterval());
			json = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public static LocateParam parseLocateParam(String lmJson) {
		LocateParam param = new LocateParam();
		try {
			JSONObject jo = new JSONObject(lmJson);
			// These defaults apply when a key is missing or cannot be coerced: name labels shown,
			// auto refresh on, interval 10000. Text that is not JSON at all leaves the LocateParam
			// at its constructor values instead.
			param.setShowVN(jo.optBoolean("showVN", true));
			param.setAutoRefresh(jo.optBoolean("autoRefresh", true));
			param.setRefreshInterval(jo.optLong("refreshInterval", 10000));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return param;
	}
	
	public static List<IgnitionStatistics> parseIgnitionStatistics(String result) {
		List<IgnitionStatistics> statistics = new ArrayList<IgnitionStatistics>();
		try {
			JSONArray ja = new JSONArray(result);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				IgnitionStatistics is = new IgnitionStatistics();
				is.setOnFireTime(jo.optString("onFireTime"));
				is.setStopFireTime(jo.optString("stopFireTime"));
				is.setFireHoldTime(jo.optString("fireHoldTime"));
				statistics.add(is);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statistics;
	}
	
	public static String parseUserMapStatus(UserMapStatus status) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("lat", status.getLat());
			jo.put("lng", status.getLng());
			jo.put("tilt", status.getTilt());
			jo.put("zoom", status.getZoom());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	
	public static UserMapStatus parseUserMapStatus(String statusJson) {
		UserMapStatus status = new UserMapStatus();
		try {
			JSONObject jo = new JSONObject(statusJson);
			// Missing keys fall back to a fixed default position, tilt 0 and zoom 10. tilt and
			// zoom are held as doubles in the JSON and narrowed back to float here.
			status.setLat(jo.optDouble("lat", 39.90403));
			status.setLng(jo.optDouble("lng", 116.407525));
			status.setTilt((float) jo.optDouble("tilt", 0));
			status.setZoom((float) jo.optDouble("zoom", 10));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	public static VersionInfo parseVersionInfo(String result) {
		VersionInfo vi = new VersionInfo();
		// Preset so that text which is not JSON still yields "0.0.0". If the JSON parses but has
		// no versionNum, optString overwrites the preset with an empty string.
		vi.setVersionNum("0.0.0");
		try {
			JSONObject jo = new JSONObject(result);
			vi.setDownloadUrl(jo.optString("downloadUrl"));
			vi.setUpgradeDes(jo.optString("upgradeDes"));
			vi.setVersionNum(jo.optString("versionNum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vi;
	}
	
	public static String parseBDBindResult(BDBindResult bdBindResult) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("errorCode", bdBindResult.getErrorCode());
			jo.put("appid", bdBindResult.getAppid());
			jo.put("userId", bdBindResult.getUserId());
			jo.put("channelId", bdBindResult.getChannelId());
			jo.put("requestId", bdBindResult.getRequestId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	
	public static BDBindResult parseBDBindResult(String bdBindResultJson) {
		BDBindResult bdBindResult = new BDBindResult();
		try {
			JSONObject jo = new JSONObject(bdBindResultJson);
			// errorCode defaults to 0 when the key is absent or not numeric.
			bdBindResult.setErrorCode(jo.optInt("errorCode"));
			bdBindResult.setAppid(jo.optString("appid"));
			bdBindResult.setUserId(jo.optString("userId"));
			bdBindResult.setChannelId(jo.optString("channelId"));
			bdBindResult.setRequestId(jo.optString("requestId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bdBindResult;
	}
	
	public static HostConfig parseHostConfig(String result) {
		HostConfig hc = new HostConfig();
		try {
			JSONObject jo = new JSONObject(result);
			hc.setCompany(jo.optString("company"));
			hc.setHost(jo.optString("host"));
			// id and port default to 0 when absent, and the string fields default to "".
			hc.setId(jo.optInt("id"));
			hc.setPort(jo.optInt("port"));
			hc.setServer(jo.optString("server"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hc;
	}

	public static ArrayList<VehicleStatus> parseVehicleStatus(String result) {
		ArrayList<VehicleStatus> list = new ArrayList<VehicleStatus>();
		try {
			JSONArray jsnArr = new JSONArray(result);
			for(int i=0;i<jsnArr.length();i++){
				JSONObject jsn = jsnArr.getJSONObject(i);
				VehicleStatus vs = new VehicleStatus();
				// The id key here is "vId" with a capital I, while the other vehicle parsers read
				// "vid". JSON that uses "vid" leaves this id empty.
				vs.setVid(jsn.optString("vId"));
				vs.setMs(jsn.optString("ms"));
				vs.setVs(jsn.optInt("vs"));
				list.add(vs);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("JsonUtil", "parseVehicleStatus 执行出现错误:"+e.getMessage());
		}
		return list;
	}
}
