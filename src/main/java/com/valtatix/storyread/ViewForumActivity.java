/*
 * An Android screen that lists the comments on one story, loads them from a server a page at a
 * time, and lets the user post a new comment. Button clicks, the scroll-to-bottom check, network
 * callbacks and the posting thread each send a numbered message to one Handler, and handleMessage
 * then updates the list, the loading bar and the edit panel on the UI thread. Each row is kept
 * twice: as a display map in arraylist for the SimpleAdapter, and as a Story in vc for saving
 * state. Const.forumendid holds the idx of the last row received, and the next page is requested
 * below it. b_requestnext blocks a new page request until the previous load has ended.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatix.comm.Const;
import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import com.valtatix.net.HttpConnector;
import com.valtatix.ui.CommUi;
import com.valtatix.util.P;
import com.valtatix.util.SettingPreinfo;
import com.valtatix.util.Tools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 这个是显示评论的页面
 */
public class ViewForumActivity extends Activity implements NetCallBack,Handler.Callback 
{
	/* public constant */
	public final static int requesthome = 1;
	/**
	 * Message codes for _handler, each handled by one case in handleMessage.
	 */
	public final static int additem = 2;
	public final static int requestnext = 3;
	public final static int endload = 4;
	public final static int clearlist = 5;
	public final static int init = 6;
	public final static int sendforum = 7;//发表评论
	public final static int closeforum = 8;//关闭评论
	public final static int showforum = 9;//显示评论
	public final static int reflist = 16; //刷新列表
	public final static int showtoast = 17; //显示Toast
	public final static int connecterror = 18; //服务器链接失败
	/**
	 * when list allow next request?
	 */
	public static boolean b_requestnext = false;
	
	/**
	 * Created in onCreate with this activity as its callback, so every code sent to it ends up in
	 * handleMessage.
	 */
	public Handler _handler = null;
	Context con;
	HttpConnector hp;
	/**
	 * Taken from the intent extras; a value starting with "*ans" makes a successful post call
	 * SettingPreinfo.setisSendFroum for the story.
	 */
	String answer;
	
	/* UI */
	LinearLayout loadlayout;
	LinearLayout editlayout;
	EditText edit;
	Button close;
	Button ok;
	Button forum;
	Button ref;
	ListView list;
	
	/**
	 * arraylist and vc are appended together in addItemtoAdapter and cleared together in
	 * clearlist, so index i in both refers to the same row.
	 */
	SimpleAdapter simpleadapter;
	ArrayList<HashMap<String, Object>> arraylist = new ArrayList<HashMap<String, Object>>();	
	Vector<Story> vc = new Vector<Story>();

	byte[] homexml = null;
	String storyid = "1";
	String titlename = "评论";
	
	/**
	 * Set on every scroll to the first visible position plus the visible count.
	 */
	int lastItem;
	Object pubobj = null;
	
