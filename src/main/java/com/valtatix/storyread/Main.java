/*
 * Shows a scrolling list of stories, filled first from a saved or bundled home document and then
 * from the server, and fetches more pages as the user scrolls to the bottom. Button clicks, scroll
 * events, delayed runnables and network callbacks all post message codes to _handler. Because that
 * handler is created on the main thread, handleMessage does all view work there. Each story
 * reported to netcallback becomes an additem message and moves Const.endid to that story's id;
 * endload re-arms b_requestnext so the next bottom-of-list scroll asks for the page below
 * Const.endid. On restore, the stories saved by onSaveInstanceState are re-added by init instead
 * of being reparsed.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatix.comm.Const;
import com.valtatix.comm.ListItemObj;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import com.valtatix.net.HttpConnector;
import com.valtatix.ui.MyListAdapter;
import com.valtatix.util.P;
import com.valtatix.util.SaveData;
import com.valtatix.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.AppOffersManager;

public class Main extends Activity implements NetCallBack, Handler.Callback {
	/**
	 * Message codes dispatched by the switch in handleMessage; they must stay distinct, because a
	 * shared value would route one message to the other's case.
	 */
	public static final int requesthome=1;
	public static final int additem=2;
	public static final int requestnext=3;
	public static final int endload=4;
	public static final int clearlist = 5;
	public static final int init=6;
	public static final int showexitdia=7;
	public static final int showmoremenu=8; 
	public static final int hidemoremenu=9; 
	public static final int connecterror=22;
	public static final int msgabout=16;
	public static final int msghelp=17;
	public static final int msgset=18;
	public static final int msgrandom=19;
	public static final int msgbtimecross=23;
	public static final int cross=24;
	public static final int closeforum=25;
	public static final int showtoast=32;
	public static final int startload=20;
	public static final int closemydialog=21;
	/**
	 * Built in onCreate with this activity as its callback; every path that changes views posts a
	 * code here instead of touching views directly.
	 */
	public  Handler _handler=null;
	EditText edit;
	List<ListItemObj> arraylist;
	ListView list;
	MyListAdapter adapter;
	LinearLayout loadlayout,moremenu,editlayout;
	/**
	 * One past the last visible row, updated by onScroll; when it equals the adapter count, the
	 * list is scrolled to its end.
	 */
	int lastItem;
	HttpConnector hp;
	Context con;
	Button about,help,set,random,btimecross,bcollect,bcommend,bmore,ok,close,otherlook;
	/**
	 * Gate for page requests: cleared when a next-page request is posted and set again by endload
	 * or init, so repeated idle events at the bottom cannot request the same page twice. It is
	 * static, so it outlives the activity instance.
	 */
	public static boolean b_requestnext=false;
 /**
  * Bytes of the saved home document read during init; null when nothing was saved.
  */
 byte[] homexml=null;
	Dialog dialog;
	/**
	 * Progress dialog opened in onCreate; the closemydialog message dismisses it, and init starts
	 * its loading animation.
	 */
	ProgressDialog MyDialog=null;
	Context friendContext;
	/**
	 * One listener for many buttons; it compares the clicked view by identity and either starts an
	 * activity or posts the matching message code.
	 */
	OnClickListener bunonclick=new OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v==bcommend){
				Intent in=new Intent(Main.this,CommendActivity.class);
				startActivity(in);
			}else if(v==bcollect){
				Intent in=new Intent(Main.this,CollectActivity.class);
				startActivity(in);
			}else if(v==otherlook){
				Intent in=new Intent(Main.this,OtherLookActivity.class);
				startActivity(in);
			}else if(v==bmore){
				_handler.sendEmptyMessage(showmoremenu);
			}else if(v==about){
				_handler.sendEmptyMessage(msgabout);
			}else if(v==help){
				_handler.sendEmptyMessage(msghelp);
			}else if(v==set){
				_handler.sendEmptyMessage(msgset);
			}else if(v==random){
				_handler.sendEmptyMessage(msgrandom);
			}else if(v==btimecross){
				_handler.sendEmptyMessage(msgbtimecross);
			}else if(v==ok){
				_handler.sendEmptyMessage(cross);
			}else if(v==close){
				_handler.sendEmptyMessage(closeforum);
			}
		}
		
	};
	private InputMethodManager _inputMethodManager = null;
	/**
	 * The obj of the message being handled, stored at the start of handleMessage; additem and init
	 * read it.
	 */
	Object pubobj = null;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.main);
     con=getApplicationContext();
		list=(ListView)findViewById(R.id.mainlistview);
		loadlayout=(LinearLayout)findViewById(R.id.loadlayout);
		moremenu=(LinearLayout)findViewById(R.id.menumore);
		about=(Button)findViewById(R.id.about);
		help=(Button)findViewById(R.id.help);
		set=(Button)findViewById(R.id.set);
		random=(Button)findViewById(R.id.random);
		btimecross=(Button)findViewById(R.id.timecross);
		bcollect=(Button)findViewById(R.id.b_collect);
		bcommend=(Button)findViewById(R.id.b_recommend);
		bmore=(Button)findViewById(R.id.bmore);
		editlayout=(LinearLayout)findViewById(R.id.editlayout);
		edit=(EditText)findViewById(R.id.editpinglun);
		ok=(Button)findViewById(R.id.ok);
		close=(Button)findViewById(R.id.close);
		otherlook=(Button)findViewById(R.id.otherlook);
		Button backbutton=(Button)findViewById(R.id.sysback);
		backbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
				_handler.sendEmptyMessage(Main.showexitdia);
				}
			});
		bcollect.setOnClickListener(bunonclick);
		bcommend.setOnClickListener(bunonclick);
		bmore.setOnClickListener(bunonclick);
	    btimecross.setOnClickListener(bunonclick);
	    about.setOnClickListener(bunonclick);
	    help.setOnClickListener(bunonclick);
	    set.setOnClickListener(bunonclick);
	    random.setOnClickListener(bunonclick);
	    ok.setOnClickListener(bunonclick);
	    close.setOnClickListener(bunonclick);
	    otherlook.setOnClickListener(bunonclick);
	    // The handler exists before onCreate returns, so it is ready before any click, scroll or
	    // delayed runnable can post to it.
	    _handler=new Handler(this);
		hp=new HttpConnector(con,this);
		arraylist=new ArrayList<ListItemObj>();
		adapter=new MyListAdapter(this,arraylist,list);
	  list.setAdapter(adapter);
	  // The progress dialog gets a custom layout; the init branch without saved state looks up
	  // ImageView02 inside it to animate.
	  MyDialog = ProgressDialog.show(this,  "","Loading. Please wait …", true);
	  MyDialog.setCancelable(true);
	  MyDialog.setContentView(R.layout.load_dia);
    _inputMethodManager = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Init is deferred 10 ms through the handler. With saved state, the dialog is closed at once
    // and the bundle travels as the message obj so its stories are restored; without it, init
    // reads the home document.
    _handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(savedInstanceState!=null){
					_handler.sendEmptyMessage(Main.closemydialog);
					 _handler.sendMessage(_handler.obtainMessage(Main.init,savedInstanceState) );
				}else{
					_handler.sendEmptyMessage(Main.init);
				}
			}
    	
    	},10);
	  
	  // Copies every field of the tapped row's map into extras under the same key names, and
	  // StoryViewActivity reads them from there.
	  list.setOnItemClickListener(new OnItemClickListener(){
		 ListItemObj imgandtext;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				 imgandtext=adapter.getItem(position);
				 P.debug("cmd","select="+imgandtext.hm.get("id")+" pos="+position+" len."+imgandtext.hm.get("body1").length()+" title="+imgandtext.hm.get("title"));
				Intent in=new Intent(Main.this,StoryViewActivity.class);
				Bundle bun=new Bundle();
				bun.putString("id", imgandtext.hm.get("id"));
				bun.putString("title", imgandtext.hm.get("title"));
				bun.putString("info", imgandtext.hm.get("info"));
				bun.putString("like", imgandtext.hm.get("like"));
				bun.putString("body1", imgandtext.hm.get("body1"));
				bun.putString("url", imgandtext.hm.get("url"));
				bun.putString("imageurl", imgandtext.hm.get("imageurl"));
				bun.putString("author", imgandtext.hm.get("author"));
				bun.putString("date", imgandtext.hm.get("date"));
				in.putExtras(bun);	
				startActivity(in);	
			}
		 
	  });
	  // Initialises the offers manager and copies its current point balance into Const.score.
	  AppOffersManager.init(this, "YOUR_APP_ID", "YOUR_APP_SECRET", false);
	  Const.score=AppOffersManager.getPoints(con);
	  list.setOnScrollListener(new OnScrollListener(){

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		     lastItem=firstVisibleItem+visibleItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A page is requested only when the list comes to rest on its last row. For example,
			// with 20 rows, first visible 15 and 5 visible gives lastItem 20. Once Const.endid is
			// 1 or lower, no further page is requested.
			if(lastItem==adapter.getCount()&& scrollState==OnScrollListener.SCROLL_STATE_IDLE){
				  P.debug_t("cmd","end="+scrollState+" "+b_requestnext);
				if(b_requestnext &&Const.endid>1){
				b_requestnext=false;
				_handler.sendEmptyMessage(Main.requestnext);
					}
			}
			
		}
		  
		  
	  });
	  
	}
	
	/**
	 * Acts only while the input manager reports itself active; it relies on onCreate having set
	 * _inputMethodManager.
	 */
	public void hideVirtualKeyboard(IBinder binder) 
	{

		if (_inputMethodManager.isActive()) {
		  _inputMethodManager.hideSoftInputFromWindow(binder, 0);
		}
	}
	public void showVirtualKeyboard(View view) 
	{	
		  if (_inputMethodManager != null) {
		    if (_inputMethodManager.isActive() && view != null) {

		    	_inputMethodManager.showSoftInput(view, 0);

		    }
		  }
	}
	/**
	 * Runs from the additem case on the main thread, wrapping the story in a row object and
	 * refreshing the list.
	 */
	public void addItemtoAdapter(Story story){
		adapter.add(new ListItemObj(story));
	      adapter.notifyDataSetChanged();  
	}
  /**
   * Saves each row's Story, in list order, under the key that the init case reads back.
   */
  public void onSaveInstanceState(Bundle outState) {
		 super.onSaveInstanceState(outState); 
		 int c=adapter.getCount();
		 Story[] s=new Story[c];
		 for(int i=0;i<c;i++){
			 s[i]= adapter.getItem(i).story;
		 }
		outState.putParcelableArray("com.story",s);
	}
	public synchronized void delItem(int i){
	}
