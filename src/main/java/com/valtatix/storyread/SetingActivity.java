/*
 * Settings screen built from the settingpreference XML resource. It registers itself on the
 * default SharedPreferences to hear each change, and it offers a helper that shows a one-button
 * dialog.
 */
package com.valtatix.storyread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class SetingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	Context context;
	String[] itemname = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addPreferencesFromResource(R.xml.settingpreference);

		context = this.getApplicationContext();
		this.getPreferenceManager();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// PreferenceActivity screens write to these default preferences, so edits on this screen
		// reach onSharedPreferenceChanged.
		sp.registerOnSharedPreferenceChangeListener(this);

		
	}

	public void showdia(String title, String content, String buts) {
		// The "" + prefixes turn a null argument into the text "null" rather than passing null to
		// the builder.
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle("" + title).setMessage("" + content)
				.setPositiveButton("" + buts, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Only the key "choosephonumcbx" is checked; other keys fall through.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("choosephonumcbx".equals(key)) {

		}

	}

}
