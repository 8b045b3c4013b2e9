/*
 * Shows a server-fed list of recommended stories and opens a tapped one in StoryViewActivity. All
 * UI changes go through _handler messages. onCreate posts init, and init either replays stories
 * kept by onSaveInstanceState or sends requesthome, which shows the loading panel and asks
 * HttpConnector for the feed. HttpConnector reports back through netcallback, which queues additem
 * per story or endload otherwise, and through parserType, which may queue clearlist. The static
 * b_requestnext flag is set when loading starts or ends and cleared by the scroll listener once
 * the last row is reached.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class CommendActivity extends Activity implements NetCallBack,Handler.Callback {
	public Handler _handler=null;
	Context con;  
	ListView list;
	MyListAdapter adapter;
	List<ListItemObj> arraylist;
	LinearLayout loadlayout;
	Button bback;
	/**
	 * Number of rows up to the bottom of the visible window, updated on every scroll.
	 */
	int lastItem;
/**
 * Static, so one value is shared by every instance of this activity and outlives a recreated one.
 */
public static boolean b_requestnext=false;
/**
 * Message codes for handleMessage; requestnext has no case and falls to default.
 */
public static final int requesthome=1;
public static final int additem=2;
public static final int requestnext=3;
public static final int endload=4;
public static final int clearlist=5;
public static final int init=6;
public static final int connecterror=7;
public static final int startload=8;
View.OnClickListener bunonclick = new View.OnClickListener(){
	@Override
	public void onClick(View v) {
		if(v==bback)
		{
			finish();
		}
	}};
Object pubobj=null;
/**
 * Built with this activity as its NetCallBack, so results come back through netcallback and
 * parserType.
 */