@Override
public boolean handleMessage(Message msg) {
	pubobj=msg.obj;
	P.debug_t("cmd","what."+msg.what );
	switch(msg.what){
		// After 10 ms, shows the loading bar and requests the home document. On success, the
		// progress dialog closes a second later. On failure, endload re-arms paging, an error
		// dialog is shown, and the progress dialog closes after half a second.
		case requesthome:
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					loadlayout.setVisibility(View.VISIBLE);
				   try{
							hp.excehome("http://www.storyserver.example:8080/myapp/Story?type=0&home=1");	
							  new Handler().postDelayed(new Runnable(){

										@Override
										public void run() {
											  _handler.sendEmptyMessage(Main.closemydialog);
										}
									  
								  },1000);
			  }catch (Exception e2) {
					_handler.sendEmptyMessage(Main.endload);
					_handler.sendEmptyMessage(connecterror);
					   new Handler().postDelayed(new Runnable(){

								@Override
								public void run() {
									  _handler.sendEmptyMessage(Main.closemydialog);

								}
							  
						  },500);
					
				}
					
				}
			},10);
			
			break;
		case additem:
			Story story=(Story)pubobj;
			addItemtoAdapter(story);
			break;
		// The loading bar is shown before the request starts. For example, endid 57 requests start
		// 56, end 47, and endid 5 gives start 4 with end -5 clamped to 0.
		case requestnext:
			   _handler.sendEmptyMessage(startload);
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {
					  // next page: up to ten stories below the last loaded id
					  int startidx=Const.endid-1;
					  int endidx=Const.endid-10;
					  if(endidx<0){
						  endidx=0;
					  }
					  
					try{
						hp.exce("http://www.storyserver.example:8080/myapp/Story?type=0&home=0&start="+startidx+"&end="+endidx);
					}catch (Exception e) {
						_handler.sendEmptyMessage(endload);	
						_handler.sendEmptyMessage(connecterror);
					}
					
				}
			},100);
			break;
		// Ends a load: it re-arms paging and hides the loading bar.
		case endload:
			b_requestnext=true;
			loadlayout.setVisibility(View.GONE);
			break;
		// Clears arraylist, the list handed to the adapter at construction, then redraws.
		case clearlist:
			arraylist.clear();
			adapter.notifyDataSetChanged();
			break;
		case closemydialog:
            MyDialog.dismiss();				
			break;
		// A non-null obj is the saved bundle from onCreate; null means a fresh start.
		case init:
				if(pubobj!=null){
					 b_requestnext=true;
					 loadlayout.setVisibility(View.VISIBLE);
					 // The bundle is copied into a final local because pubobj is overwritten by
					 // the next message handled before the runnable runs.
					 final Object saved=pubobj;
					 new Handler().postDelayed(new Runnable(){
							@Override
							public void run() {
								Story s;
								  Parcelable sto[]=((Bundle)saved).getParcelableArray("com.story");
								  // Each story sets Const.endid in turn, so it ends at the last
								  // row's id, which is where paging resumes. An id that fails to
								  // parse leaves the previous value.
								  for(int i=0;i<sto.length;i++){
									  s=(Story)sto[i];
									  try{
										  Const.endid=Integer.parseInt(s.id);
									  }catch (Exception e) {
										  e.printStackTrace();
									}
									 _handler.sendMessage(_handler.obtainMessage(additem,s));
								  }
								b_requestnext=true;
								P.debug_t("cmd","AAAAA"+sto.length);
								// Queued after every additem from the loop, so the loading bar
								// hides only once all restored rows have been handled.
								_handler.sendEmptyMessage(endload);
							}
						},10);
				}else{
					P.debug_t("cmd", "BBBB");

				 new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							 Animation anim= AnimationUtils.loadAnimation(con, R.anim.loadanim);
							 ImageView loadimg=(ImageView)MyDialog.findViewById(R.id.ImageView02);
						      loadimg.startAnimation(anim);	
						}
					},10);
				
				  // Parses the saved home.xml if it exists, otherwise the bundled Test.xml asset;
				  // errors are only printed.
				  new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							
		  
							try{
								homexml=SaveData.read(con, "home.xml");
								if(homexml!=null){
									hp.parser(homexml);
									  _handler.sendEmptyMessage(startload);
									P.debug("cmd","read home len="+homexml.length);
								}else{
									hp.parser(Tools.getAssetFile(con, "Test.xml"));
									  _handler.sendEmptyMessage(startload);
								}
								
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							// Sent whether or not the local parse succeeded, so the server is
							// always asked for the home page.
							_handler.sendEmptyMessage(Main.requesthome);
						}
						
					},10);
				}
			
		
			
			break;
		// Builds the exit dialog: yes dismisses it and finishes the activity, while no only
		// dismisses it.
		case showexitdia:
			 dialog= new Dialog(this);
	          try{
		          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	          }catch (Exception e) {
				e.printStackTrace();
			}
	          dialog.setContentView(R.layout.dialog);
	           // Setting the custom title layout is wrapped so that any exception is printed and
	           // the dialog is still shown.
	           try{
	        	   dialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.dialog_title);
	          }catch (Exception e) {
				e.printStackTrace();
			}
	          dialog.setTitle("退出");
	          final Dialog exitdia=dialog;
	          Button ok=(Button)dialog.findViewById(R.id.yes);
	          Button no=(Button)dialog.findViewById(R.id.no);
	          ok.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
					  exitdia.dismiss();
					  finish();
					   
					}
	        	  
	          });
	          no.setOnClickListener(new android.view.View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
					exitdia.dismiss();
					   
					}
	        	  
	          });
	          dialog.show();
			break;
		// Toggles the extra menu between shown and gone.
		case showmoremenu:
		
		    if(moremenu.getVisibility()==View.GONE){
		    	moremenu.setVisibility(View.VISIBLE);		
		    }else moremenu.setVisibility(View.GONE);	
		    break;
		case hidemoremenu :	
		    	moremenu.setVisibility(View.GONE);	
		    break;
		 // Hides the extra menu first, then shows the about text followed by the device id; the
		 // string concatenation turns a null id into the text "null".
		 case msgabout :
			  _handler.sendEmptyMessage(hidemoremenu);
			  TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
			  String IMEI=""+telephonyManager.getDeviceId();
			  showdialog(""+con.getString(R.string.about),con.getString(R.string.saboutcon)+"\nIMEI:"+IMEI);
		    break;
		    case msghelp :
				   _handler.sendEmptyMessage(hidemoremenu);
				   showdialog(""+con.getString(R.string.help),""+con.getString(R.string.shelp));	
			 break;	    
		    case msgset :
		    	  _handler.sendEmptyMessage(hidemoremenu);
		    	  Intent in=new Intent(this,SetingActivity.class);
		    	  startActivity(in);
		    	
		    	 break;	 
		    case msgrandom :
		    	Intent in2=new Intent(this,RandomActivity.class);
		    	startActivity(in2);
		    	 break;   	 
		    case startload :	
		    	loadlayout.setVisibility(View.VISIBLE);
		    	break;
		    	 
		    case connecterror:
		    	showdialog("系统消息","连接服务器失败，请稍候再试");
			break;		 
		    // Opens the input bar, focuses it, shows the keyboard and toasts the allowed range 8
		    // to storytotal-5. For example, storytotal 100 allows 8 to 95.
		    case msgbtimecross:
		    	editlayout.setVisibility(View.VISIBLE);
		    	edit.requestFocus();
		    	   showVirtualKeyboard(edit);
		    	   _handler.sendMessage(_handler.obtainMessage(showtoast,"请输入8-"+(Const.storytotal-5)+"的数字进行穿越！") );
		    	break;
        // Closes the input bar, then reads the number. Text that does not parse keeps the default
        // of 20. A value outside 8 to storytotal-5 only shows a toast and returns without starting
        // anything. For example, with storytotal 30, input 26 is rejected.
        case cross:
        	_handler.sendEmptyMessage(closeforum);	
        	hideVirtualKeyboard(edit.getWindowToken());
        	String crosstxt=edit.getText().toString()+"";
        	int crossnum=20;
        	try{
            crossnum=Integer.parseInt(crosstxt);
        	}catch (Exception e1) {
				e1.printStackTrace();
			} 
        	if(crossnum<8|| crossnum>Const.storytotal-5){
        		_handler.sendMessage(_handler.obtainMessage(showtoast,"你输入的数字必须在8-"+(Const.storytotal-5)+"之间") );
        		return false;
        	}
			Intent in3=new Intent(this,RandomActivity.class);
			Bundle bun=new Bundle();
			bun.putInt("crossnum",crossnum);
			in3.putExtras(bun);
	    	startActivity(in3);
	    	// The field is emptied only after an accepted number, so rejected input stays visible.
	    	edit.setText("");
			break;
		case closeforum:
			editlayout.setVisibility(View.GONE);
        	hideVirtualKeyboard(edit.getWindowToken());
			break;	
		// Expects a String obj; the concatenation shows "null" if it is null.
		case showtoast:
			String cons=(String)msg.obj;	
			Toast.makeText(con, cons+"", Toast.LENGTH_SHORT).show();
			break;
		    	
	}
	return false;
}

