/*
 * Activity whose onCreate runs only the base Activity setup with no layout; it declares a list
 * view, an adapter, an item list and a button.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.valtatix.comm.ListItemObj;
import com.valtatix.ui.MyListAdapter;

import java.util.List;

public class RecommendActivity extends Activity {

	private ListView list;
	MyListAdapter adapter;
	List<ListItemObj> dataArray; 
	Button bu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
}
