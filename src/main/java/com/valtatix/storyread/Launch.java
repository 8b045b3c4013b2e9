/*
 * Splash screen that shows the launch layout. After 700 ms it stores the device model in Const.ua,
 * starts Main and finishes itself, so Back does not return here.
 */
package com.valtatix.storyread;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.valtatix.comm.Const;

public class Launch extends Activity  implements Handler.Callback{
	public Handler _handler=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.launch);    
        _handler=new Handler(this);
		_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
         	   Const.ua = "" + Build.MODEL;
         	   Intent in = new Intent(Launch.this,Main.class);
               startActivity(in);
        	   finish();
            }
            }, 700);
    }
	/**
	 * No message is handled; returning false leaves each one to the Handler's default.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
