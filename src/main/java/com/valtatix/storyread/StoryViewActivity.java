/*
 * Shows one story, passed in the launching Intent's extras, as generated HTML in a WebView, with
 * buttons and in-page pseudo-links for liking, saving, sharing, copying, commenting and reading
 * comments. Each action, whether from a button, the options menu or a link, becomes a Handler
 * message, and handleMessage acts on it on the main thread. Network work runs on plain background
 * threads, which report back through the same Handler. The comment count is fetched via
 * HttpConnector and arrives in netcallback. A points dialog trades offer points for an ad-free
 * period, stored as an end time in seconds.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtatix.comm.Const;
import com.valtatix.comm.NetCallBack;
import com.valtatix.comm.Story;
import com.valtatix.net.HttpConnector;
import com.valtatix.ui.CommUi;
import com.valtatix.util.DBAdapter;
import com.valtatix.util.MD5;
import com.valtatix.util.P;
import com.valtatix.util.SaveData;
import com.valtatix.util.SettingPreinfo;
import com.valtatix.util.Tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.youmi.android.appoffers.AppOffersManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own Handler callback, so message codes below are handled in handleMessage, and as
 * the HttpConnector callback, so server results reach netcallback.
 */
public class StoryViewActivity extends Activity implements Handler.Callback,NetCallBack {

	/**
	 * bunonclick matches these buttons by reference, so each must be the instance found in
	 * onCreate.
	 */
	Button ding = null, collect = null, forum = null, lookforum = null,
			close = null, ok = null, share = null, copy = null,removead=null;
	WebView web = null;
	StringBuffer sbuf = null;
	TextView title = null;
	/**
	 * Replaced by the "id" extra in loadstory. It keys every server URL, the comment-answer flag
	 * and the forum screen.
	 */
	String storyid = "1";
	/**
	 * Message codes for handleMessage. They must stay distinct, because the switch picks its case
	 * by value alone.
	 */
	public static final int viewtoforum = 8;
	Handler handler = null;
	public static final int loadstory = 1;
	public static final int startload = 2;
	public static final int endload = 3;
	public static final int startding = 4;
	public static final int showforum = 5;
	public static final int sendforum = 6;
	public static final int closeforum = 7;
	public static final int getforumnums = 17;
	public static final int setforumnums = 18;
	public static final int collectaction = 9;
	public static final int showtoast = 16;
	public static final int sharestory = 19;
	public static final int copytxt = 20;
	LinearLayout loadlayout = null, editlayout = null,adlayout=null;
	EditText edit = null;
	/**
	 * Holds the "url" extra. A value starting with "*ans" marks a story with a hidden answer,
	 * which unlocks once a comment is posted.
	 */
	String answer = "";
	Context con = null;
	String titlename = "";
	HttpConnector hp=null;

