/*
 * Stores the channel, access token and MAC strings in one private preferences file, which is
 * opened lazily and kept in a static field. Each getter returns null when its key was never
 * written, and each setter writes through SharedPreferencesCompat.apply.
 */
package com.tg.baselib.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class LibPreference {
	private static final String APP_COOKIE = "app_cookie";
	private static final String KEY_CHANNEL = "channel";
	private static final String PHONE_MAC = "phone_mac";

	private static SharedPreferences sPrefs = null;

	/**
	 * The check is done twice so the file is opened only once; the Context of the first call
	 * decides which instance is kept, and later Contexts are ignored.
	 */
	private static SharedPreferences initSharedPreferences(Context cxt) {
		if (sPrefs == null) {
			synchronized (LibPreference.class) {
				if (sPrefs == null) {
					sPrefs = cxt.getSharedPreferences("lib_preference", Context.MODE_PRIVATE);
				}
			}
		}
		return sPrefs;
	}

	public static String getChannel(Context cxt) {
		return initSharedPreferences(cxt).getString(KEY_CHANNEL, null);
	}

	/**
	 * Under SharedPreferences.Editor rules, putting null removes the key, after which getChannel
	 * returns null again.
	 */
	public static void setChannel(Context cxt, String channel) {
		SharedPreferences prefs = initSharedPreferences(cxt);
		SharedPreferencesCompat.apply(prefs.edit().putString(KEY_CHANNEL, channel));
	}

	public static String getAccessToken(Context cxt) {
		return initSharedPreferences(cxt).getString(APP_COOKIE, null);
	}

	public static void setAccessToken(Context cxt, String accessToken) {
		SharedPreferences prefs = initSharedPreferences(cxt);
		SharedPreferencesCompat.apply(prefs.edit().putString(APP_COOKIE, accessToken));
	}


	public static String getMac(Context cxt) {
		return initSharedPreferences(cxt).getString(PHONE_MAC, null);
	}

	public static void setMac(Context cxt, String mac) {
		SharedPreferences prefs = initSharedPreferences(cxt);
		SharedPreferencesCompat.apply(prefs.edit().putString(PHONE_MAC, mac));
	}
}
