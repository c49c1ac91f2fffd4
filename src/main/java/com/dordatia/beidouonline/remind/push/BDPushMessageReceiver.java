/*
 * Handles push-service callbacks. onBind saves the ids of a successful bind as json in
 * preferences. onMessage turns each pushed text into a RemindMessage, stamps it with the saved
 * account and the receipt time, and adds it to the local store.
 */
package com.dordatia.beidouonline.remind.push;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.dordatia.beidouonline.common.util.JsonUtil;
import com.dordatia.beidouonline.common.util.SPUtil;
import com.dordatia.beidouonline.main.entity.AccountInfo;
import com.dordatia.beidouonline.remind.dao.RemindMessageDao;
import com.dordatia.beidouonline.remind.entity.RemindMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收推送服务：保存绑定结果，供登录和提醒设置向服务器注册；把推送的报警存入本地供提醒页面显示
 */
public class BDPushMessageReceiver extends PushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		// 绑定失败时保留上一次的结果
		if (errorCode != 0) {
			return;
		}
		BDBindResult bdBindResult = new BDBindResult();
		bdBindResult.setErrorCode(errorCode);
		bdBindResult.setAppid(appid);
		bdBindResult.setUserId(userId);
		bdBindResult.setChannelId(channelId);
		bdBindResult.setRequestId(requestId);
		SPUtil.setSharedStringData(context, "bdBindResultJson",
				JsonUtil.parseBDBindResult(bdBindResult));
	}

	/**
	 * 报警为json：vehicleNum车牌号，createTime报警时间，message报警内容；不是json时整条作为报警内容
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		// The account is read again for each message, so an alarm carries whoever is saved at that
		// moment.
		AccountInfo accountInfo = JsonUtil.parseAccountInfo(SPUtil.getSharedStringData(context,
				"accountInfoJson"));
		RemindMessage remindMessage = new RemindMessage();
		remindMessage.setUserAccount(accountInfo.getUserAccount());
		remindMessage.setCustomerId(accountInfo.getCustomerId());
		remindMessage.setAuth(accountInfo.getAuth());
		remindMessage.setReciveTime(System.currentTimeMillis());
		// The fallback time uses the device's time zone and default locale.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			JSONObject jo = new JSONObject(message);
			// A missing vehicleNum or message becomes an empty string, and a missing createTime
			// becomes now.
			remindMessage.setVehicleNum(jo.optString("vehicleNum"));
			remindMessage.setCreateTime(jo.optString("createTime", now));
			remindMessage.setMessage(jo.optString("message"));
		} catch (JSONException e) {
			// For text that is not a json object, vehicleNum stays null and the whole text becomes
			// the message.
			remindMessage.setCreateTime(now);
			remindMessage.setMessage(message);
		}
		new RemindMessageDao(context).addRemindMessage(remindMessage);
	}
}
