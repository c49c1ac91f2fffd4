/*
 * Unit-tests JsonUtil's readers and writers under Robolectric without starting the app. Each test
 * feeds well-formed, partial and malformed text, then checks both the parsed values and the
 * fallback results. Many methods share a name for both directions, taking an object to write JSON
 * or a string to read it. These are checked by round trips. Several readers stop at the first
 * absent field, keeping what came before or dropping the whole list.
 */
package com.dordatia.beidouonline.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordatia.beidouonline.common.entity.TrackHistory;
import com.dordatia.beidouonline.common.entity.Vehicle;
import com.dordatia.beidouonline.common.entity.VehicleGroup;
import com.dordatia.beidouonline.common.entity.VehicleInfo;
import com.dordatia.beidouonline.common.entity.VehicleType;
import com.dordatia.beidouonline.locate.entity.LocateParam;
import com.dordatia.beidouonline.locate.entity.UserMapStatus;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.remind.push.BDBindResult;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The readers and writers the app rests on, and their fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void loginReplyGivesTheLoginCode() {
		// A reply with customerId and userAccount gives login code 1, and its name lands in
		// vehicleNum.
		AccountInfo ok = JsonUtil.createAccountInfo(
				"{\"customerId\":\"1001\",\"userAccount\":\"admin\",\"accountType\":\"1\",\"name\":\"张伟\"}");
		assertEquals("1", ok.getLoginCode());
		assertEquals("张伟", ok.getVehicleNum());
		// An explicit code is passed through. A reply without userAccount, or one that is not
		// JSON, gives 0.
		assertEquals("0105", JsonUtil.createAccountInfo("{\"code\":\"0105\",\"customerId\":\"1\"}").getLoginCode());
		assertEquals("0", JsonUtil.createAccountInfo("{\"customerId\":\"1001\",\"name\":\"x\"}").getLoginCode());
		assertEquals("0", JsonUtil.createAccountInfo("<html>").getLoginCode());
	}

	@Test
	public void savedAccountReadsBackWhatWasWritten() {
		AccountInfo info = new AccountInfo();
		info.setUserHost("demo");
		info.setUserRealHost("http://h:1");
		info.setUserAccount("admin");
		info.setCustomerId("1001");
		info.setUserPwd("p");
		info.setAccountType("1");
		info.setUserName("n");
		info.setAuth("a");
		info.setAutoLogin(true);
		info.setRememberPwd(true);
		info.setVehicleNum("v");
		info.setLoginCode("1");
		String json = JsonUtil.parseAccountInfo(info);
		// Writing, reading and writing again yields identical JSON, so every set field survives.
		assertEquals(json, JsonUtil.parseAccountInfo(JsonUtil.parseAccountInfo(json)));
		// Text that is not JSON gives a blank object, with a null code and autoLogin false.
		AccountInfo blank = JsonUtil.parseAccountInfo("not json");
		assertEquals(null, blank.getLoginCode());
		assertFalse(blank.isAutoLogin());
	}

	@Test
	public void groupTreeGivesVehiclesTheirGroupsIdAndSubGroupsAfterThem() {
		// The numeric gid 11 is read as the string 11. The sub-group's non-numeric gid x becomes
		// 0. Vehicles get type 1, groups type 2, and the sub-group is appended after the group's
		// vehicles.
		List<VehicleType> tree = JsonUtil.parseVehicleGroup("[{\"gid\":11,\"gn\":\"A\",\"vehicles\":[{\"vid\":\"1\",\"vn\":\"v1\",\"gid\":\"99\"}],"
				+ "\"groups\":[{\"gid\":\"x\",\"gn\":\"B\",\"vehicles\":[{\"vid\":\"2\"}]}]}]");
		VehicleGroup a = (VehicleGroup) tree.get(0);
		assertEquals("11", a.getGid());
		Vehicle v1 = (Vehicle) a.getVehicles().get(0);
		assertEquals("1", v1.getType());
		VehicleGroup b = (VehicleGroup) a.getVehicles().get(1);
		assertEquals("0", b.getGid());
		assertEquals("2", b.getType());
		// a group without vehicles spoils the whole tree
		assertTrue(JsonUtil.parseVehicleGroup("[{\"gid\":1,\"gn\":\"A\"}]").isEmpty());
		// An object in place of an array also gives an empty list.
		assertTrue(JsonUtil.parseVehicleGroup("{}").isEmpty());
	}

	@Test
	public void aGroupsVehiclesAndSubGroupsWrittenByGsonReadBack() {
		Vehicle v = new Vehicle();
		v.setVid("101");
		v.setVn("京A10001");
		v.setGid("11");
		v.setIsSelected(true);
		Vehicle night = new Vehicle();
		night.setVid("103");
		VehicleGroup sub = new VehicleGroup();
		sub.setGid("12");
		sub.setGn("夜班");
		sub.setVehicles(new ArrayList<VehicleType>());
		sub.getVehicles().add(night);
		ArrayList<VehicleType> vehicles = new ArrayList<VehicleType>();
		vehicles.add(v);
		vehicles.add(sub);
		// Gson writes the mixed list, and the reader turns each element back into a Vehicle or a
		// VehicleGroup in the same order.
		List<VehicleType> back = JsonUtil.parseVehiclesOrGroups(new Gson().toJson(vehicles));
		Vehicle read = (Vehicle) back.get(0);
		assertEquals("京A10001", read.getVn());
		assertTrue(read.getIsSelected());
		assertEquals("1", read.getType());
		// a sub-group after the vehicles is read as a group, with its own vehicles
		VehicleGroup readSub = (VehicleGroup) back.get(1);
		assertEquals("2", readSub.getType());
		assertEquals("夜班", readSub.getGn());
		assertEquals("103", ((Vehicle) readSub.getVehicles().get(0)).getVid());
		// a flat vehicle without gid drops the list; an empty list gives nothing
		assertTrue(JsonUtil.parseVehiclesOrGroups("[{\"vid\":\"1\"}]").isEmpty());
		assertTrue(JsonUtil.parseVehiclesOrGroups("[]").isEmpty());
		// A group with a numeric gid and vehicles is read as type 2.
		assertEquals("2", JsonUtil.parseVehiclesOrGroups("[{\"gid\":1,\"vehicles\":[{\"vid\":\"1\"}]}]").get(0).getType());
	}

	@Test
	public void vehicleInfoStopsAtTheFirstMissingNumber() {
		// Reading stops at the first absent number. vs, lat and p are present, but sg is absent,
		// so pn is never read and the satellite count stays 0 rather than 3.
		VehicleInfo vi = JsonUtil.parseVehicleInfo("{\"vid\":\"1\",\"vs\":1,\"lat\":40.5,\"p\":6,\"pn\":3}");
		assertEquals("1", vi.getVehicleId());
		assertEquals(40.5, vi.getLat(), 0);
		assertEquals(6, vi.getPower());
		assertEquals(0, vi.getSatelliteQuantity());
		// In list form with the flag true, both complete elements are kept. An element lacking p,
		// sg and pn empties the whole list.
		assertEquals(2, JsonUtil.parseVehicleInfo("[{\"vs\":0,\"p\":1,\"sg\":1,\"pn\":1},{\"vs\":2,\"p\":1,\"sg\":1,\"pn\":1}]", true).size());
		assertTrue(JsonUtil.parseVehicleInfo("[{\"vs\":0}]", true).isEmpty());
		// When both vId and vid appear, vId is the one read.
		assertEquals("1", JsonUtil.parseVehicleStatus("[{\"vId\":\"1\",\"vid\":\"2\",\"ms\":\"1\"}]").get(0).getVid());
	}

	@Test
	public void trackStopsAtAPointWithoutPosition() {
		// The second point has no lat, so reading stops there. Only the first point is kept, and
		// the third is dropped too.
		List<TrackHistory> track = JsonUtil.parseTrackHistories("[{\"lat\":1,\"lng\":2,\"vs\":1,\"ms\":\"\",\"s\":3,\"m\":4,\"d\":\"n\"},"
				+ "{\"lng\":2,\"vs\":1,\"ms\":\"\",\"s\":3,\"m\":4,\"d\":\"n\"},{\"lat\":5,\"lng\":6,\"vs\":1,\"ms\":\"\",\"s\":3,\"m\":4,\"d\":\"n\"}]");
		assertEquals(1, track.size());
		assertEquals(1, track.get(0).getLatlng().latitude, 0);
	}

	@Test
	public void settingsFallBackToTheirDefaults() {
		// An empty object and non-JSON text both give the defaults: showVN and autoRefresh true,
		// refresh interval 10000.
		LocateParam missing = JsonUtil.parseLocateParam("{}");
		assertTrue(missing.isShowVN() && missing.isAutoRefresh());
		assertEquals(10000, missing.getRefreshInterval());
		LocateParam malformed = JsonUtil.parseLocateParam("oops");
		assertTrue(malformed.isShowVN() && malformed.isAutoRefresh());
		assertEquals(10000, malformed.getRefreshInterval());
		malformed.setShowVN(false);
		malformed.setRefreshInterval(30000);
		// Writing the changed settings and reading them back keeps both changes.
		LocateParam back = JsonUtil.parseLocateParam(JsonUtil.parseLocateParam(malformed));
		assertFalse(back.isShowVN());
		assertEquals(30000, back.getRefreshInterval());

		UserMapStatus map = JsonUtil.parseUserMapStatus("{}");
		// Without stored values, the map falls back to a default latitude and zoom 10.
		assertEquals(39.90403, map.getLat(), 0);
		assertEquals(10f, map.getZoom(), 0);
		// The two fallbacks differ: malformed text gives 0.0.0, while an empty object gives an
		// empty string.
		assertEquals("0.0.0", JsonUtil.parseVersionInfo("oops").getVersionNum());
		assertEquals("", JsonUtil.parseVersionInfo("{}").getVersionNum());
		assertEquals(0, JsonUtil.parseHostConfig("{}").getPort());
		assertEquals("30", JsonUtil.parseIgnitionStatistics("[{\"fireHoldTime\":\"30\"}]").get(0).getFireHoldTime());

		BDBindResult bind = new BDBindResult();
		bind.setChannelId("c");
		bind.setUserId("u");
		assertEquals("c", JsonUtil.parseBDBindResult(JsonUtil.parseBDBindResult(bind)).getChannelId());
	}
}