private void updata() {
	String url="market://search?q=pub:sampleauthor";
	     Uri uri = Uri.parse(url);
     Intent intent = new Intent(Intent.ACTION_VIEW,uri);
     intent.addCategory(Intent.CATEGORY_DEFAULT);
     startActivity(intent);
	
}

/**
 * Back opens the exit dialog instead of closing the activity directly.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	
		_handler.sendEmptyMessage(Main.showexitdia);
		return true;
	} 
	return super.onKeyDown(keyCode, event);
}
	/**
	 * status_item with a story adds it and moves endid to its id, so the next page starts below
	 * the last story received; status_item with null, or any other state, only ends the load.
	 */
	public void netcallback(Object obj,int state){
		// Queues a copy of the story rather than the object passed in. Story.total and the story
		// id are parsed into Const.storytotal and Const.endid; a value that fails to parse leaves
		// the old one in place.
		if(obj!=null&&state==Const.status_item){
			Story sto= ((Story)obj).copy();
			  try{
				  Const.storytotal=Integer.parseInt(Story.total);
			  }catch (Exception e) {
				  e.printStackTrace();
			}
		  try{
			  Const.endid=Integer.parseInt(sto.id);
		  }catch (Exception e) {
			  e.printStackTrace();
		}
		 _handler.sendMessage(_handler.obtainMessage(additem, sto ));
		}else if(state==Const.status_last){
             _handler.sendEmptyMessage(Main.endload);
		}else{
			_handler.sendEmptyMessage(Main.endload);
		}
	}
	public void parserType(int type){
		// parser_home empties the list; the message is queued before any additem the same parse sends,
		// so new stories land in a cleared list.
		if(type==Const.parser_home){
			_handler.sendEmptyMessage(clearlist);

		}
	}
	 public void showdialog(String title,String com){
		 // Shares the dialog field with the exit dialog, so opening one replaces the reference to
		 // the other; each dialog's buttons close the dialog they belong to.
		 dialog= new Dialog(this);
		 final Dialog shown=dialog;
        try{
	          dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }catch (Exception e) {
			e.printStackTrace();
		}
        dialog.setContentView(R.layout.dialog);
         try{
      	   dialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE, R.layout.dialog_title);
        }catch (Exception e) {
			e.printStackTrace();
		}
           // Both buttons just dismiss the dialog they belong to.
           Button ok=(Button)dialog.findViewById(R.id.yes);
          Button no=(Button)dialog.findViewById(R.id.no);
          TextView txtitle=(TextView)dialog.findViewById(R.id.diatitle);
          TextView txcon=(TextView)dialog.findViewById(R.id.diacon);
          txtitle.setText(title);
          txcon.setText(com);
           ok.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
				  shown.dismiss();
				  
				}
     	  
       });
         no.setOnClickListener(new android.view.View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
				shown.dismiss();
				   
				}
       	  
       });
       dialog.show();
		 
	 }
	 
	 /**
	  * Forwards resume and pause to the analytics agent so it can track the session.
	  */
	 @Override
	public void onResume() {
		 super.onResume();
		 MobclickAgent.onResume(this);
	}
	 @Override
	    public void onPause() { 
	        super.onPause();
	        MobclickAgent.onPause(this);
	        
	    }
    
}