	/**
	 * Maps each button to a Handler message, so clicks, menu items and page links share one code
	 * path.
	 */
	OnClickListener bunonclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == ding) {
				handler.sendEmptyMessage(startding);
			} else if (v == forum) {
				handler.sendEmptyMessage(showforum);
			} else if (v == ok) {
				handler.sendEmptyMessage(sendforum);
			} else if (v == close) {
				handler.sendEmptyMessage(closeforum);
			} else if (v == lookforum) {
				handler.sendEmptyMessage(viewtoforum);
			} else if (v == collect) {
				handler.sendEmptyMessage(collectaction);
			} else if (v == copy) {
				handler.sendMessage(handler.obtainMessage(copytxt));
			} else if (v == share) {
				handler.sendMessage(handler.obtainMessage(sharestory));
			} else if(v==removead){  
				// Refreshes the point balance before showing the dialog. Unlike removeadlogic,
				// this branch shows the exchange offer even while an ad-free period is still
				// running.
				Const.score=AppOffersManager.getPoints(StoryViewActivity.this);
				int remonth=SaveData.getValue(con, removeendtime);
				String title="去广告";
				String con1 = "您的当前积分";
				String con2=",100积分可兑换1个月的去广告时间\n你的去广告有效期到：";
				con2+= Tools.getTimes(remonth);
				String leftcmd = "" + getString(R.string.changescore);
				String rightcmd = "" + getString(R.string.cancel);
				showremoveaddialog(title, con1+Const.score+con2, leftcmd, rightcmd);
			}			
		}
	};
	private InputMethodManager _inputMethodManager = null;
	/**
	 * Preference key for the ad-free end time, stored as whole seconds since the epoch.
	 */
	String removeendtime="removeadendtime";
	/**
	 * One month counted as 30 days of seconds, 2,592,000, which fits in an int.
	 */
	int onemon=60*60*24*30;
	/**
	 * Comment count shown on the "look" button. It is saved across recreation and raised by one
	 * after each successful post.
	 */
	int forumnums=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The no-title feature must be requested before setContentView, or Android rejects the
		// request.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setContentView(R.layout.storyview);
		con = getApplicationContext();
		web = (WebView) findViewById(R.id.viewstoryweb);
		title = (TextView) findViewById(R.id.channel_title);
		loadlayout = (LinearLayout) findViewById(R.id.loadlayout);
		editlayout = (LinearLayout) findViewById(R.id.editlayout);
		edit = (EditText) findViewById(R.id.editpinglun);
		ok = (Button) findViewById(R.id.ok);
		close = (Button) findViewById(R.id.close);
		ok.setOnClickListener(bunonclick);
		close.setOnClickListener(bunonclick);
        // Passes this activity as the callback, so the comment-count reply comes back in
        // netcallback.
        hp=new HttpConnector(con,this);
		ding = (Button) findViewById(R.id.ding);
		collect = (Button) findViewById(R.id.shouchang);
		forum = (Button) findViewById(R.id.pinglun);
		lookforum = (Button) findViewById(R.id.chakanpinglun);
		share = (Button) findViewById(R.id.share);
		copy = (Button) findViewById(R.id.copy);
		removead=(Button) findViewById(R.id.removead);
		adlayout=(LinearLayout) findViewById(R.id.adlinearlayout);
		share.setOnClickListener(bunonclick);
		copy.setOnClickListener(bunonclick);
		removead.setOnClickListener(bunonclick);
		Button backbutton = (Button) this.findViewById(R.id.sysback);
		backbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				StoryViewActivity.this.finish();
			}
		});
		ding.setOnClickListener(bunonclick);
		collect.setOnClickListener(bunonclick);
		forum.setOnClickListener(bunonclick);
		lookforum.setOnClickListener(bunonclick);
		// JavaScript is enabled for the WebView. The generated page's actions use plain links,
		// which shouldOverrideUrlLoading intercepts.
		web.getSettings().setJavaScriptEnabled(true);
		handler = new Handler(this);
		// Shows the loading bar only on a fresh start. The restore path relies on setforumnums to
		// hide it.
		if(savedInstanceState == null){
			handler.sendEmptyMessage(startload);
		}
		_inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Loads the story after a 10 ms delay, so it runs after onCreate returns. On restore, the
		// saved count is applied first, and the Bundle is sent as msg.obj so loadstory skips the
		// server fetch.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				if(savedInstanceState != null){
					forumnums=savedInstanceState.getInt("com.story.storyview");
					P.debug_t("cmd", "com.story.storyview="+forumnums);
					handler.sendEmptyMessage(setforumnums);
					handler.sendMessage(handler.obtainMessage(StoryViewActivity.loadstory,savedInstanceState));
				}else
					handler.sendEmptyMessage(StoryViewActivity.loadstory);
			}
		},10);
		
		// Reads the offer points and decides about ads shortly after start. Const.score is shared
		// with the removal dialog's math.
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				Const.score=AppOffersManager.getPoints(StoryViewActivity.this);
				removeadlogic();
			}
		},10);
		
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}
			// Links whose URL starts with one of the ";" prefixes written by loadstory are turned
			// into Handler messages. URLs starting with "http" open in an outside app. Returning
			// true stops the WebView from loading the URL; any other URL returns false and loads
			// normally.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				P.debug("cmd", "url:"+url);
				boolean isrun =false;
				if (url.startsWith(";ding")) {
					handler.sendEmptyMessage(startding);
					isrun= true;
				} else if (url.startsWith(";collect")) {
					handler.sendEmptyMessage(collectaction);
					isrun= true;
				} else if (url.startsWith(";sendfroum")) {
					handler.sendEmptyMessage(showforum);
					isrun= true;
				} else if (url.startsWith(";look")) {
					handler.sendEmptyMessage(viewtoforum);
					isrun= true;
				}
				else if (url.startsWith(";share")) {
					handler.sendMessage(handler.obtainMessage(sharestory));
					isrun= true;
				}
				else if (url.startsWith(";copy")) {
					handler.sendMessage(handler.obtainMessage(copytxt));
					isrun= true;
				}
				else if (url.startsWith("http")) {
					Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(myIntent);
					isrun= true;
				}
				else if(url.startsWith(";ans")){
					// The answer is shown only after this story has been marked as commented on,
					// which sendforum does on a successful post.
					if(SettingPreinfo.getisSendFroum(con, storyid))
						CommUi.showdialog(StoryViewActivity.this, "答案", ""+answer);
					else{
						handler.sendMessage(handler.obtainMessage(showtoast, "评论后才能查看答案！"+storyid));
					}
						isrun= true;
				}
				return isrun;
			}
		});
	}
	
	/**
	 * Compares the stored end time in seconds with now. At or before the end, the ad bar is hidden
	 * and the end date is shown. Otherwise, including when nothing is stored, the exchange dialog
	 * opens.
	 */
	private void removeadlogic(){
		int remonth=SaveData.getValue(con, removeendtime);
		if(System.currentTimeMillis()/1000<=remonth){
			adlayout.setVisibility(View.GONE);
			Toast.makeText(con, "去广告到："+Tools.getTimes(remonth), Toast.LENGTH_LONG).show();
		}else{
			String title="去广告";
			String con1 = "您的当前积分";
			String con2=",100积分可兑换1个月的去广告时间\n你的去广告有效期到：";
			con2+= Tools.getTimes(remonth);
			String leftcmd = "" + getString(R.string.changescore);
			String rightcmd = "" + getString(R.string.cancel);
			showremoveaddialog(title, con1+Const.score+con2, leftcmd, rightcmd);
		}
	}
	
	/**
	 * Hides the keyboard only while the input method is active. It uses a window token, so the
	 * view itself need not have focus.
	 */
	public void hideVirtualKeyboard(IBinder token) {
		if (_inputMethodManager.isActive()) {
			_inputMethodManager.hideSoftInputFromWindow(token, 0);
		}
	}

	/**
	 * Both the manager and the view must be non-null, and the input method active, before the
	 * keyboard is asked to show.
	 */
	public void showVirtualKeyboard(View view) {
		if (_inputMethodManager != null) {
			if (_inputMethodManager.isActive() && view != null) {
				_inputMethodManager.showSoftInput(view, 0);
			}
		}
	}
	
	/**
	 * Keeps only the comment count. Everything else is rebuilt from the Intent extras when the
	 * activity is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("com.story.storyview", forumnums);
	}
	
	Dialog dialog;
	/**
	 * Builds a custom dialog from R.layout.dialog. The left button spends points for ad-free
	 * months, and the right button opens the offer wall to earn more.
	 */
	public void showremoveaddialog(String title, String com, String leftcmd,
			String rightcmd) {
		dialog = new Dialog(this);
		try {
			// Requested before setContentView, the order the Dialog window requires. Failures are
			// only logged, so the dialog still shows.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog.setContentView(R.layout.dialog);
		try {
			dialog.getWindow().setFeatureInt(Window.FEATURE_NO_TITLE,
					R.layout.dialog_title);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Button ok = (Button) dialog.findViewById(R.id.yes);
		Button no = (Button) dialog.findViewById(R.id.no);
		TextView txtitle = (TextView) dialog.findViewById(R.id.diatitle);
		TextView txcon = (TextView) dialog.findViewById(R.id.diacon);
		txtitle.setText(title);
		txcon.setText(com);
		ok.setText(leftcmd);
		no.setText(rightcmd);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				// Whole months only. For example, a score of 250 gives 2 months, costs 200 points,
				// and leaves 50.
				int month=Const.score/100;
				if(month>0){
					int endremoveadtime=0;
					// Now in seconds. A nonzero Const.ctime replaces the device clock as the
					// starting point.
					int currenttime=(int) (System.currentTimeMillis()/1000);
					if(Const.ctime!=0){
						currenttime=Const.ctime;
					}
					int rmoveendtime=SaveData.getValue(con, removeendtime);
					// With no end stored, or one already past, the months count from now.
					// Otherwise they extend the current end. Example: 2 months from now T gives T
					// + 5,184,000.
					if((rmoveendtime==0)||(rmoveendtime<currenttime)){
						endremoveadtime=onemon*month+currenttime;
					}else{
						endremoveadtime=onemon*month+rmoveendtime;
					}
					// The new end is saved before the points are spent, and the ad bar is hidden
					// on a later Handler turn.
					SaveData.setValue(con, removeendtime, endremoveadtime);
					AppOffersManager.spendPoints(con, 100*month);
					handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								adlayout.setVisibility(View.GONE);
							}
					},10);
				}else{ 
					Toast.makeText(con, "积分"+Const.score+"，不足100", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Declining refreshes the point balance and opens the offer wall, where more points can be
		// earned.
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Const.score=AppOffersManager.getPoints(StoryViewActivity.this);
				Toast.makeText(StoryViewActivity.this, "100积分去广告一个月", Toast.LENGTH_LONG).show();
				AppOffersManager.showAppOffers(StoryViewActivity.this);
			}
		});
		dialog.show();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread. Cases that touch the network start their own Thread and post
		// results back here. Returning false lets the Handler's own handleMessage run as well.
		switch (msg.what) {
		case loadstory:
			Intent in = getIntent();
			Bundle bun = in.getExtras();
			// Assumes the launching Intent carries extras. The story fields are all read from this
			// Bundle.
			storyid=bun.getString("id");
			
			sbuf = new StringBuffer();
			sbuf.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>");
			sbuf.append("<body " + "  width=100% height=100% >");
			// Each text field passes through htmlText, so markup in story data is shown as text,
			// not parsed.
			sbuf.append("<h3>作者:" + htmlText(bun.getString("author")) + "</h3>");
			sbuf.append("<p>时间:" + htmlText(bun.getString("date")) + "</p>");
			if(Const.SHOWPIC){
				if(SettingPreinfo.getIsLoadPic(con)){ 
						// The picture is a local file named by the MD5 of the image URL. It is
						// shown only when both the global flag and the user setting allow
						// pictures.
						sbuf.append("<img src=\"file:///sdcard/storyread/"+MD5.toMD5(bun.getString("imageurl"))+"\"/>");
				}
			}
			sbuf.append("<p>" + htmlText(bun.getString("body1")) + "</p>");
			answer = bun.getString("url");
			P.debug("cmd", "a:"+answer);
			if (answer != null) {
				// The "view answer" link appears only for stories whose url extra starts with
				// "*ans". Its ";ans" target is handled in shouldOverrideUrlLoading.
				if (answer.startsWith("*ans"))
					sbuf.append("<p>"
							+ "<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";ans\">查看答案</a>"
							+ "</p>");
			}
			sbuf.append("<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";ding\">顶一下</a>");
			sbuf.append("<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";collect\">收藏</a>");
			sbuf.append("<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";sendfroum\">发布评论</a><br/><br/>");
			sbuf.append("<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";look\">查看评论</a>");
			sbuf.append("<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";share\">分享</a>");
			sbuf.append("<a style=\"margin-left:3px;margin-right:3px;margin-top:0px;margin-bottom:0px;\" href=\";copy\">复制</a>");
			sbuf.append("<br/><p>该文章可能有评论哦！</p>");
			sbuf.append("</body></html>");
			// A null base URL with about:blank history means relative links have no base. The ";"
			// action links are caught before they load.
			web.loadDataWithBaseURL(null, sbuf.toString(), "text/html",
					"UTF-8", "about:blank");
			try{
			WebSettings bs=web.getSettings();
			// Applies the user's font size. Any failure is ignored and the page keeps the default
			// size.
			bs.setDefaultFontSize(SettingPreinfo.getFontSize(con));
			}catch (Exception e) {}
			// Color 0 is fully transparent, so the layout behind the WebView shows through.
			web.setBackgroundColor(0);
			titlename=""+bun.getString("title");
			title.setText(titlename);
			// msg.obj is null only on a fresh start, so the comment count is fetched once and not
			// again after recreation.
			if(msg.obj==null){
				handler.sendEmptyMessage(getforumnums);
			}
			handler.sendEmptyMessage(endload);
			break;
		case setforumnums:
			lookforum.setText("查看评论(" + forumnums + ")");
			handler.sendEmptyMessage(endload);
			break;
		case startload:
			loadlayout.setVisibility(View.VISIBLE);
			break;
		case endload:
			loadlayout.setVisibility(View.GONE);
			break;
		case startding:
			// The like is sent by opening and closing the URL on a worker thread, and the reply is
			// never read. The toast shows right away, whatever the request's outcome.
			new Thread() {
				public void run() {
					try {
						String dingurl = "http://www.storyserver.example:8080/myapp/Story?type=4&id="+storyid;
						URL m;
						m = new URL(dingurl);
							m.openStream().close(); 
							P.debug("cmd","ding="+dingurl);
						} catch (MalformedURLException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			Toast.makeText(con, "顶一下", Toast.LENGTH_SHORT).show();
			break;
		case showforum:
			editlayout.setVisibility(View.VISIBLE);
			edit.requestFocus();
			showVirtualKeyboard(edit);
			break;
		case sendforum:
			hideVirtualKeyboard(edit.getWindowToken());
			// The keyboard is hidden on the main thread before the worker starts. The worker posts
			// its toasts back through the Handler.
			new Thread() {
				public void run() {
					String text = ""+edit.getText().toString();
					text = Tools.pressTmark(text);
					// Text left empty after Tools.pressTmark is rejected with a toast, and nothing
					// is sent.
					if (text.length() < 1) {
						handler.sendMessage(handler.obtainMessage(
										showtoast,
										"字数太少至少1个" + storyid));
					} else {
						handler.sendMessage(handler.obtainMessage(
										showtoast,
										"发表评论" + storyid));
						String device="未知";
						try{
							device = Build.MODEL + "@" +Tools.getDeviceNetword(con);
							device=URLEncoder.encode(device,"UTF-8");
							text=URLEncoder.encode(text,"UTF-8");
						}catch(Exception e){
							// If device info or URL encoding throws, the comment text is replaced
							// with "good" before sending.
							text="good";
						}
						// Story id, device and comment go both in the query string and,
						// URL-encoded a second time by UrlEncodedFormEntity, in the POST body.
						String forumurl="http://www.storyserver.example:8080/myapp/Story?type=2&send=1&id="+storyid+"&ua="+device+"&con="+text;
						try {
    						HttpPost httpRequest =new HttpPost(forumurl); 
    		                List <NameValuePair> params = new ArrayList<NameValuePair>( );        
    		                params.add(new BasicNameValuePair("id",""+storyid));
    		                params.add(new BasicNameValuePair("ua",""+device));
    		                params.add(new BasicNameValuePair("con",""+text));
    		                httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
    		                DefaultHttpClient httpclient = new DefaultHttpClient();
    		                httpclient.execute(httpRequest);	
    		                httpclient.getConnectionManager().shutdown();
            				P.debug("cmd","ding="+forumurl);
						} catch (Exception e) {
							e.printStackTrace();
							// A failed post keeps the text and the count, and says so.
							handler.sendMessage(handler.obtainMessage(showtoast, "链接服务器失败，请稍候再试"));
							return;
						}
						// The box is a view of the UI thread, so it is cleared there.
						handler.post(new Runnable() {
							public void run() {
								edit.setText("");
							}
						});
						// The count is raised only after execute returns without an exception.
						// setforumnums then redraws the label on the main thread.
						forumnums++;
						handler.sendEmptyMessage(setforumnums);
						// Commenting on a story that has an answer records the flag, so the ";ans"
						// link shows the answer from then on.
						if(answer!=null){
							if(answer.startsWith("*ans"))
								SettingPreinfo.setisSendFroum(con, storyid); 
						}
					}
				}
			}.start();
			// The edit bar closes at once, before the worker finishes. On failure the typed text
			// stays in the hidden box.
			editlayout.setVisibility(View.GONE);
			break;
		case closeforum:
			editlayout.setVisibility(View.GONE);
			hideVirtualKeyboard(edit.getWindowToken());
			break;
		case viewtoforum: {
			Intent ins = new Intent(this, ViewForumActivity.class);
			// Reuses the bun variable declared in the loadstory case. Both cases share the
			// switch's scope.
			bun = new Bundle();
			bun.putString("id", storyid );
			bun.putString("title", titlename );
			bun.putString("answer", answer);
			ins.putExtras(bun);
			startActivity(ins);
			break;
		}
		case collectaction:
			DBAdapter db=null;
			try{
			Story story =new Story();
			Bundle bund=getIntent().getExtras();
			story.id=bund.getString("id");
			story.title=bund.getString("title");
			story.info=bund.getString("info");
			story.body1=bund.getString("body1");
			story.url=bund.getString("url");
			story.like=bund.getString("like");
			story.imgurl=bund.getString("imageurl");
			story.author=bund.getString("author");
			story.date=bund.getString("date");
			db = new DBAdapter(con);
			db.open();
			// Inserts only when the id is not yet stored, so saving the same story twice keeps one
			// row. The toast shows either way.
			if(!db.ishave(story.id))
				db.my_insert(story);
			Toast.makeText(con, "收藏" + story.id, Toast.LENGTH_SHORT).show();
			} catch (Exception e2) {
				e2.printStackTrace();
			} finally {
				// The database is closed in finally whether or not the insert threw. Close errors
				// are swallowed.
				if (db != null)
					try {
						db.close();
					} catch (Exception e) {
					}
			}
			
			break;
			
		case showtoast:
			String cons=(String) msg.obj;
			Toast.makeText(con, "" + cons, Toast.LENGTH_SHORT).show();
			break;
		// Shows the loading bar, then fetches on a worker thread. Success reaches netcallback,
		// which sends setforumnums and hides the bar. An exception hides the bar directly.
		case getforumnums:
			handler.sendEmptyMessage(StoryViewActivity.startload);
			new Thread(){
				@Override
				public void run() {
					try {
						hp.excehome("http://www.storyserver.example:8080/myapp/Story?type=1&id="+storyid, Const.parser_forumnums);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(endload);
					} 
				}
			}.start();
			break;
		case sharestory:
			// Shares the title and body as plain text through the system chooser. The recipient
			// list is a single empty address.
			Bundle bun2=getIntent().getExtras();
			String title=bun2.getString("title");
			bun2.getString("info");
			String body1=bun2.getString("body1");
			Intent it = new Intent(Intent.ACTION_SEND);
			String[] tos = { "" };
			it.putExtra(Intent.EXTRA_EMAIL, tos);
			it.putExtra(Intent.EXTRA_SUBJECT, "我在《故事汇》看见一个很有意思的发给你看看");
			it.putExtra(Intent.EXTRA_TITLE, ""+title);
				it.putExtra(Intent.EXTRA_TEXT, "" + body1);
			it.setType("text/plain"); // /纯文本
			startActivity(it);
			break;
		case copytxt:
			selectAndCopyText();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * String.valueOf turns a missing extra into the text "null" instead of throwing, before HTML
	 * escaping.
	 */
	private static String htmlText(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

    public void selectAndCopyText()
    {
        try
        {
            // Pressing shift puts the WebView into text-selection mode
            KeyEvent shiftPressEvent = new KeyEvent(0, KeyEvent.KEYCODE_SHIFT_LEFT);
            // The key event is sent straight to the WebView. Any exception is rethrown as an
            // AssertionError.
            shiftPressEvent.dispatch(web);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.viewstorymenu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Copy and share from the menu reuse the same Handler messages as the buttons and page
		// links.
		switch (item.getItemId()) {
		case R.id.copy:
			handler.sendMessage(handler.obtainMessage(copytxt));
			break;
		case R.id.share:
			handler.sendMessage(handler.obtainMessage(sharestory));
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void netcallback(Object obj, int control) {
		// Expects a Story from the forum-count parser. If the count does not parse, forumnums
		// keeps its old value, but setforumnums is still sent so the loading bar hides.
		if(obj!=null){
			Story s=(Story) obj;
			s=s.copy();
			if(s!=null){
				try{
				forumnums=Integer.parseInt(s.forumnums);
				}catch (Exception e) {}
				handler.sendMessage(handler.obtainMessage(setforumnums,s));
			}
		}	
	}
	@Override
	public void parserType(int type) {	
	}
}
