/*
 * Shows the signed-in user's VIP status, balance, display name and avatar, and lets them buy 1, 3,
 * 6 or 12 months of VIP or follow a promotional banner. onCreate sends a logged-out user to Login
 * and finishes. Otherwise it fills the header views and, if online, fetches the banner data on a
 * background thread. Purchase and banner requests run through OkHttp's asynchronous enqueue, store
 * their results in instance fields, then post a numeric code to mHandler, which updates views,
 * saves preferences or opens UserPay on the main thread. A receiver registered in onCreate
 * refreshes the balance after a recharge broadcast and is unregistered in onDestroy.
 */
package com.briledex.dakewenxue.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.item.ItemList;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.briledex.dakewenxue.webview.SingleWeb;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVip extends Allactivity{
	private RelativeLayout aa_fl_onclick;
	private ScrollView aa_sl_txt;
	private EditText rb_et_jine;
	private TextView rb_tv_dashang;
	private TextView rb_tv_bottom;
	private ImageView aa_iv_vipevents;
	private ImageView aa_iv_authorlogo;
	private TextView aa_iv_authorname;
	private TextView aa_iv_vipendtime;
	private TextView au_tv_jine;
	MyReceiver myReceiver;
	/**
	 * Referral uid, defaulting to "0"; onCreate replaces it with the "tjUid" intent extra, and
	 * every purchase request sends it as the tjuid field.
	 */
	private String tjUid = "0";
	/**
	 * Written by the purchase callback on the OkHttp thread just before message 0 is posted, so
	 * the handler reads the values from that same response.
	 */
	private String newjine = "";
	private String newvipendtime = "";
	/**
	 * Banner data written by the netVipEvents callback: vipImg is shown when message 200 arrives,
	 * and vipAdUrl decides where goVipEvents goes.
	 */
	private String vipImg = "";
	private String vipAdUrl = "";
	private String vipMonth = "";
	private String vipPrice = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar tinting is only applied on API 19 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
			  setTranslucentStatus(true);
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintResource(R.color.text_b5003e);//通知栏所需颜色
		}
		setContentView(R.layout.open_vip);
		userData();
		// Registered before the login check, so onDestroy's unregister always has a matching
		// registration, even when the activity finishes at once.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.briledex.dakewenxue");
        registerReceiver(myReceiver, filter);
        if(!loginok){
        	startActivity(new Intent(this, Login.class));
			flyInto();
        	finish();
        }else{
        	aa_iv_vipevents = (ImageView) findViewById(R.id.aa_iv_vipevents);
        	// The banner stays hidden until vipShowhuodong receives an http or https image URL.
        	aa_iv_vipevents.setVisibility(View.GONE);
        	aa_iv_authorlogo = (ImageView) findViewById(R.id.aa_iv_authorlogo);
    		aa_iv_authorname = (TextView) findViewById(R.id.aa_iv_authorname);
    		au_tv_jine = (TextView) findViewById(R.id.au_tv_jine);
        	 // The balance is shown only when points is neither "0.00" nor the literal text
        	 // "null"; otherwise the label is blanked.
        	 if((!points.equals("0.00"))&&(!points.equals("null"))&&(points!=null)){
        		 au_tv_jine.setText("资产：￥ "+points);
              }else{
            	  au_tv_jine.setText("");
              }
        	 aa_iv_vipendtime = (TextView) findViewById(R.id.aa_iv_vipendtime);
           // An empty or "0" end time is treated as not being a VIP.
           if((!vipEndTime.equals(""))&&(!vipEndTime.equals("0"))){
        	   aa_iv_vipendtime.setText("VIP到期时间： "+vipEndTime);
           }else{
        	   aa_iv_vipendtime.setText("您还不是VIP会员");
           }
           // The display name falls back from nickname to username to blank, and each candidate
           // must be neither empty nor the text "null".
           if((!nickname.equals(""))&&(!nickname.equals("null"))&&(nickname!=null)){
        		 aa_iv_authorname.setText(nickname);
              }else if((!username.equals(""))&&(!username.equals("null"))&&(username!=null)){
      			aa_iv_authorname.setText(username);
              }else{
            	  aa_iv_authorname.setText("");
              }
           // Loads the cached user.jpg from external storage, or the bundled user_logo if decoding
           // returns null, and rounds either one with radius 100; any exception leaves the
           // layout's default image.
           try {
        	   File path = Environment.getExternalStorageDirectory();
               if(path.exists()){
            	   Bitmap bmp = BitmapFactory.decodeFile(path + "/dakewenxue/image/user.jpg", null);
            	   if(bmp!=null){
            		   aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(bmp, 100));
            	   }else{
           			Bitmap bmpxt=((BitmapDrawable)getResources().getDrawable(R.drawable.user_logo)).getBitmap();
           			aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(bmpxt, 100));
            	   }
               }
           } catch (Exception e) {
           }
           
           // The banner request is made only when a network is available.
           if(isNetworkAvailable(this)){
       		vipEventsShow();
       	}
		try {
			// getStringExtra returns null when the extra is absent, so the check below restores
			// the "0" default.
			tjUid = getIntent().getStringExtra("tjUid");
		} catch (Exception e) {
		}
		if (tjUid == null) {
			tjUid = "0";
		}
        }
	}
	
	/**
	 * 进入充值
	 * @param view
	 */
	public void goOnUserPay(View view){
		Intent intent = new Intent();
		intent.setClass(OpenVip.this, UserPay.class);
		startActivity(intent);
		flyInto();
	}
	/**
	 * 进入活动
	 * @param view
	 */
	public void goVipEvents(View view){
		try {
			// Reloads user data, then routes on vipAdUrl. Empty buys one month with the banner
			// flag. An http or https URL opens SingleWeb. "activity_<view>_<id>" opens Item or
			// ItemList; for example "activity_itemlist_25" splits into
			// ["activity","itemlist","25"] and opens ItemList with pid "25". A value with too few
			// segments throws, and the exception is swallowed, so nothing happens.
			userData();
			if(vipAdUrl.equals("")){
				// "ok" in the huodong field marks a purchase made through the banner; the plain
				// one-month button sends "no".
				goOpenVipData(userid, tjUid, "1", "ok");
			}else if((vipAdUrl.startsWith("http://"))||(vipAdUrl.startsWith("https://"))){
				if(isNetworkAvailable(this)){
					Intent intent = new Intent(this, SingleWeb.class);
					intent.putExtra("gourl", vipAdUrl);
					startActivity(intent);
					flyInto();
				}else{
					makeTextNoNet();
				}
    		}else{
    			if(vipAdUrl.startsWith("activity")){
    				String[] activityarr = vipAdUrl.split("\\_");
    				String goView = activityarr[1];//跳转视图
    				if(goView.equals("item")){//跳转到章节
    					if((activityarr[2]!=null)&&(!activityarr[2].equals(""))){
    						Intent intent = new Intent();
            				intent.putExtra("pid", activityarr[2]);
            				intent.setClass(this, Item.class);
            				startActivity(intent); 
            				flyInto();
    					}
    				}else if(goView.equals("itemlist")){//跳转到作品
    					if((activityarr[2]!=null)&&(!activityarr[2].equals(""))){
    						Intent intent = new Intent();
            				intent.putExtra("pid", activityarr[2]);
            				intent.putExtra("itemShow","no");
            				intent.putExtra("refrom", "openvip");
            				intent.setClass(this, ItemList.class);
            				startActivity(intent);
    					}
    				}
    			}
    			
    		}
		} catch (Exception e) {
		}
	}
	/**
	 * 开通十二个月VIP
	 * @param view
	 */
	public void openVipOneY(View view){
		// The four purchase buttons differ only in the month count they send.
		if(!loginok){
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else{
			goOpenVipData(userid, tjUid, "12", "no");
		}
    }
	/**
	 * 开通六个月VIP
	 * @param view
	 */
	public void openVipOneMs(View view){
		if(!loginok){
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else{
			goOpenVipData(userid, tjUid, "6", "no");
		}
    }
	/**
	 * 开通三个月VIP
	 * @param view
	 */
	public void openVipOneMt(View view){
		if(!loginok){
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else{
			goOpenVipData(userid, tjUid, "3", "no");
		}
    }
	/**
	 * 开通一个月VIP
	 * @param view
	 */
	public void openVipOneMo(View view){
		if(!loginok){
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else{
			goOpenVipData(userid, tjUid, "1", "no");
		}
    }
	private void vipEventsShow(){
		// Runs the request setup off the main thread; any exception thrown there posts 404.
		Thread netArticle = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					netVipEvents();
				} catch (Exception e) {
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
		});
		netArticle.start();
	}
	private void netVipEvents() {
		// Called before the form is built, which reads token and baseUserid.
		tokenBase();
		userIdBase();
		String articleurl = webDomain + webPhp
				+ "m=wenxue&c=ads&f=vips"
				+ "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder  builder = new FormEncodingBuilder();
		builder.add("token", token);
		builder.add("uid", baseUserid);
		Request request = new Request.Builder().url(articleurl).post(builder.build()).build();
		Call call = client.newCall(request);
		// enqueue returns immediately and the callback runs on an OkHttp worker thread, so it only
		// writes fields and posts to mHandler.
		call.enqueue(new Callback() {
			@Override 
			public void onResponse(Response response) throws IOException {
				try {
						JSONObject jo1 = new JSONObject(response.body().string());
						String statuserror = jo1.getString("statuserror");
						// A status other than "ok", or a JSON error, returns without posting
						// anything, so the banner stays hidden.
						if(!statuserror.equals("ok")){
							return;
						}
						// All four keys must be present; a missing key throws JSONException and
						// skips message 200.
						vipAdUrl = jo1.getString("openurl").trim();
						vipImg = jo1.getString("openImg").trim();
						vipMonth = jo1.getString("opentime").trim();
						vipPrice = jo1.getString("paymoney").trim();
					} catch (JSONException e) {
						return;
					}
					mHandler.obtainMessage(200).sendToTarget();
			}
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}
	@Override
	public void goUserPay(){
		Intent intent = new Intent();
		intent.setClass(OpenVip.this, UserPay.class);
		startActivity(intent);
		flyInto();
	}
	private void sgoUserPay(){
		Intent intent = new Intent();
		intent.setClass(OpenVip.this, UserPay.class);
		startActivity(intent);
		flyInto();
	}
	/**
	 * Codes: 0 means the purchase succeeded, 301 means the balance is too low (toast, then
	 * UserPay), 401 means the purchase failed, 200 means banner data is ready, and 404 means a
	 * request or data failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 301:
				makeTextinfo("账户资金余额不足");
				sgoUserPay();
				break;
			case 401:
				makeTextinfo("开通VIP失败");
				break;
			case 200:
				vipShowhuodong(vipImg);
				break;
			case 404:
				makeTextinfo("获取数据失败");
				break;
			case 0:
				// Persists and displays the end time and balance that the purchase callback stored
				// before posting 0.
				goVIPbaocun("1",newvipendtime,newjine);
				makeTextinfo("恭喜开通VIP成功");
				break;
			}
		}
	};
	private void vipShowhuodong(String url) {
		// Only an http or https URL is loaded; NetImageShow fetches it into the banner view.
		if((!url.equals(""))&&(url!=null)&&((url.startsWith("http://"))||(url.startsWith("https://")))){
			aa_iv_vipevents.setVisibility(View.VISIBLE);
			NetImageShow it = new NetImageShow(aa_iv_vipevents,false);
    		it.execute(url); 
		}
	}
	public void goOpenVipData(String mUid,String mtjuid,String mopentime,String mhuodong) {
		// Each field is encrypted with Basekeyaes and hex-encoded; if one step throws, it and
		// every later field stay "" and are sent empty.
		Basekeyaes basekeyaes = new Basekeyaes();
		String baseuid = "";
		String basetjuid = "";
		String baseopentime = "";
		String basehuodong = "";
		String dakewenxuebase = "";
		try {
			// The token's plaintext is the current time in milliseconds plus "_app.token", so it
			// differs on each request.
			dakewenxuebase = System.currentTimeMillis() + "_app.token";
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(dakewenxuebase));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(mUid));
			baseopentime = Basekeyaes.bytesToHex(basekeyaes.encrypt(mopentime));
			basehuodong = Basekeyaes.bytesToHex(basekeyaes.encrypt(mhuodong));
			basetjuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(mtjuid));
		} catch (Exception e1) {
		}
		String HTTPURLtj = webDomain + webPhp
				+ "m=wenxue&c=openvip"
				+ "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder  builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		builder.add("tjuid", basetjuid);
		builder.add("opentime", baseopentime);
		builder.add("huodong", basehuodong);
		builder.add("token", dakewenxuebase);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request); 
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// "ok" means success and carries the new balance and end time; "8" means
					// insufficient funds; any other status means failure. A JSON error posts
					// nothing.
					if(statuserror.equals("ok")){
						// The value is discarded, but the call requires the key: a missing "uid"
						// throws and no message is sent.
						jo1.getString("uid");
						newjine = jo1.getString("jine");
						newvipendtime = jo1.getString("vipendtime");
						mHandler.obtainMessage(0).sendToTarget();
					}else if(statuserror.equals("8")){
						mHandler.obtainMessage(301).sendToTarget();
					}else{
						mHandler.obtainMessage(401).sendToTarget();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}
	public void goVIPbaocun(String isvip,String vipendtime,String prices){
		// Broadcasts the app action with the shared key "vipok"; this activity's own MyReceiver
		// also gets it but acts only on "recharge".
		BroadInterface.setKey("vipok");
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		sendBroadcast(intent);
		aa_iv_vipendtime.setText("VIP到期时间： "+vipendtime);
		au_tv_jine.setText("资产：￥ "+prices);
		// Writes isvip, jine and vipendtime to the "userData" preferences; commit writes
		// synchronously.
		SharedPreferences userdata = getSharedPreferences("userData",0);
		SharedPreferences.Editor editor=userdata.edit();
		editor.putString("isvip", isvip);
		editor.putString("jine", prices);
		editor.putString("vipendtime", vipendtime);
		editor.commit();
	}
	public void goOpenVips(){
		// Restarts this screen with the current referral uid carried as the "tjUid" extra.
		Intent intent = new Intent();
		intent.putExtra("tjUid", tjUid);
		intent.setClass(OpenVip.this, OpenVip.class);
		startActivity(intent);
		flyInto();
	}
	public class MyReceiver extends BroadcastReceiver {
		@Override  
	    public void onReceive(Context context, Intent intent) {//收到充值广播后刷新资产
	    	// The action string is shared by several broadcasts, so the key stored in
	    	// BroadInterface decides; the new balance is read from BroadInterface's value.
	    	if(BroadInterface.getKey().equals("recharge")){
	    		userData();
				au_tv_jine.setText("资产：￥"+BroadInterface.getValue());
	    	}
	    }  
	}  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate.
		unregisterReceiver(myReceiver);
	}
}
