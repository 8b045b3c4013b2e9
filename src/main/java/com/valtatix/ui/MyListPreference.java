/*
 * Extends ListPreference so its summary shows the label of the stored choice. The summary is set
 * on construction and again each time the choice dialog closes. The stored value is read from
 * default shared preferences and used as an index into the entries array.
 */
package com.valtatix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MyListPreference extends ListPreference {
    Context con;

    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        setValue(context);
    }

    public MyListPreference(Context context) {
        this(context, null);
        con = context;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Calling super first lets it store the new value before the summary is read again.
        super.onDialogClosed(positiveResult);
        setValue(con);

    }

    // Shows the currently selected entry as the summary
    private void setValue(Context context) {
        try {
            this.getPreferenceManager();
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored string is parsed as an index, defaulting to "1" when unset, so a stored
            // "0" shows entries[0]. A non-numeric value or an out-of-range index throws; the
            // exception is only logged and the summary stays as it was.
            int idx = Integer.valueOf(sp.getString(getKey(), "1"));
            CharSequence[] entries = super.getEntries();
            String sum = "" + (String) entries[idx];
            setSummary(sum);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
