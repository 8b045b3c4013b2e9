/*
 * Static helpers for the app: opening assets, formatting today and second-based timestamps in the
 * story date pattern, cleaning comment text and naming the active network type.
 */
package com.valtatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	/** 故事<date>的格式 */
	static final String DATEFORMAT = "yyyy-MM-dd";

	/** assets里的文件 */
	public static InputStream getAssetFile(Context con, String name) throws IOException {
		return con.getAssets().open(name);
	}

	/** 今天的日期,与故事的date同一格式 */
	public static String getTime() {
		return new SimpleDateFormat(DATEFORMAT).format(new Date());
	}

	/** 以秒计的时间转为可读的日期 */
	public static String getTimes(int seconds) {
		// The long literal widens before the multiply, so 3,000,000 s times 1000 gives
		// 3,000,000,000 ms, which would overflow an int.
		return new SimpleDateFormat(DATEFORMAT + " HH:mm").format(new Date(seconds * 1000L));
	}

	/**
	 * Takes out the marks a comment must not carry (markup and quotes), folds white space and
	 * trims, so blank text comes back empty.
	 */
	public static String pressTmark(String s) {
		// For example "好 <故事>" becomes "好 故事", "   " becomes an empty string, and null becomes the
		// text "null".
		return ("" + s).replaceAll("[<>&\"']", "").replaceAll("\\s+", " ").trim();
	}

	/** 当前网络的名字,没有网络时为"none" */
	public static String getDeviceNetword(Context con) {
		ConnectivityManager cm = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}
}
