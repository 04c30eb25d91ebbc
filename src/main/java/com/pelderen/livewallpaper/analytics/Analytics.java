/*
 * Sends named analytics events, each with optional string attributes, to Localytics and writes the
 * same call to the Android log. Events and attribute keys come from fixed enums, so callers can
 * only use the names listed here. Each attribute travels as a ParamValue that pairs a key with its
 * value.
 */
package com.pelderen.livewallpaper.analytics;

import android.util.Log;

import com.localytics.android.Localytics;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics {

	/**
	 * Each constant carries the name sent to Localytics, and that name can differ from the
	 * constant; CLICK_BACKGROUND sends "ClickWallpaper".
	 */
	public static enum Event {
		OPEN_APP("OpenApp"),
		LOADING_DIALOG_DISMISSED_SECONDS("LoadingDialogDismissedSeconds"),
		APPLY_WALLPAPER("ApplyWallpaper"),
		CLICKED_APPLY_WALLPAPER("ClickedApplyWallpaper"),
		CLICKED_APPLY_LAUNCHER("ClickedApplyLauncher"),
		CLICKED_APPLY_KEYBOARD("ClickedApplyKeyboard"),
		VIEW_PROMOTED_THEME("ViewPromotedTheme"),
		DOWNLOAD_PROMOTED_THEME("DownloadPromotedTheme"),
		VIEW_MORE_BACKGROUNDS("ViewMoreBackgrounds"),
		VIEW_MORE_CLOCK_HANDS("ViewMoreClockHands"),
		VIEW_MORE_DASHBOARD_HANDS("ViewMoreDashboardHands"),
		VIEW_MORE_ICONS("ViewMoreIcons"),
		VIEW_MORE_KEYS("ViewMoreKeys"),
		VIEW_MORE_WALLPAPERS("ViewMoreWallpapers"),
		DOWNLOAD_BACKGROUND("DownloadBackground"),
		DOWNLOAD_ICONS("DownloadIcons"),
		DOWNLOAD_KEYS("DownloadKeys"),
		DOWNLOAD_WALLPAPERS("DownloadWallpapers"),
		DOWNLOAD_CLOCK_HANDS("DownloadClockHands"),
		DOWNLOAD_DASHBOARD_HANDS("DownloadDashboardHands"),
		REACHED_STEP_1("ReachedStep1"),
		REACHED_STEP_2("ReachedStep2"),
		REACHED_STEP_3("ReachedStep3"),
		REACHED_STEP_4("ReachedStep4"),
		REACHED_STEP_5("ReachedStep5"),
		REACHED_STEP_6("ReachedStep6"),
		REACHED_STEP_7("ReachedStep7"),
		CLICK_BACKGROUND("ClickWallpaper"),
		CLICK_CLOCK_HANDS("ClickClockHands"),
		CLICK_DASHBOARD_HANDS("ClickDashboardHands"),
		RUN_CHARGING_LOCKER("RunChargingLocker"),
		CLICK_INTERACTION("ClickInteraction"),
		CLICK_HUE("ClickHue"),
		SHOW_NOTIFICATION("ShowNotification"),
		CLICK_NOTIFICATION("ClickNotification"),
		SHOW_GL_NOTIFICATION("ShowGLNotification"),
		CLICK_GL_NOTIFICATION("ClickGLNotification"),
		CLICK_SLIDESHOW_TIME("ClickSlideshowTime"),
		CLICK_ALLOW_WRITE_PERMISSION("ClickAllowWritePermission"),
		CLICK_DENY_WRITE_PERMISSION("ClickDenyWritePermission");

		private final String mName;

		Event(String name) {
			mName = name;
		}
	}

	/**
	 * Each constant carries the attribute key string used in the map and in the log.
	 */
	public static enum Param {
		BACKGROUND("Background"),
		CLOCK_HANDS("ClockHands"),
		HUE("HueIdx"),
		WATER_ENABLED("WaterEnabled"),
		RAIN_ENABLED("RainEnabled"),
		HPOTTER_ENABLED("HPotterEnabled"),
		PARTICLES_ENABLED("ParticlesEnabled"),
		DURATION("Duration"),
		FROM("From"),
		NAME("Name");

		private final String mName;

		Param(String name) {
			mName = name;
		}
	}

	public static class ParamValue {

		private final Param mParam;
		private final String mValue;

		public ParamValue(Param param, String value) {
			mParam = param;
			mValue = value;
		}
	}

	private static final String TAG = "Analytics";

	/**
	 * With no params this sends an empty map and logs "OpenApp()". One FROM param with value x
	 * logs "ApplyWallpaper(From=x; )". A repeated param keeps only its last value in the map, but
	 * the log shows every value.
	 */
	public static void tagEvent(Event event, ParamValue... params) {
		Map<String, String> attributes = new HashMap<String, String>();
		String log = event.mName + "(";
		for (ParamValue param : params) {
			attributes.put(param.mParam.mName, param.mValue);
			log += param.mParam.mName + "=" + param.mValue + "; ";
		}
		Localytics.tagEvent(event.mName, attributes);
		Log.i(TAG, log + ")");
	}

}