	/**
	 * Turns the four buttons into message codes, so each action runs inside handleMessage.
	 */
	View.OnClickListener bunonclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == forum)
			{
				_handler.sendEmptyMessage(showforum);
			}
			else if(v == ok)
			{
				_handler.sendEmptyMessage(sendforum);
			}
			else if(v == close)
			{
				_handler.sendEmptyMessage(closeforum);
			}
			else if(v == ref)
			{
				_handler.sendEmptyMessage(reflist);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewforum);
		
		con = getApplicationContext();
		list = (ListView)findViewById(R.id.mainlistview);
		
        TextView title = (TextView) this.findViewById(R.id.channel_title);
        loadlayout = (LinearLayout) this.findViewById(R.id.loadlayout);
        editlayout = (LinearLayout) this.findViewById(R.id.editlayout);
        edit = (EditText) this.findViewById(R.id.editpinglun);
        ok = (Button) this.findViewById(R.id.ok);
        close = (Button) this.findViewById(R.id.close);
        ref = (Button) this.findViewById(R.id.bref);
       
		forum = (Button) this.findViewById(R.id.pinglun);
		
		Button backbutton = (Button)this.findViewById(R.id.sysback);
        backbutton.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				ViewForumActivity.this.finish();
			}
        });
        
        ok.setOnClickListener(bunonclick);
        close.setOnClickListener(bunonclick);
        ref.setOnClickListener(bunonclick);
		forum.setOnClickListener(bunonclick);
		
		// The launching intent must carry extras with id, title and answer; with no extras, bun is
		// null and the getString calls throw.
		Intent in = this.getIntent();
		Bundle bun = in.getExtras();
		storyid = bun.getString("id");
		titlename = bun.getString("title");
		answer = bun.getString("answer");
		
		_handler = new Handler(this);
		hp = new HttpConnector(con,this);
		
		simpleadapter= new SimpleAdapter(con, arraylist, R.layout.forum_list_item, 
				new String[]{"title","date","info"},
                new int[]{R.id.title,R.id.date,R.id.info});
		
		list.setAdapter(simpleadapter);
		title.setText("<<"+titlename+">>的评论");
		_inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// init is posted 10 ms later, after onCreate returns. A restored Bundle rides in the
		// message obj, so init rebuilds the rows from it instead of asking the server.
		_handler.postDelayed(new Runnable()
		{
			public void run() 
			{
				if(savedInstanceState != null)
				{
					_handler.sendMessage(_handler.obtainMessage(init, savedInstanceState));
				}
				else
				{
					_handler.sendEmptyMessage(init);
				}
			}
		}, 10);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			ListItemObj imgandtext;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount;
			}
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) 
			{
				 // onScroll stores first visible + visible count, so this equals the adapter count
				 // only when the last row is on screen.
				 if (lastItem == simpleadapter.getCount()
						 	&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
				 {
					 P.debug("cmd","end="+scrollState);
					 // A page is requested only after the previous load has ended and only if
					 // forumendid is above 1, which keeps the range start forumendid-1 at 1 or
					 // more.
					 if(b_requestnext&&Const.forumendid>1)
					 {
						 // Cleared before sending, so repeated idle events at the bottom send only
						 // one requestnext until endload sets it again.
						 b_requestnext = false;
						 _handler.sendEmptyMessage(requestnext);
					 }
			     }
			}
		});
	}
	
    /**
     * 隐藏小键盘
     */
    private InputMethodManager _inputMethodManager;
    /**
     * Relies on _inputMethodManager having been set in onCreate.
     */
    public void hideVirtualKeyboard(IBinder windowToken) 
    {
        if (_inputMethodManager.isActive()) 
        {
            _inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
        }
    }
    public void showVirtualKeyboard(View view) 
    {
        if (_inputMethodManager != null && _inputMethodManager.isActive() 
        		&& view != null) 
        {
            _inputMethodManager.showSoftInput(view, 0);
        }
    }

    /**
     * Builds the display row, with title written as "#idx username"; for example, idx "12" and
     * user "u" give "#12 u". The +"" turns a null field into the text "null".
     */
    public void addItemtoAdapter(Story story)
    {
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put("id", story.id+"");
		hm.put("title", "#"+story.idx+" "+story.username);
		hm.put("date", story.date+"");
		hm.put("info", story.content+"");
		
		arraylist.add(hm);
		vc.add(story);
		// Must run on the UI thread; it is called only from the additem case.
		simpleadapter.notifyDataSetChanged();
    }

	/**
	 * Copies vc into a Story array under the same key that init reads back when restoring.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		int c = vc.size();
		Story[] s = new Story[c];
		
		for(int i=0;i<c;i++)
			s[i] = vc.elementAt(i);
		
		outState.putParcelableArray("com.story.viewforum",s);
	}
   
    public synchronized void delItem(int pos)
    {    	
    }

	@Override
	public boolean handleMessage(Message msg) 
	{
		// Every message overwrites pubobj, so the delayed init runnable reads the copy taken when
		// init was handled.
		pubobj = msg.obj;
		switch(msg.what)
		{
		// After 10 ms, shows the loading bar and asks for the first page with home=1 using the
		// forum parser; rows then arrive through netcallback. If the call throws, the bar is
		// hidden and the connection dialog is shown.
		case requesthome:	
			// A Handler created here is bound to the looper of the current thread, which is the
			// main thread.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					loadlayout.setVisibility(View.VISIBLE);
					try 
					{
						String url = "http://story-server.example:8080/myapp/Story?type=2&home=1&id="+storyid;
						hp.excehome(url,Const.parser_forum);
					} 
					catch (Exception e) 
					{
						_handler.sendEmptyMessage(endload);
						_handler.sendEmptyMessage(connecterror);
					}
				}
			}, 10);
			
			break;
		case additem:			
			Story ms = (Story)pubobj;
			addItemtoAdapter(ms);
			
			break;
		case requestnext:
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The page covers the ten idx values below the last row, for example
					// forumendid 25 gives start 24 and end 15, and forumendid 5 gives start 4 with
					// end -5 clamped to 0.
					int startidx = Const.forumendid-1;
					int endidx = Const.forumendid-10;
					if(endidx<0)
						endidx = 0;
					
					loadlayout.setVisibility(View.VISIBLE);
					try 
					{
						String url = "http://story-server.example:8080/myapp/Story?type=2&home=0&id="+storyid+"&start="+startidx+"&end="+endidx;
						hp.exce(url);
					} 
					catch (Exception e) 
					{
						_handler.sendEmptyMessage(endload);
						_handler.sendEmptyMessage(connecterror);
					}

				}
			}, 100);
			
			
			break;
		case endload:
			// Re-enables paging for the scroll listener.
			b_requestnext = true;
			loadlayout.setVisibility(View.GONE);
			break;
		case init:
			// pubobj is set only when init carries a restored Bundle; init sent from reflist has
			// no obj, so it reloads from the server.
			if(pubobj != null)
			{
				P.debug_t("cmd","msg.obj="+msg.obj);
				b_requestnext = true;
				loadlayout.setVisibility(View.VISIBLE);
				
				final Object saved = pubobj;
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Bundle b = (Bundle) saved;
						P.debug_t("cmd","b="+b+" pubobj="+pubobj);
						Parcelable[] sto = b.getParcelableArray("com.story.viewforum");
						P.debug_t("cmd","sto="+sto);
						int c = sto.length;
						for(int i=0;i<c;i++)
						{
							Story s = (Story)sto[i];
							try 
							{
								// forumendid ends up as the idx of the last saved row, so paging
								// resumes below it; an idx that does not parse leaves the previous
								// value.
								Const.forumendid = Integer.parseInt(s.idx);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							// Rows go in through additem messages, which queue behind this
							// runnable, so they are added in their saved order.
							_handler.sendMessage(_handler.obtainMessage(additem, s));
						}
						b_requestnext = true;
						_handler.sendEmptyMessage(endload);
					}
				}, 10);
			}
			else
			{
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run() 
					{
							try 
							{
								_handler.sendEmptyMessage(requesthome);
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
					}
				}, 10);
			}
			break;
		case clearlist:
			arraylist.clear();
			vc.clear();
			simpleadapter.notifyDataSetChanged();
			break;
		case sendforum:
			// The keyboard is hidden and the panel closed straight away; the network work runs on
			// a new thread.
			hideVirtualKeyboard(edit.getWindowToken());
			
			new Thread()
			{
				public void run()
				{
					String content = edit.getText().toString()+"";
					content = Tools.pressTmark(content);
					// If pressTmark leaves nothing, a toast is shown, nothing is sent, and the
					// text stays in the box.
					if(content.length()<1)
					{
						_handler.sendMessage(_handler.obtainMessage(showtoast,"字数太少至少1个"+storyid));
						return;
					}
					_handler.sendMessage(_handler.obtainMessage(showtoast,"发表评论"+storyid));
					// If either encode throws, cons becomes "good" and devg keeps its default
					// unless its own encode had already succeeded.
					String cons = "good21";
	        		String devg = "未知";
					
		        	try
		        	{
		        		devg = URLEncoder.encode(Build.MODEL+"@"+Tools.getDeviceNetword(con),"UTF-8");
		        		cons = URLEncoder.encode(content,"UTF-8");
		        	}catch(Exception e){
		        		cons = "good";
		        	}
		        	String url = "http://story-server.example:8080/myapp/Story?type=2&send=1&id="
		        			+storyid+"&ua="+devg+"&con="+cons;
		        	try 
		        	{
						// id, ua and con are sent both in the URL query and in the form body.
						HttpPost httpRequest = new HttpPost(url);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("id",""+storyid));
						params.add(new BasicNameValuePair("ua", ""+devg));
						params.add(new BasicNameValuePair("con", ""+cons));
						
						httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8")); 
						DefaultHttpClient httpclient = new DefaultHttpClient();
						httpclient.execute(httpRequest);
						// The client is shut down once execute returns; the response is not read.
						httpclient.getConnectionManager().shutdown();
			    		
			    		P.debug("cmd", "ding="+url);
			    		
			    		// Reached only when execute returned without throwing.
			    		if(answer!=null&&answer.startsWith("*ans"))
			    		{
			    			SettingPreinfo.setisSendFroum(con, storyid);
			    		}
		        	} 
		        	catch (Exception e) {
						e.printStackTrace();
						// A failed post keeps the text and reports the connection error.
						_handler.sendEmptyMessage(connecterror);
						return;
					}
		        	// The box is a view of the UI thread, so it is cleared there.
		        	_handler.post(new Runnable()
		        	{
		        		public void run()
		        		{
		        			edit.setText("");
		        		}
		        	});
		        	// The list reloads after a send that went through.
		        	_handler.sendEmptyMessage(reflist);
				}
				
			}.start();
			editlayout.setVisibility(View.GONE);
			break;
		// clearlist and init are queued in that order, so the list is empty before init runs, and
		// init, having no obj, fetches the first page again.
		case reflist:
			_handler.sendEmptyMessage(clearlist);
			_handler.sendEmptyMessage(init);
			break;
		case closeforum:
			editlayout.setVisibility(View.GONE);
			hideVirtualKeyboard(edit.getWindowToken());
			
			break;
		// Opens the edit panel and gives the box focus so the keyboard can attach to it.
		case showforum:
			editlayout.setVisibility(View.VISIBLE);
			
			edit.requestFocus();
			showVirtualKeyboard(edit);
			break;
		case showtoast:
			// The message obj must be a String; both callers pass one.
			String cons = (String) msg.obj;
			Toast.makeText(con,""+cons, Toast.LENGTH_SHORT).show();
			break;
		case connecterror:
			CommUi.showdialog(this, "系统消息", "链接服务器失败，请稍候再试");
			break;
		}
		// Returning false lets the Handler run its own handleMessage as well, which does nothing
		// in a plain Handler.
		return false;
	}
	
	@Override
	public void netcallback(Object obj, int status) 
	{
		// Only status_item with an object adds a row. Every other status just ends the load.
		if(obj != null&&status ==Const.status_item)
		{
			// The message carries a copy, so the added row does not depend on what the caller
			// later does with obj.
			Story story = ((Story)obj).copy();
			try 
			{
				// Updated as each row arrives, so after a page forumendid holds the idx of the
				// last row delivered.
				Const.forumendid = Integer.parseInt(story.idx);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
			_handler.sendMessage(_handler.obtainMessage(additem, story));
		}
		else if(status ==Const.status_last)
		{
			_handler.sendEmptyMessage(endload);
		}
		else _handler.sendEmptyMessage(endload);
	}

	/**
	 * Called with the parser type in use; only parser_home triggers clearlist.
	 */
	@Override
	public void parserType(int type) 
	{
		// parser_home empties the displayed rows.
		if(type==Const.parser_home)
			_handler.sendEmptyMessage(clearlist);
	}
}
