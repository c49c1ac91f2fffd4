/*
 * Speaks navigation prompts: one shared instance, registered as a navigation listener, queues each
 * text the navigator emits into the platform TextToSpeech engine. init must run first, and prompts
 * that arrive before it are dropped. The language is set to Chinese only once the engine reports
 * success. Every other navigation callback is ignored.
 */
package com.dordatia.beidouonline.apply;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;

import java.util.Locale;

/**
 * 导航语音：注册为导航监听器，把导航给出的文字用系统的TextToSpeech读出来
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

	private static TTSController ttsManager;
	private Context context;
	private TextToSpeech textToSpeech;

	private TTSController(Context context) {
		// Keeps the application context, so the shared instance does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static TTSController getInstance(Context context) {
		if (ttsManager == null) {
			ttsManager = new TTSController(context);
		}
		return ttsManager;
	}

	/**
	 * 初始化语音引擎，只初始化一次
	 */
	public void init() {
		// Repeated calls reuse the engine already created.
		if (textToSpeech == null) {
			textToSpeech = new TextToSpeech(context, this);
		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			textToSpeech.setLanguage(Locale.CHINESE);
		}
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		if (textToSpeech != null) {
			// QUEUE_ADD appends, so a new prompt waits for the current one instead of cutting it
			// off.
			textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, null, null);
		}
	}

	/**
	 * This and the remaining callbacks are required by the listener interface and do nothing here.
	 */
	@Override
	public void onArriveDestination() {
	}

	@Override
	public void onArrivedWayPoint(int wayId) {
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
	}

	@Override
	public void onCalculateRouteSuccess() {
	}

	@Override
	public void onEndEmulatorNavi() {
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
	}

	@Override
	public void onInitNaviFailure() {
	}

	@Override
	public void onInitNaviSuccess() {
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviInfo) {
	}

	@Override
	public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
	}

	@Override
	public void onReCalculateRouteForYaw() {
	}

	@Override
	public void onStartNavi(int type) {
	}

	@Override
	public void onTrafficStatusUpdate() {
	}
}
