/*
 * Reads and writes user settings in SharedPreferences. A separate preferences file holds a
 * per-story flag keyed by story id. The app's main preferences file supplies the picture-loading
 * switch and the reading font size.
 */
package com.valtatix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtatix.storyread.R;

public class SettingPreinfo {
	public static void setisSendFroum(Context con, String storyid) {
		try {
			SharedPreferences passfile = con.getSharedPreferences(
					"issendfroumper_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor passfileEditor = passfile.edit();
			// The story id is the key and 1 marks it as set; nothing here clears it.
			passfileEditor.putInt("" + storyid, 1);
			boolean b = passfileEditor.commit();
			P.debug("cmd", "setisSendFroum>" + storyid + " b" + b);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean getisSendFroum(Context con, String storyid) {
		// Stays true only if an error occurs; otherwise the result is true exactly when the stored
		// value is 1.
		boolean result = true;
		try {
			SharedPreferences sp = con.getSharedPreferences(
					"issendfroumper_preferences", Context.MODE_PRIVATE);
			int v = sp.getInt("" + storyid, 0);
			P.debug("cmd", "getisSendFroum>" + v);
			if (v == 1) {
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean getIsLoadPic(Context con) {
		boolean isloadpic = true;
		try {
			SharedPreferences sp = con.getSharedPreferences(
					"com.valtatix.storyread_preferences", Context.MODE_PRIVATE);
			// Pictures load by default when the setting was never saved.
			isloadpic = sp.getBoolean("isloadpic", true);
			P.debug("cmd", "isloadpic." + isloadpic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isloadpic;
	}

	public static int getFontSize(Context con) {
		int fontsize = 16;
		try {
			String[] afs = con.getResources().getStringArray(
					R.array.afontsize);

			String fs = con.getSharedPreferences(
					"com.valtatix.storyread_preferences", Context.MODE_PRIVATE)
					.getString("fontsize", "1");

			// The stored preference is an index into the afontsize array, defaulting to "1", so a
			// stored "2" selects the third entry, which is then parsed as the size. A parse
			// failure or an out-of-range index leaves the default of 16.
			String fonts = afs[Integer.parseInt(fs)];
			fontsize = Integer.parseInt(fonts);
			P.debug("cmd", "fs." + fontsize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fontsize;
	}
}
