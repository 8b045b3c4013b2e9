/*
 * Shows the stories saved in the local database as a list and opens a tapped story in
 * StoryViewActivity. All work moves through _handler messages on the main thread. onCreate posts
 * init, and init shows the loading panel and schedules a database read. Each row becomes a Story,
 * which netcallback turns into an additem message, and a final endload hides the panel. additem
 * and endload go to the same handler in send order, so the panel hides only after every posted row
 * has reached the adapter.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valtatix.comm.Const;
import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import com.valtatix.ui.MyListAdapter;
import com.valtatix.util.DBAdapter;
import com.valtatix.util.P;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends Activity implements NetCallBack,Handler.Callback {
	/**
	 * Built in onCreate with this activity as its callback, so every message lands in
	 * handleMessage on the main thread.
	 */
	public Handler _handler=null;
	Context con;  
	ListView list;
	MyListAdapter adapter;
	/**
	 * The adapter's backing list; clearlist empties it directly and then notifies the adapter.
	 */
	List<ListItemObj> arraylist;
	LinearLayout loadlayout;
	/**
	 * Set back to null in the finally block after each read, so each init builds a new DBAdapter.
	 */
	DBAdapter db;
	Button bback;
	/**
	 * Message codes for handleMessage; only additem, endload, clearlist and init have cases, and
	 * any other code falls to default.
	 */
	public static final int requesthome=1;
	public static final int additem=2;
	public static final int requestnext=3;
	public static final int endload=4;
	public static final int clearlist=5;
	public static final int init=6;
	View.OnClickListener bunonclick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v==bback)
			{
				
				finish();
			}
		}};
	/**
	 * Holds the obj of the latest message; the additem case reads its Story from here.
	 */
	Object pubobj=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Has to come before setContentView, because window features can't be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commend);  
        con = getApplicationContext();  
        list = (ListView) findViewById(R.id.mainlistview);
        loadlayout=(LinearLayout) findViewById(R.id.loadlayout);
    	TextView title = (TextView) findViewById(R.id.channel_title);
    	bback = (Button) findViewById(R.id.btn_return);
    	bback.setOnClickListener(bunonclick);
    	title.setText("收藏夹");
        _handler=new Handler(this);
  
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
		// Posting with a delay lets onCreate return before loading begins.
		_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	_handler.sendEmptyMessage(init);
            }
            }, 10);
		
        // Passes the tapped item's map values on to StoryViewActivity as string extras under the
        // same key names.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	ListItemObj imgandtext;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				imgandtext=adapter.getItem(position);
                P.debug("cmd","select="+imgandtext.hm.get("id")+" pos="+position+" len."+imgandtext.hm.get("body1").length()+" title="+imgandtext.hm.get("title"));
                Intent in = new Intent(CollectActivity.this,StoryViewActivity.class);
				Bundle bun = new Bundle();
				bun.putString("id",imgandtext.hm.get("id"));
				bun.putString("title",imgandtext.hm.get("title"));
				bun.putString("info",imgandtext.hm.get("info"));
				bun.putString("like",imgandtext.hm.get("like"));
				bun.putString("body1",imgandtext.hm.get("body1"));
				bun.putString("url",imgandtext.hm.get("url"));
				bun.putString("imageurl",imgandtext.hm.get("imageurl"));
				bun.putString("author",imgandtext.hm.get("author"));
				bun.putString("date",imgandtext.hm.get("date"));
				in.putExtras(bun);
				startActivity(in);
			}
        	
        	});
        }
    /**
     * Adds one story and redraws at once, so rows appear one by one as additem messages arrive.
     */
    public void addItemtoAdapter(Story s){
      	adapter.add(new ListItemObj(s));
      	adapter.notifyDataSetChanged();
       }
  	public synchronized void delItem(int id){
	}

	@Override
	public boolean handleMessage(Message msg) {
		pubobj=msg.obj;
		switch(msg.what)
		{
		case additem:
			Story s=(Story)pubobj;
			addItemtoAdapter(s);
			break;
		case endload:
			loadlayout.setVisibility(View.GONE);
			break;
		case clearlist:
			// Clearing the shared backing list and then notifying is how the adapter learns it is
			// empty.
			arraylist.clear();
	        adapter.notifyDataSetChanged();			 
			break;
		// Shows the panel now and does the read in a runnable posted to a Handler on this same
		// main thread, so this message returns before the read starts.
		case init:
			loadlayout.setVisibility(View.VISIBLE);
			
			 
			 Handler imgloadhandler=new Handler();
		     imgloadhandler.postDelayed(new Runnable() {
		         public void run() { 
		        	 try{
				     // Reuses db if still set, otherwise builds one; the finally block always
				     // resets it afterwards.
				     if(db==null)db = new DBAdapter(con);
			         db.open();
			         Cursor c = db.getAllTitles();
			         int index=0;
				     // Walks every row of getAllTitles; an empty cursor adds nothing and still
				     // ends with endload.
				     while(c.moveToNext()){
			         index++;
				     Story s=new Story();
			         // copy each column of the row into the matching story field
			         int i = 0;
			         // Matches columns by name, not position, so their order in the cursor doesn't
			         // matter; unlisted columns are skipped, and _insertdate is matched but not
			         // stored.
			         while(i<c.getColumnCount()) 
			         {
			             String col = c.getColumnName(i);
			             String val = c.getString(i);
			             if("_id".equals(col)){
			            	 s.id = val;
			            	 }
			             else if("_title".equals(col)){
			            	 s.title = val;
			            	 }
			             else if("_info".equals(col)){
			            	 s.info = val;
			            	 }
			             else if("_body1".equals(col)){
			            	 s.body1 = val;
			            	 }
			             else if("_like".equals(col)){
			            	 s.like = val;
			            	 }
			             else if("_url".equals(col)){
			            	 s.url = val;
			            	 }
			             else if("_imgurl".equals(col)){
			            	 s.imgurl = val;
			            	 }
			             else if("_author".equals(col)){
			            	 s.author = val;
			            	 }
			             else if("_date".equals(col)){
			            	 s.date = val;
			            	 }
			             else if("_insertdate".equals(col)){
			            	 }
			             i++;
			         }
			         // The -1 content type is ignored by netcallback here, which queues each row
			         // as its own additem message.
			         netcallback(s,-1);
			         }
			         c.close();
		        	 }
		        	 catch(Exception e){
		        		 e.printStackTrace();
		        	 }
		        	 finally{
		        		 try{
		        			if(db!=null){
		        			 db.close();
		        	         db=null;
		        	         }
		        		 }
		        		 catch(Exception e){
		        			 e.printStackTrace();	 
		        		 }
		        	 }
		       
			         // Sent whatever happened above, so the panel hides even after a failed read;
			         // being queued after the additem messages, it is handled last.
			         _handler.sendEmptyMessage(endload);
			         return;
		         	}
		         }, 10);
		     break;
		     
		default:
			break;
		}
		// Returning false lets the Handler run its own handleMessage after this callback.
		return false;
	}
	
	@Override
	public void netcallback(Object obj,int content_type) {
		// Every call, whatever content_type is, posts one additem message carrying obj's copy().
		Story s=((Story)obj).copy();
    	_handler.sendMessage(_handler.obtainMessage(additem,s));
	}
	
	@Override
	public void parserType(int type) {
		// Only parser_home empties the list; other types are ignored.
		if(type==Const.parser_home)
		_handler.sendEmptyMessage(clearlist);
	}
	
}
