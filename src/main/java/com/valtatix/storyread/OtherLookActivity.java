/*
 * Shows a list of stories and opens StoryViewActivity with the tapped story's fields. The list is
 * filled either from the Story array saved by onSaveInstanceState or from a network request
 * through HttpConnector. All list and loading-view changes go through _handler, whose
 * handleMessage switches on the int codes declared below. onCreate posts init, which either
 * replays the saved stories as additem messages or sends requesthome. The static b_requestnext
 * flag is set by init, startload and endload and cleared by the scroll listener.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valtatix.comm.Const;
import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import com.valtatix.net.HttpConnector;
import com.valtatix.ui.CommUi;
import com.valtatix.ui.MyListAdapter;
import com.valtatix.util.P;

import java.util.ArrayList;
import java.util.List;

public class OtherLookActivity extends Activity implements NetCallBack,
		Callback {
	MyListAdapter adapter;
	ListView list;
	Context con;
	HttpConnector hp;
	LinearLayout loadlayout;
	/**
	 * One past the index of the last visible row, kept by onScroll and compared with
	 * adapter.getCount() to detect that the list end is on screen.
	 */
	int lastItem;

	/**
	 * Built in onCreate with this activity as its Callback, so every message lands in
	 * handleMessage; it stays null until then.
	 */
	public Handler _handler = null;
	/**
	 * Message codes for _handler; each value is distinct because handleMessage switches on
	 * msg.what.
	 */
	public final static int requesthome = 1;
	public final static int additem = 2;
	public final static int requestnext = 3;
	public final static int endload = 4;
	public final static int clearlist = 5;
	public final static int init = 6;
	public final static int connecterror=7;
	public final static int startload=8;
	/**
	 * Static, so one flag is shared by every instance of this activity and outlives a recreated
	 * activity.
	 */
	public static boolean b_requestnext = false;
	List<ListItemObj> arraylist;
	byte[] homexml = null;
	Button bback;

	OnClickListener bunonclick = new OnClickListener() {
		public void onClick(View v) {
			if (v == bback)
				finish();
		}
	};
	/**
	 * Holds the obj of the message that handleMessage is currently handling.
	 */
	Object pubobj = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.otherlook);
		con = getApplicationContext();
		list = (ListView) findViewById(R.id.mainlistview);
		loadlayout = (LinearLayout) findViewById(R.id.loadlayout);
		bback = (Button)findViewById(R.id.btn_return);
		bback.setOnClickListener(bunonclick);
		// The handler is created before HttpConnector because netcallback and parserType post to
		// _handler and would fail on null.
		_handler = new Handler(this);
		hp = new HttpConnector(con, this);
		arraylist = new ArrayList<ListItemObj>();
		adapter = new MyListAdapter(this, arraylist, list);
		list.setAdapter(adapter);
		Button backbutton=(Button)findViewById(R.id.sysback);
		backbutton.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v) {
				finish();
			}
			
		});
		// Runs init after onCreate returns. After a rotation savedInstanceState is non-null and
		// the stories are restored; on a first start it is null and the list is fetched.
		_handler.postDelayed(new Runnable() {
			public void run() {
				if (savedInstanceState != null)
					_handler.sendMessage(_handler.obtainMessage(init,
							savedInstanceState));
				else
					_handler.sendEmptyMessage(init);
			}
		}, 10);

		list.setOnItemClickListener(new OnItemClickListener() {

			ListItemObj imgandtext;

			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				imgandtext = adapter.getItem(pos);
				P.debug("cmd", "select=" + imgandtext.hm.get("id") + " pos="
						+ pos + " len." + imgandtext.hm.get("body1").length()
						+ " title=" + imgandtext.hm.get("title"));
				Intent in = new Intent(OtherLookActivity.this,
						StoryViewActivity.class);
				// Copies nine string values from the item's map into extras under the same keys
				// for StoryViewActivity.
				Bundle bun = new Bundle();
				bun.putString("id", imgandtext.hm.get("id"));
				bun.putString("title", imgandtext.hm.get("title"));
				bun.putString("like", imgandtext.hm.get("like"));
				bun.putString("info", imgandtext.hm.get("info"));
				bun.putString("body1", imgandtext.hm.get("body1"));
				bun.putString("url", imgandtext.hm.get("url"));
				bun.putString("imageurl", imgandtext.hm.get("imageurl"));
				bun.putString("author", imgandtext.hm.get("author"));
                bun.putString("date", imgandtext.hm.get("date"));
				in.putExtras(bun);
				startActivity(in);
			}
		});

		// when the list stops at its last item, reset the request-next flag
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 实现OnScrollListener接口

			// 实现onScroll方法,firstVisibleItem:当前屏幕所看到的子项目中最上面一个的索引;
			// visibleItemCount::当前能看见的列表项个数
			// totalItemCount:列表项共数
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible 5 and 4 visible gives 9, which equals a count of 9 only
				// when the last row shows.
				lastItem = firstVisibleItem + visibleItemCount;
			}

			// 在onScrollStateChanged获取当前滑动状态
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Both conditions are needed: being at the end while still flinging does not
				// count.
				if (lastItem == adapter.getCount()
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					P.debug("cmd", "end=" + scrollState);
					if (OtherLookActivity.b_requestnext && Const.endid > 1) {

						OtherLookActivity.b_requestnext = false;

					}

				}
			}
		});
	}

	public void addItemtoAdapter(Story story) {

		// Called only from the additem case, so adapter changes stay on _handler's thread.
		adapter.add(new ListItemObj(story));
		adapter.notifyDataSetChanged();
	}
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saves every item's Story under the key init reads back, in list order; an empty list
    	// saves a zero-length array, which init replays as no items followed by endload.
    	int c=adapter.getCount();
    	Story[] s=new Story[c];
    	for(int i=0;i<c;i++)
    	{
    		s[i]=adapter.getItem(i).story;
    	}
    	outState.putParcelableArray("com.story.commend", s);
    }
	synchronized public void delItem(int id) {
	}



	public boolean handleMessage(Message msg) {
		// pubobj is replaced by every message. The runnable posted by init reads the copy taken
		// when it was posted.
		pubobj = msg.obj;
		switch (msg.what) {
		case requesthome: {
			// A Handler made here uses the looper of the thread running handleMessage, which is
			// the thread _handler was created on.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadlayout.setVisibility(View.VISIBLE);
					try
					{
					// Results arrive later through netcallback and parserType; parser_commend is
					// passed on as the parser type.
					hp.excehome("http://www.storyserver.example:8080/myapp/Story?type=5", Const.parser_commend);
					}
					catch(Exception e)
					{
						// endload is queued before connecterror, so the loading view is hidden
						// before the dialog appears.
						_handler.sendEmptyMessage(endload);
						_handler.sendEmptyMessage(connecterror);
					}
				}
			}, 10);
			break;
		}
		case connecterror:
		{
			CommUi.showdialog(this, "系统消息", "链接服务器失败，请稍候再试");
			break;
		}
		case init:
		{
			// Non-null only for the Bundle passed from onCreate; sendEmptyMessage leaves obj null,
			// which leads to the network request.
			if(pubobj!=null)
			{
				P.debug_t("cmd", "msg.obj="+msg.obj);
		        b_requestnext = true;
		        loadlayout.setVisibility(View.VISIBLE);
		        final Object saved=pubobj;
		        new Handler().postDelayed(new Runnable() {
		          public void run() {
		            Bundle b= (Bundle)saved;
		            P.debug_t("cmd", "b="+b+" pubobj="+pubobj);
		            Parcelable[] sto=b.getParcelableArray("com.story.commend");
		            P.debug_t("cmd", "sto="+sto);
		            // Each Story becomes its own additem message; because the queue is first in,
		            // first out, they are all added before the endload sent below.
		            for(int i=0;i<sto.length;i++)
		            {
		              Story s=(Story)sto[i];
		              _handler.sendMessage(_handler.obtainMessage(additem, s));
		            }
		            b_requestnext = true;
		            _handler.sendEmptyMessage(endload);
		          }
					}, 10);				
			}
			else
			{
		        new Handler().postDelayed(new Runnable() {
		            public void run() {
		              _handler.sendEmptyMessage(requesthome);
		            }
		          }, 10);				
			}

			break;
		}
		case startload: {
			b_requestnext = true;
			loadlayout.setVisibility(View.VISIBLE);
			break;
		}
		case endload: {
			b_requestnext = true;
			loadlayout.setVisibility(View.GONE);
			break;
		}
		case additem: {
			// pubobj was set from msg.obj at the top of this method, so the cast reads this
			// message's Story.
			Story story = (Story) pubobj;
			addItemtoAdapter(story);
			break;
		}
		case clearlist: {
			// Clears the list given to the adapter in onCreate, then tells the adapter to redraw.
			arraylist.clear();
			adapter.notifyDataSetChanged();
			break;
		}
		}
		// Returning false lets the Handler's own handleMessage run after this one.
		return false;
	}

	/**
	 * Only status_item with a non-null object adds an item. Every other result, status_last included,
	 * just ends loading. All adapter work goes through _handler, so it runs on the thread that
	 * created it in onCreate.
	 */
	public void netcallback(Object obj, int status) {
		if (obj != null && status == Const.status_item) {
			// Queues the result of copy() rather than obj, and the adapter is only changed when
			// additem is handled.
			Story story = ((Story) obj).copy();
			_handler.sendMessage(_handler.obtainMessage(additem, story));
		} else if (status == Const.status_last) {
			_handler.sendEmptyMessage(endload);
		} else
			_handler.sendEmptyMessage(endload);
	}

	public void parserType(int type) {
		// Only parser_home clears the list. Other types are ignored.
		if (type == Const.parser_home)
		{
			// Clearing through the queue keeps it in order with additem messages posted before or
			// after it.
			_handler.sendEmptyMessage(clearlist);
		}
	}

}