HttpConnector hp=null;
byte[] homexml=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commend);  
        con = getApplicationContext();  
        list = (ListView) findViewById(R.id.mainlistview);
        loadlayout=(LinearLayout) findViewById(R.id.loadlayout);
    	bback = (Button) findViewById(R.id.btn_return);
    	bback.setOnClickListener(bunonclick);
    	
        _handler=new Handler(this);
        hp=new HttpConnector(con,this);
        arraylist = new ArrayList<ListItemObj>();
         
        adapter = new MyListAdapter(this, arraylist,list);  
        list.setAdapter(adapter); 
		Button backbutton = (Button)findViewById(R.id.sysback);
		backbutton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// savedInstanceState rides as the init message's obj only when present; a null obj makes
		// init fetch from the server instead.
		_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(savedInstanceState!=null)
        	    {
            		_handler.sendMessage(_handler.obtainMessage(init, savedInstanceState));
        	    }
        	    else
        	    {
        	    	_handler.sendEmptyMessage(init);
        	    }
            }
            }, 10);
		
        // Passes the tapped item's map values on as string extras under the same keys.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	ListItemObj imgandtext;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imgandtext=adapter.getItem(position);
                P.debug("cmd","select="+imgandtext.hm.get("id")+" pos="+position+" len."+imgandtext.hm.get("body1").length()+" title="+imgandtext.hm.get("title"));
                Intent in = new Intent(CommendActivity.this,StoryViewActivity.class);
				Bundle bun = new Bundle();
				bun.putString("id",imgandtext.hm.get("id"));
				bun.putString("title",imgandtext.hm.get("title"));
				bun.putString("like",imgandtext.hm.get("like"));
				bun.putString("info",imgandtext.hm.get("info"));
				bun.putString("body1",imgandtext.hm.get("body1"));
				bun.putString("url",imgandtext.hm.get("url"));
				bun.putString("imageurl",imgandtext.hm.get("imageurl"));
				bun.putString("author",imgandtext.hm.get("author"));
				bun.putString("date",imgandtext.hm.get("date"));
				in.putExtras(bun);
				startActivity(in);
			}
        	
        	});
        
        list.setOnScrollListener(new AbsListView.OnScrollListener(){
		     @Override
		     public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    	 // E.g. first row 7 with 3 rows visible gives 10, which equals a 10-row adapter's
		    	 // count, so the bottom row is on screen.
		    	 lastItem = firstVisibleItem + visibleItemCount;
		     }

		     @Override
		     public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	 // This runs only once scrolling stops with the last
		    	 // row visible.
		    	 if( lastItem ==adapter.getCount() && scrollState == SCROLL_STATE_IDLE)
		    	 {
		    		 P.debug("cmd","end="+scrollState);
		    		 // Clears the flag only when it is set and Const.endid is above 1; nothing
		    		 // else happens in this branch.
		    		 if(b_requestnext && Const.endid>1)
		    		 {
		    			 b_requestnext=false;
		    		 }
		    	 }

		     }});
    }
    public void addItemtoAdapter(Story s){
      	adapter.add(new ListItemObj(s));
      	adapter.notifyDataSetChanged();
       }
    /**
     * Stores the Story behind each row, in adapter order, under com.story.commend, the key init
     * reads back; an empty list saves a zero-length array.
     */
    @Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		int c=adapter.getCount();
		Story[] s=new Story[c];
		for(int i=0;i<c;i++)
		s[i]=adapter.getItem(i).story;
		outState.putParcelableArray("com.story.commend", s);
	}
  	public synchronized void delItem(int id){
	}

	@Override
	public boolean handleMessage(Message msg) {
		pubobj=msg.obj;
		switch(msg.what)
		{
		case requesthome:
			// Shows the loading panel and then fetches.
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	   			 loadlayout.setVisibility(View.VISIBLE);
	             try{
	   			 // The URL and parser_commend are fixed, so every request asks for the same feed;
	   			 // an exception thrown here queues endload then connecterror, so the panel hides
	   			 // before the dialog shows.
	   			 hp.excehome("http://www.storyhost.example:8080/myapp/Story?type=3&home=1",Const.parser_commend);
	             }
	             catch (Exception e) {
					_handler.sendEmptyMessage(endload);
					_handler.sendEmptyMessage(connecterror);			
				}
	            }
	            }, 10);
	   		 break;
		case additem:
			Story s=(Story)pubobj;
			addItemtoAdapter(s);
			break;
		case endload:
			// Sets the flag the scroll listener checks, then hides the panel.
			b_requestnext=true;
			loadlayout.setVisibility(View.GONE);
			break;
		case clearlist:
			arraylist.clear();
	        adapter.notifyDataSetChanged();			 
			break;
		case init:
			//恢复数据
			if(pubobj!=null){
				P.debug_t("cmd", "msg.obj="+msg.obj);
				b_requestnext=true;
				loadlayout.setVisibility(View.VISIBLE);
				// Copied to a final local because pubobj is overwritten by every later message
				// before this runnable runs.
				final Object saved=pubobj;
				new Handler().postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	Bundle b = (Bundle)saved;
		                P.debug_t("cmd","b="+b+" pubobj="+pubobj);
		   			Parcelable[] sto=b.getParcelableArray("com.story.commend");
		   			P.debug_t("cmd","sto="+sto);
		   			// Each saved story re-enters through additem, and the endload sent after the
		   			// loop is queued behind all of them.
		   			for(int i=0;i<sto.length;i++){
		   				Story s=(Story)sto[i];
		   				_handler.sendMessage(_handler.obtainMessage(additem, s));
		   			}
		   			b_requestnext=true;
		   			_handler.sendEmptyMessage(endload);
		            }
		            }, 10);
			}
			else
			{
			// No saved state, so the feed is requested after a short delay.
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
				_handler.sendEmptyMessage(requesthome);
	            }
	            }, 10);
			}
		     break;
		case connecterror:
			// Shows an error dialog through CommUi with this activity as its context.
			CommUi.showdialog(this, "系统消息","链接服务器失败，请稍候再试");
			break;
		case startload:
			// Shows the panel and sets b_requestnext, as at the start of a load.
			b_requestnext=true;
			loadlayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void netcallback(Object obj,int content_type) {
		// status_item with a story adds that story; any other call, status_last included, ends loading.
		if (obj!=null && content_type==Const.status_item) {
			Story s=((Story)obj).copy();
	    	_handler.sendMessage(_handler.obtainMessage(additem,s));
		}
		else if(content_type==Const.status_last)_handler.sendEmptyMessage(endload);
		else {
			_handler.sendEmptyMessage(endload);
		}
	}
	
	@Override
	public void parserType(int type) {
		// A parser_home notice queues clearlist so old rows are removed on the main thread; other
		// type values do nothing here.
		if(type==Const.parser_home)
		_handler.sendEmptyMessage(clearlist);
	}
	
}
