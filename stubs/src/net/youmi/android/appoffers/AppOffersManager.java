/*
 * Unlike the real offers wall, points stay in local preferences, and init and showAppOffers only
 * log.
 */
package net.youmi.android.appoffers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Stand-in for the points and offers wall, which is not rebuilt here. Points are kept in the
 * private preferences file "appoffers"; the app never earns any, so it answers 0 (unpaid) unless
 * a test writes points there. Spending takes them off; the offers wall is only logged.
 */
public class AppOffersManager {
	static final String FILE = "appoffers";
	static final String POINTS = "points";

	public static void init(Context context, String appId, String appSecret, boolean isTestMode) {
		Log.i("AppOffersManager", "init " + appId);
	}

	public static int getPoints(Context context) {
		return prefs(context).getInt(POINTS, 0);
	}

	public static void spendPoints(Context context, int points) {
		prefs(context).edit().putInt(POINTS, Math.max(0, getPoints(context) - points)).commit();
	}

	public static void showAppOffers(Context context) {
		Log.i("AppOffersManager", "showAppOffers");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}
}
