/*
 * Shows a scrolling list of stories fetched from a server, starting either from a random story
 * number or from a number passed in the launch intent, and loads older entries when the user
 * scrolls to the bottom. Every step runs as a message on one Handler. onCreate posts init or
 * cross, and those either restore saved stories or start a network request. The connector's
 * callbacks (netcallback, parserType) then post additem, clearlist and endload back. randomendid
 * tracks the number of the last story received. b_requestnext gates paging, so a new load-more
 * request waits until endload. Saved instance state keeps the rows' stories so a recreated
 * activity refills without fetching.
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
import android.widget.TextView;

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
import java.util.Random;

public class RandomActivity extends Activity implements NetCallBack, Handler.Callback   {

	
	/**
	 * Message codes used as msg.what and dispatched by the switch in handleMessage.
	 */
	public static final int requesthome = 1; //请求数据
	public static final int additem = 2; //添加一项到列表
	public static final int requestnext = 3; //加载更多,按底
	public static final int endload = 4; //加载结束
	public static final int clearlist = 5; //清空列表
	public static final int init = 6; //初始化
	public static final int connecterror = 7; //连接出错
	public static final int cross = 8; //穿越到指定编号

	/**
	 * Created in onCreate with this activity as its Callback, so every message lands in
	 * handleMessage on the main thread.
	 */
	public Handler _handler = null;
	
	Context con;
	HttpConnector hp;
	ListView list;
	LinearLayout loadlayout;
	Button bback;
	MyListAdapter adapter ;
	List<ListItemObj> arraylist;
	/**
	 * One past the index of the last visible row, updated on every scroll; it equals
	 * adapter.getCount() when the bottom row is on screen.
	 */
	int lastItem;
	byte[] homexml = null;
	/**
	 * Static, so it is shared by every instance of this activity. True means a load-more request
	 * may be sent; it is cleared when requestnext is sent and set again on endload.
	 */
	public static boolean b_requestnext = false;
	/**
	 * Number of the last story received, from restored state or the server callback; paging asks
	 * for numbers below it.
	 */
	int randomendid = 20;
	/**
	 * Story number to jump to when the activity is launched with extras.
	 */
	int crossnum = 10;
		
	 //按钮事件
    View.OnClickListener bunonclick = new View.OnClickListener(){
		public void onClick(View v) {
			if(v==bback){
				finish();
			}
		}
	};
    
    /**
     * msg.obj of the message being handled, kept in a field so that handleMessage and its posted
     * runnables can read it.
     */
    Object pubobj = null;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.commend);
		// Application context, passed to HttpConnector below.
		con = this.getApplicationContext();
		
		//定义界面控件
		TextView title = (TextView)findViewById(R.id.channel_title);
		list = (ListView)findViewById(R.id.mainlistview);
		loadlayout = (LinearLayout)findViewById(R.id.loadlayout);
		bback = (Button)findViewById(R.id.btn_return);
		bback.setOnClickListener(bunonclick);
		
		// The handler must exist before the delayed runnables below post to it.
		_handler = new Handler(this);
		hp = new HttpConnector(con,this);
		arraylist =	new ArrayList<ListItemObj>();
		adapter = new MyListAdapter(this,arraylist,list);
		list.setAdapter(adapter);
		
		
		Button backbutton = (Button) findViewById(R.id.sysback);
		try{
    		Intent cin = getIntent();
    		P.debug("cmd", "bin."+cin);
    		Bundle bun = cin.getExtras();
    		// Any extras select the cross path; if "crossnum" is absent, the number falls back to
    		// 20.
    		if(bun!=null){
    			//带有穿越编号
    			crossnum = bun.getInt("crossnum",20);
    			title.setText("您穿越到了＃"+crossnum);
    			// The 10 ms delay lets onCreate finish before the first message runs.
    			// savedInstanceState travels as msg.obj so the handler can rebuild the list from
    			// it instead of fetching again.
    			_handler.postDelayed(new Runnable() {
    				public void run() {
    					if(savedInstanceState!=null)
    						_handler.sendMessage(_handler.obtainMessage(cross,savedInstanceState));
    					else
    						_handler.sendEmptyMessage(cross);
    				}
    	    	}, 10);
        	}else{
        		title.setText("随便看看");
    			_handler.postDelayed(new Runnable() {
    				public void run() {
    					if(savedInstanceState!=null)
    						_handler.sendMessage(_handler.obtainMessage(init,savedInstanceState));
    					else
    						_handler.sendEmptyMessage(init);
    				}
    	    	}, 10);
        	}
    	}catch(Exception e){
    		
    	}
		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		//列表的监听
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	ListItemObj imgandtext;  
            public void onItemClick(AdapterView<?> parent, View view,  
                    int position, long id) {  		
    			imgandtext = adapter.getItem(position);
    			P.debug("cmd", "select="+imgandtext.hm.get("id")+" pos="+position+" len."+imgandtext.hm.get("body1").length()+" title="+imgandtext.hm.get("title"));
    			
    			// Copies the item's fields one by one into extras for StoryViewActivity.
    			Intent in = new Intent(RandomActivity.this,StoryViewActivity.class);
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
		
		//列表的滚动
	    list.setOnScrollListener(new AbsListView.OnScrollListener(){  
	        @Override  
	        public void onScroll(AbsListView view, int firstVisibleItem,  
	                int visibleItemCount, int totalItemCount) {  
	            lastItem = firstVisibleItem + visibleItemCount;  
	        }  
	        @Override  
	        public void onScrollStateChanged(AbsListView view, int scrollState) {  
	            // Example: with 15 rows and rows 10–14 showing, lastItem is 10+5=15, which equals
	            // getCount(). Once scrolling stops, a next page is requested only if b_requestnext
	            // is set and randomendid is above 1.
	            if (lastItem == adapter.getCount()&& scrollState == SCROLL_STATE_IDLE) {  
	            	P.debug("cmd", "end="+scrollState);
	            	if(b_requestnext){
	            		if(randomendid>1){
	            			b_requestnext = false;
	            			 _handler.sendEmptyMessage(requestnext);
	            		}
	            	}
	            }  
	        }  
	    });
	}
	
	public void addItemtoAdapter(Story story){
		// Called from the additem message, so adapter changes happen on the handler's thread.
		adapter.add(new ListItemObj(story));
		adapter.notifyDataSetChanged();
    }
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores every row's Story under "com.story.random", the key that init and cross read
		// back.
		int c = adapter.getCount();
		Story[] s = new Story[c];
		for(int i=0;i<c;i++){
			s[i] = adapter.getItem(i).story;
		}
		outState.putParcelableArray("com.story.random", s);
	}
	
	public synchronized void delItem(int id){
	}
	
	/**
	 * Returning false lets the Handler's own handleMessage run as well, which does nothing for a
	 * plain Handler.
	 */
	public boolean handleMessage(Message msg) {
		pubobj = msg.obj;
		switch(msg.what){
		case requesthome:
			//延迟后请求网络数据
			new Handler().postDelayed(new Runnable() {
				public void run() {
					loadlayout.setVisibility(View.VISIBLE);
					try{
						Random r = new Random();
						// Draws a start in 1..storytotal-10 and redraws while it is below 8. After
						// 1000 redraws the last value is kept as is. Example: storytotal 100 gives
						// nextInt(90)+1, a value in 1..90.
						int startidx = r.nextInt(Const.storytotal-10)+1;
						int rc = 0;
						//起始编号不小于8，最多重试1000次
						while(startidx<8){
							if(++rc<=1000){
								startidx = r.nextInt(Const.storytotal-10)+1;
							}else{
								break;
							}
						}
						
						// Asks for the window from startidx down to startidx-5, clamped at 0; for
						// example, start 50 gives end 45.
						int endidx = startidx-5;
						if(endidx<0) endidx = 0;
						
						String randomurl = "http://www.storyhost.example:8080/myapp/Story?type="+0+"&home="+0+"&start="+startidx+"&end="+endidx;
						// A synchronous exception hides the loading bar and shows the error
						// dialog.
						hp.excehome(randomurl,Const.parser_commend);
					}catch(Exception e){
						_handler.sendEmptyMessage(endload);
						_handler.sendEmptyMessage(connecterror);
					}
				}
	    	}, 10);
			break;
		// With saved state, rebuilds the list from the stored stories without a network call;
		// otherwise it requests a random page.
		case init://初始启动，回到最后一个状态/或者打开程序只是新开一个
			if(pubobj!=null){
				P.debug_t("cmd","msg.obj="+msg.obj);
				b_requestnext = true;
				loadlayout.setVisibility(View.VISIBLE);
				// pubobj is overwritten by each later message before this runnable runs, so the
				// bundle is captured in a final local.
				final Object saved=pubobj;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Bundle b = (Bundle)saved;
						P.debug_t("cmd","b="+b+" pubobj="+pubobj);
						Parcelable[] sto =  b.getParcelableArray("com.story.random");
						P.debug_t("cmd","sto="+sto);
						for(int i=0;i<sto.length;i++){
							Story s = (Story) sto[i];
							try{
								// After the loop, randomendid holds the id of the last restored
								// story, so paging resumes below it. A non-numeric id leaves the
								// previous value.
								randomendid = Integer.parseInt(s.id);
							}catch(Exception e){
								e.printStackTrace();
							}
							// Each story is queued as its own additem message, so rows appear in
							// order after this runnable returns, and the endload queued below
							// follows them.
							_handler.sendMessage(_handler.obtainMessage(additem, s));
						}
						
						b_requestnext = true;
						_handler.sendEmptyMessage(endload);
					}
		    	}, 10);
			}else{
				new Handler().postDelayed(new Runnable() {
					public void run() {
						_handler.sendEmptyMessage(requesthome);
					}
		    	}, 10);
			}
			break;
		// Restores saved state the same way as init. Without it, fetches the window starting at
		// crossnum instead of a random number.
		case cross://穿越
			if(pubobj!=null){
				P.debug_t("cmd","msg.obj="+msg.obj);
				b_requestnext = true;
				loadlayout.setVisibility(View.VISIBLE);
				final Object saved=pubobj;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Bundle b = (Bundle)saved;
						P.debug_t("cmd","b="+b+" pubobj="+pubobj);
						Parcelable[] sto =  b.getParcelableArray("com.story.random");
						P.debug_t("cmd","sto="+sto);
						for(int i=0;i<sto.length;i++){
							Story s = (Story) sto[i];
							try{
								randomendid = Integer.parseInt(s.id);
							}catch(Exception e){
								e.printStackTrace();
							}
							_handler.sendMessage(_handler.obtainMessage(additem, s));
						}
						
						b_requestnext = true;
						_handler.sendEmptyMessage(endload);
					}
		    	}, 10);
			}else{
				new Handler().postDelayed(new Runnable() {
					public void run() {
						loadlayout.setVisibility(View.VISIBLE);
						try{
							int startidx = crossnum;
							// Example: crossnum 3 gives end -2, which is clamped to 0.
							int endidx = startidx-5;
							if(endidx<0) endidx = 0;
							String randomurl = "http://www.storyhost.example:8080/myapp/Story?type="+0+"&home="+0+"&start="+startidx+"&end="+endidx;
						    
							hp.excehome(randomurl,Const.parser_commend);
						}catch(Exception e){
							_handler.sendEmptyMessage(endload);
							_handler.sendEmptyMessage(connecterror);
						}
					}
		    	}, 10);
			}
			break;
		case requestnext://加载更多
			loadlayout.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Next page spans randomendid-1 down to randomendid-10, clamped at 0; for
					// example, last id 45 requests 44 down to 35.
					int startidx = randomendid-1;
					int endidx = randomendid-10;
					if(endidx<0){
						endidx = 0;
					}

					try{
						hp.exce("http://www.storyhost.example:8080/myapp/Story?type="+0+"&home="+0+"&start="+startidx+"&end="+endidx);
					}catch(Exception e){
						// On failure only endload is sent, so the loading bar hides without an
						// error dialog.
						_handler.sendEmptyMessage(endload);	}
				}
	    	}, 100);
			break;
		case additem:
			//包下载完成，数据解析完成
			Story story = (Story)pubobj;
			addItemtoAdapter(story);
			break;
		case endload:
			// Re-enables paging and hides the loading bar.
			b_requestnext = true;
			loadlayout.setVisibility(View.GONE);
			break;
		case connecterror:
			CommUi.showdialog(this,"系统消息","链接服务器失败，请稍候再试");
			break;	
		case clearlist:
			// Empties arraylist, the list handed to the adapter in onCreate, then redraws.
			arraylist.clear();
			adapter.notifyDataSetChanged();
			break;
		}
		return false;
	};
	
	/**
	 * status_item with an object is a parsed story; any other type ends the load.
	 */
	public void netcallback(Object obj,int type){
		// Every outcome is posted to _handler; no views are touched here.
		if(obj!=null&&type==Const.status_item){
			Story story = ((Story)obj).copy();// 深度复制
			try{
				// Each delivered story advances randomendid, so it holds the id of the last one
				// received.
				randomendid = Integer.parseInt(story.id);
			}catch(Exception e){
				e.printStackTrace();
			}
			_handler.sendMessage(_handler.obtainMessage(additem, story));
		}else if(type==Const.status_last){
			_handler.sendEmptyMessage(endload);
		}else{
			_handler.sendEmptyMessage(endload);	
		}
	}
	
	@Override
	public void parserType(int type) {
		// parser_home empties the list before new results are added.
		if(type==Const.parser_home){
			_handler.sendEmptyMessage(clearlist);	
		}
	}
}
