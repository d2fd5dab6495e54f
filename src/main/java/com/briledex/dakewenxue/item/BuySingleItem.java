/*
 * Shows a confirmation screen for buying one article with the account balance, filled from the
 * launching intent's extras. It also offers VIP upsell text and an ad banner. On create it
 * registers a receiver for ACTION, then starts the ad request. OkHttp callbacks run off the main
 * thread, so they store results in fields and post codes to mHandler, which does all screen work.
 * A successful purchase saves the new balance, then broadcasts the "buyok" key through
 * BroadInterface and ACTION before closing. Recharge or VIP broadcasts from other screens update
 * this screen while it is open.
 */
package com.briledex.dakewenxue.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.user.Setting;
import com.briledex.dakewenxue.user.UserPay;
import com.briledex.dakewenxue.webview.SingleWeb;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

//供用户确认使用积分订阅当前文章
public class BuySingleItem extends Allactivity {
	
	private ImageView tl_ib_close;
	private ImageView aa_iv_authorlogo,aa_iv_vipevents;
	private TextView  aa_iv_authorname,au_tv_jine,aa_iv_title,aa_iv_vipendtime;
	private TextView aa_iv_vipopen,aa_iv_buynow;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	MyReceiver myReceiver;
	
	Long proid = 0L;
	String tjUid = "0";			// 推荐人

	String prices = "0",title = "" ,author_name = "";
	String pidimg = "",ispidvip = "",newjine = "";
	/**
	 * Set only by the receiver after a "vipok" broadcast; when true, goBuyItem skips the server
	 * purchase.
	 */
	boolean isopenvipsok = false;
	
	/**
	 * Written on the OkHttp callback thread in netVipEvents, then read on the main thread after
	 * message 1000 is posted.
	 */
	private String  vipImg = "",vipAdUrl = "",vipActivity = "";
	
	View ov_fl_openvip;
	
