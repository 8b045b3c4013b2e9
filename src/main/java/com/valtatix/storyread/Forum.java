/*
 * An activity that only runs the base onCreate, with no layout and no other work.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.os.Bundle;

public class Forum extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