	/**
	 * A no-argument Handler binds to the thread that builds it; that is the main thread here, so
	 * UI calls in these cases are allowed. Codes 201, 301 and 401 come from goBuyItem, and 1000
	 * comes from netVipEvents.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				finish();
				break;
			case 200:
				vipShowhuodong(aa_iv_vipevents,vipImg );
				break;
			case 201:
				// The new balance is written to the "userData" preferences before buyokdata,
				// because buyokdata closes the screen.
				getSharedPreferences("userData", 0).edit().putString("jine", newjine).commit();
				buyokdata();
				makeTextinfo("购买成功");
				break;
			case 301:
				makeTextinfo("账户资金余额不足");
				sgoUserPay();
				break;
			case 401:
				makeTextinfo("购买失败");
				break;
			case 1000:
				vipShowhuodong(aa_iv_authorlogo,pidimg );
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
    	    tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.text_00a9ec);
        }
		setContentView(R.layout.article_buy);
		
		// userData() runs before points and isVip are read below.
		userData();
		aa_iv_authorlogo = (ImageView)findViewById(R.id.aa_iv_authorlogo);
		aa_iv_vipevents = (ImageView)findViewById(R.id.aa_iv_vipevents);
		aa_iv_authorname = (TextView)findViewById(R.id.aa_iv_authorname);
		au_tv_jine = (TextView)findViewById(R.id.au_tv_jine);
		aa_iv_title = (TextView)findViewById(R.id.aa_iv_title);
		aa_iv_vipendtime = (TextView)findViewById(R.id.aa_iv_vipendtime);
		aa_iv_buynow = (TextView)findViewById(R.id.aa_iv_buynow);
		
		au_tv_jine.setText(points);
		
		try {
			tjUid = getIntent().getStringExtra("tjUid");
			proid = Long.parseLong(getIntent().getStringExtra("pid"));
			title = getIntent().getStringExtra("title");
			author_name = getIntent().getStringExtra("authorname");
			prices = getIntent().getStringExtra("prices");
			pidimg = getIntent().getStringExtra("img");
			ispidvip = getIntent().getStringExtra("isvip");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the pid extra was empty or unparsable, proid stays 0 and the screen finishes.
		if (proid == 0 || getIntent().getStringExtra("pid").equals("")){
			finish();
		}
		aa_iv_title.setText(title);
		aa_iv_authorname.setText(author_name);
		
		aa_iv_vipendtime.setText(prices);
		aa_iv_title.setText(title);
		aa_iv_vipopen = (TextView)findViewById(R.id.aa_iv_vipopen);
		// ispidvip picks the VIP prompt: "1" means free for VIP, "2" means discounted, and any
		// other value shows a saving based on the price.
		if (ispidvip.equals("1")){
			if (isVip.equals("1")){
				aa_iv_vipopen.setText("续费VIP享更高折扣");
			}else{
				aa_iv_vipopen.setText("开通VIP会员免费阅读");
			}
		}else if (ispidvip.equals("2")){
			if (isVip.equals("1")){
				aa_iv_vipopen.setText("续费VIP享更高折扣");
			}else{
				aa_iv_vipopen.setText("开通VIP会员最低1折起");
			}
		}else{

			Double cny = Double.parseDouble(prices);
			// Prices above 1 are cut to 90%; for example "5" gives 4.5, shown as "4.50", while
			// "0.8" stays "0.80".
			if (cny>1){
				cny = cny*0.9;
			}
			DecimalFormat df = new DecimalFormat("0.00");
			String CNY = df.format(cny);
			aa_iv_vipopen.setText("开通VIP最高减 " + CNY + "元");
		}
		
		Bitmap bmpxt = ((BitmapDrawable) getResources()
				.getDrawable(R.drawable.loadbg_b)).getBitmap();
		aa_iv_authorlogo.setImageBitmap(bmpxt);
		
		// The ad request runs only when a network is available; without one, vipImg and vipAdUrl
		// keep their empty defaults.
		if (isNetworkAvailable(this)){
			vipEventsShow();
		}
		
		myReceiver = new MyReceiver();  
        IntentFilter filter = new IntentFilter();  
        filter.addAction(ACTION);  
        registerReceiver(myReceiver, filter); 
	}
	
	//取消
	public void goClicknothing(View view){
		ov_fl_openvip.setVisibility(View.GONE);
	}
	
	//未能取得免费阅读权限者，提交购买
	public void goBuyItem(View view){
		// A VIP granted while this screen is open unlocks the article, so only the "buyok"
		// broadcast is sent, with no server call and no finish().
		if (isopenvipsok){
			BroadInterface.setKey("buyok");
    		Intent intent = new Intent();  
		    intent.setAction(ACTION);
		    sendBroadcast(intent);
		}else{
			tokenBase();
			userIdBase();
			String articleurl = webDomain + webPhp +
					"m=wenxue&c=buyitem" + "&appversion="
					+ getAppInfo();
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();	
			builder.add("token",token);
			builder.add("uid",baseUserid);
			builder.add("pid",proid+"");
			Request request = new Request.Builder().url(articleurl)
					.post(builder.build()).build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject jo1 = new JSONObject(response.body().string());
						String statuserror =  jo1.getString("statuserror");
						// statuserror "ok" carries the new balance in "jine", and "8" means the
						// balance is too low. Any other value, bad JSON or a network failure all
						// map to 401.
						if (statuserror.equals("ok")){
							newjine = jo1.getString("jine").trim();
							mHandler.obtainMessage(201).sendToTarget();
						}else if (statuserror.equals("8")){
							mHandler.obtainMessage(301).sendToTarget();
						}else {
							mHandler.obtainMessage(401).sendToTarget();
						}
					} catch (JSONException e) {
						mHandler.obtainMessage(401).sendToTarget();
					}
				}
				
				@Override
				public void onFailure(Request request, IOException e) {
					mHandler.obtainMessage(401).sendToTarget();
				}
			});
		}
	}
	
	//自动订阅
	public void goBuyAuto(View view){
		Intent intent = new Intent();
		intent.putExtra("leimu", "buyauto");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	public void goOnUserPay(View view){
		Intent intent = new Intent();
		intent.setClass(this, UserPay.class);
		startActivity(intent);
		flyInto();
	}
	
	public void goBuyEvents(View view){

		userData();
		// vipAdUrl is either a web address, opened in SingleWeb, or a value read through
		// vipActivity. An activity other than "vip" or "item" opens nothing, but flyInto still
		// runs.
		if (!vipAdUrl.startsWith("http://") && !vipAdUrl.startsWith("https://")){
			//不是网址，按活动类型打开对应页面
			if (vipActivity.equals("vip")){
				// Users who are not logged in go to Login instead of OpenVip; both get refrom
				// "buyitem".
				if (loginok){
					Intent intent = new Intent(this,OpenVip.class);
					intent.putExtra("refrom", "buyitem");
					startActivity(intent);
				}else{
					Intent intent = new Intent(this,Login.class);
					intent.putExtra("refrom", "buyitem");
					startActivity(intent);
				}
			}else if (vipActivity.equals("item")){
				Intent intent = new Intent();
				// For "item" ads, vipAdUrl carries the article pid, not a URL.
				intent.putExtra("pid",vipAdUrl);
				intent.setClass(this, Item.class);
				startActivity(intent);
			}
		}else{
			//是网址，在内置网页中打开
            Intent intent = new Intent(this, SingleWeb.class);
            intent.putExtra("gourl", vipAdUrl);
            startActivity(intent);	
		}
		flyInto();
	}
	
	
	//加载活动数据
	private void vipEventsShow() {
		// Exceptions from building the request are swallowed here, so a failed ad load leaves the
		// banner hidden.
		Thread netArticle = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					netVipEvents();
				} catch (Exception e) {
				}
			}
		});
		netArticle.start();
	}

	private void netVipEvents() {
		tokenBase();
		userIdBase();
		String articleurl = webDomain + webPhp
				+ "m=wenxue&c=ads&f=buys&appversion="
				+ getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token",token);
		builder.add("uid",baseUserid);
		Request request = new Request.Builder().url(articleurl).post(builder.build())
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// On a non-ok status, bad JSON or a failure, no message is posted and the ad
					// fields stay unchanged.
					if (!statuserror.equals("ok")) {
						return;
					}
					vipAdUrl = jo1.getString("openurl").trim();
					vipImg = jo1.getString("openImg").trim();
					vipActivity = jo1.getString("activitys").trim();
				} catch (JSONException e) {
					return;
				}
				mHandler.obtainMessage(1000).sendToTarget();
			}

			@Override
			public void onFailure(Request request, IOException e) {
			}
		});

	}

	private void sgoUserPay(){
		Intent intent = new Intent();
		intent.setClass(this, UserPay.class);
		startActivity(intent);
		flyInto();
	}
	
	@Override
	public void goUserPay(){
		Intent intent = new Intent();
		intent.setClass(this, UserPay.class);
		startActivity(intent);
		flyInto();
	}
	

	
	
	//根据接口返回的url图片，显示活动图片
	private void vipShowhuodong(ImageView imageview ,String url) {
		// Only web addresses are loaded, and only into aa_iv_vipevents, which is made visible
		// first. Any other target view or URL is ignored.
		if (url == null || url.equals("")) return;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			if (aa_iv_vipevents == imageview){
				aa_iv_vipevents.setVisibility(View.VISIBLE);
				NetImageShow it = new NetImageShow(imageview, false);
				it.execute(new String[] { url });
			}
 		}else {
 			return;
 		}
	}
	
	//购买成功，通知
	public void buyokdata(){
		// The key is set before sending because receivers read it from BroadInterface, not from
		// the intent. This activity's own receiver matches neither of its branches for "buyok".
		BroadInterface.setKey("buyok");
		Intent intent = new Intent();  
	    intent.setAction(ACTION);
	    sendBroadcast(intent);
	    finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}
	
	private static final String ACTION = "com.briledex.dakewenxue";
	
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// "recharge" puts the value passed through BroadInterface straight into the balance
			// text.
			if (BroadInterface.getKey().equals("recharge")) {
				userData();
				au_tv_jine.setText(BroadInterface.getValue());
			}else if (BroadInterface.getKey().equals("vipok")) {
				userData();
				// Only articles with ispidvip "1" become free on a VIP upgrade; discounted ones
				// keep the normal purchase path.
				if (ispidvip.equals("1")){
					isopenvipsok = true;
					aa_iv_buynow.setText("你是VIP，免费阅读");
				}
			}
		}
	}

}
