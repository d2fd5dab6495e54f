/*
 * User-centre screen: it fills the user panel from inherited login fields, hides the money and
 * feedback entries for guests, and starts each sub-screen through click handlers. Avatar and
 * account data come first from local state and are refreshed from the network when the stored
 * update time is more than two hours old. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, reloads the screen on login or logout and otherwise repaints the name
 * and balance. The update check is a two-pass handshake: btnUpdate starts UpdateApp, whose
 * callback stores the server answer in the "newappdata" preferences and calls btnUpdate again
 * through showUpdate to show the result.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.SplashActivity;
import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.renwu.CrowdFundZ;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.DownDialog;
import com.briledex.dakewenxue.tools.NetImageDownFile;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.briledex.dakewenxue.tools.UpdateManager;
import com.briledex.dakewenxue.webview.CommWeb;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 用户中心
 */
public class Userm extends Allactivity{
	private TextView au_fankui;
	private TextView uname;
	private TextView au_tv_jine;
	private TextView pt_user_info_textView4;
	private LinearLayout au_ll_zijin;
	private TextView au_tv_cz;
	private TextView au_tv_openauthor_list; 
	
	/**
	 * Same file that onCreate decodes the cached avatar from, so the download target and the read
	 * source stay identical.
	 */
	private String myJpgPath = Environment.getExternalStorageDirectory()+"/dakewenxue/image/user.jpg";

	/**
	 * Created and registered at the end of onCreate and unregistered in onDestroy; the two calls
	 * must stay paired.
	 */
	MyReceiver myReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT>=19) {//4.4以上
			setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(R.color.text_62b7e8);
		}
		
		setContentView(R.layout.activity_user);
		
		au_ll_zijin=(LinearLayout)findViewById(R.id.au_ll_zijin);
		uname =(TextView)findViewById(R.id.pt_user_info_textView1);
		ImageView pt_imt_user_logo =(ImageView)findViewById(R.id.pt_imt_user_logo);
		
		pt_user_info_textView4 =(TextView)findViewById(R.id.pt_user_info_textView4);
		au_fankui=(TextView)findViewById(R.id.au_fankui);
		
		au_tv_cz=(TextView)findViewById(R.id.au_tv_cz);
		au_tv_jine=(TextView)findViewById(R.id.au_tv_jine);
		au_tv_openauthor_list=(TextView)findViewById(R.id.au_tv_openauthor_list);//申请作者列表
		
		// Hidden by default and made visible again only when isAuthor is "1".
		au_tv_openauthor_list.setVisibility(View.GONE);
		
		// Runs before the isVip, isAuthor and loginok checks below, which read the inherited
		// fields.
		userData();
		if (isVip.equals("1")) {
			TextView au_tv_openvip=(TextView) findViewById(R.id.au_tv_openvip);
			au_tv_openvip.setText(R.string.xuopenvip);
		}
		if (isAuthor.equals("1")) {
			TextView au_tv_openauthor=(TextView) findViewById(R.id.au_tv_openauthor);
			au_tv_openauthor.setText(R.string.okauthor);
			au_tv_openauthor_list.setVisibility(View.VISIBLE);
		}
		// The name shows as the username alone, or with a second "[昵称]" line when a non-empty
		// nickname exists.
		if (loginok) {//已登录状态
			if (nickname==null || nickname.equals("")) {
				uname.setText(username);
			}else {
				uname.setText(username+"\n[昵称]"+nickname);
			}
			au_tv_jine.setText("￥"+points);
			pt_user_info_textView4.setVisibility(View.GONE);
			// Shows the cached avatar at once, or the bundled default if decoding fails, then
			// starts two network tasks with uimg: one given myJpgPath, the other given the
			// ImageView. Any exception skips the rest of the avatar steps silently.
			try {
				File sDir = Environment.getExternalStorageDirectory();
				if (sDir.exists()) {
					Bitmap bmp = BitmapFactory.decodeFile(sDir+"/dakewenxue/image/user.jpg", null);
					if (bmp!=null) {
						pt_imt_user_logo.setImageBitmap(ToRundImg.toRoundCornerw(bmp, 100));
					}else {
						BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.user_logo);
						pt_imt_user_logo.setImageBitmap(ToRundImg.toRoundCornerw(drawable.getBitmap(), 100));
					}
					if (isNetworkAvailable(this)) {
						new NetImageDownFile(myJpgPath).execute(uimg);
						new NetImageShow(pt_imt_user_logo, true).execute(uimg);
					}
				}
			} catch (Exception e) {}
			
			// Hours use integer division, so a refresh needs three full hours: a gap of 10,800,000
			// ms gives 3 and refreshes, while 2.9 hours gives 2 and does not. An unparsable
			// updatetime throws, is caught, and nothing is refreshed.
			try {//距上次更新超过2小时则读取最新数据
				Long rightTime = System.currentTimeMillis();
	            Long shijian = (rightTime - Long.parseLong(updatetime)) / (1000 * 60 * 60);
	            if (shijian>2) {
	            	userBase();
	    			if (isNetworkAvailable(this)) {
	    				UpdateUserData();
	    				au_tv_jine.setText("￥"+points);
	    				new NetImageDownFile(myJpgPath).execute(uimg);
						new NetImageShow(pt_imt_user_logo, true).execute(uimg);
					}
				}
			}catch (Exception e) {}
			
		}else {
			// Guest view: default avatar, and the feedback, funds, recharge and author-list
			// entries are hidden.
			BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.user_logo);
			pt_imt_user_logo.setImageBitmap(ToRundImg.toRoundCornerw(drawable.getBitmap(), 100));
			
			au_fankui.setVisibility(View.GONE);
			au_ll_zijin.setVisibility(View.GONE);
			au_tv_cz.setVisibility(View.GONE);
			au_tv_openauthor_list.setVisibility(View.GONE);
		}
		
		//注册一个广播接收器
		myReceiver = new MyReceiver();
		// onReceive ignores this intent's contents and branches on BroadInterface.getKey()
		// instead.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.briledex.dakewenxue");
		registerReceiver(myReceiver, filter);
	}

	/**
	 * Used by the receiver for both login and logout, since each restarts the screen.
	 */
	public void godataok() {
		gologinok();
	}
	
	/**
	 * Like the other go methods here, it takes a View so it can serve as a click handler, and
	 * calls flyInto after starting the activity.
	 */
	public void goreadset(View view) {
		Intent intent=new Intent();
		intent.putExtra("leimu", "up_ll_readset");
        intent.setClass(this, Setting.class);
        startActivity(intent);  
        flyInto();
	}
	
	public void gorootbook(View view) {
		Intent intent=new Intent();
        intent.setClass(this, RootBook.class);
        startActivity(intent);  
        flyInto();
	}
	
	/**
	 * gorenwu and gozhong open the same CrowdFundZ screen; only the "leimu" extra ("weike" or
	 * "zhong") tells them apart.
	 */
	public void gorenwu(View view) {
		Intent intent=new Intent();
		intent.putExtra("leimu","weike");
        intent.setClass(this, CrowdFundZ.class);
        startActivity(intent);  
        flyInto();
	}
	
	public void gozhong(View view) {
		Intent intent=new Intent();
		intent.putExtra("leimu","zhong");
        intent.setClass(this, CrowdFundZ.class);
        startActivity(intent);  
        flyInto();
	}
	
	/**
	 * Guests are sent to Login instead of UserSet.
	 */
	public void goUserSet(View view) {
		if (!loginok) {
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else {
			startActivity(new Intent(this, UserSet.class));
			flyInto();
		}
	}
	
	/**
	 * Reloads by starting a fresh Userm and finishing this one, so onCreate reruns with current
	 * user data.
	 */
	public void gologinok() {//重新加载个人中心
		startActivity(new Intent(Userm.this, Userm.class));
		Userm.this.finish();
		flyInto();
	}
	
	public void goWebView(View view) {
		startActivity(new Intent(this, CommWeb.class));
		flyInto();
	}
	
	private String newversion;
	/**
	 * Stays false until a server answer or failure arrives; the answered pass sets it back to
	 * false so the next click starts a new check.
	 */
	private boolean updateAnswered = false; // 检查更新已有回答，可以显示结果
	/**
	 * Posted to the UI thread by both UpdateApp callbacks; it marks the answer as ready and
	 * re-enters btnUpdate.
	 */
	private final Runnable showUpdate = new Runnable() {
		public void run() {
			updateAnswered = true;
			btnUpdate(null);
		}
	};
	/**
	 * First pass (flag false) starts UpdateApp and, if online, returns at once. Second pass, from
	 * showUpdate, skips the request and reads the preferences. Offline, the first pass shows the
	 * no-network message; the request's onFailure still triggers a second pass.
	 */
	public void btnUpdate(View view) {
		if (!updateAnswered) {
			UpdateApp();
		}
		if (isNetworkAvailable(this)) {
			if (!updateAnswered) {
				return; // 服务器回答后由showUpdate再显示结果
			}
			updateAnswered = false;
			newversion="";
			SharedPreferences pref = getSharedPreferences("newappdata",MODE_PRIVATE);
			newversion = pref.getString("newversion","");
			String newversionName = pref.getString("newversionName","");
			String newversiontext = pref.getString("newversiontext","");
			String newversiondownurl = pref.getString("newversiondownurl","");
			// When the server reports the running version, UpdateApp stores that version with
			// blank fields, so this test fails and "已是最新版本" is shown.
			if (newversion!=null && !newversion.equals(getAppInfo())) {
				UpdateManager manager = new UpdateManager(Userm.this,newversion);
				if (manager.isUpdate()) {
					// Blank name or text fall back to default strings; a blank download URL shows
					// no dialog at all.
					if (newversionName.equals("")) {
						newversionName = getString(R.string.soft_update_wxts);
					}
					if (newversiontext.equals("")) {
						newversiontext = getString(R.string.soft_update_newtxt);//新版提示
					}
					if (!newversiondownurl.equals("")) {
						DownDialog downapp = new DownDialog(this);
						downapp.showdowndialog(newversionName, newversiontext, getString(R.string.app_name)+".apk", 
								newversiondownurl, getString(R.string.soft_update_later),
								getString(R.string.soft_update_updatebtn),true);
					}
				}
			}else {
				makeTextinfo("已是最新版本");
			}
		}else {
			makeTextNoNet();
		}
	}
	
	/**
	 * Calls userData first so loginok is current before choosing between Login and MyFootList.
	 */
	public void goTuijianNav(View view) {
		userData();
		if (!loginok) {
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else {
			Intent intent=new Intent();
			intent.putExtra("leimu", "stroes");
			intent.setClass(this, MyFootList.class);
			startActivity(intent);  
			flyInto();
		}
		
	}
	
	public void goOpenAuthorList(View view) {
		Intent intent=new Intent();
		intent.putExtra("leimu", "mynav");
        intent.setClass(this, OpenAuthorItemList.class);
        startActivity(intent);  
        flyInto();
	}
	
	/**
	 * Authors get the "upauthor" extra; others open OpenAuthor with no extra.
	 */
	public void goOpenAuthor(View v) {
		userData();
		if (!loginok) {
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else {
			if (isAuthor.equals("1")) {
				Intent intent=new Intent();
				intent.putExtra("leimu", "upauthor");
				intent.setClass(this, OpenAuthor.class);
				startActivity(intent);
			}else {
				Intent intent=new Intent();
				intent.setClass(this, OpenAuthor.class);
				startActivity(intent);
			}
			flyInto();
		}
	}
	
	public void goUserPay(View v) {
		if (!loginok) {
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else {
			Intent intent=new Intent();
			intent.setClass(this, UserPay.class);
			startActivity(intent);
			flyInto();
		}
	}
	
	/**
	 * goabout and gofankui both open AboutActivity, told apart by the "gosetting" extra; feedback
	 * requires login.
	 */
	public void goabout(View view) {
		Intent intent=new Intent();
		intent.putExtra("gosetting", "about");
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);  
        flyInto();
	}
	
	public void gofankui(View view) {
		if (!loginok) {
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else {
			Intent intent=new Intent();
			intent.putExtra("gosetting", "fankuius");
			intent.setClass(this, AboutActivity.class);
			startActivity(intent);
			flyInto();
		}
	}
	
	/**
	 * Logged-in users go to UserSet, guests to Login.
	 */
	public void gologin(View view) {
		if (loginok) {
			startActivity(new Intent(this, UserSet.class));
		}else {
			startActivity(new Intent(this, Login.class));
		}
			flyInto();
	}
	
	public void goUserFoot(View view) {
		startActivity(new Intent(this, MyFootList.class));
		flyInto();
	}
	
	public void gosplash(View view) {
		Intent intent=new Intent();
		intent.putExtra("refrom", "user");
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
		flyInto();
	}
	
	//创建一个广播接收器
	public class MyReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Both "loginok" and "loginout" restart the screen; any other key only refreshes
				// the name and balance in place.
				if (BroadInterface.getKey().equals("loginok")) {
					godataok();
				}else if (BroadInterface.getKey().equals("loginout")) {
					godataok();
				}else {
					userData();
					au_tv_jine.setText(points);
					if (nickname!=null && !nickname.equals("")) {
						uname.setText(username+"\n[昵称]"+nickname);
					}else {
						uname.setText(username);
					}
					
				}
			}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must match the registration in onCreate.
		unregisterReceiver(myReceiver);
	}
	
	Runnable gotoMainAct = new Runnable() {
		
		@Override
		public void run() {
			gologinok();
		}
	};
	
	/**
	 * Runs on an OkHttp background thread, so results go only into preferences; UI work is handed
	 * to showUpdate through runOnUiThread.
	 */
	private void UpdateApp() {//检查更新
		String HTTPURLtj = "http://update.example/appupdate.html?id=102&appversion="+getAppInfo();
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(HTTPURLtj).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				// A missing key makes getString throw JSONException; that skips the preference
				// writes but still posts showUpdate, so the earlier stored answer is shown.
				try {
					String oldversionName = getAppInfo();
					JSONObject jo1 = new JSONObject(response.body().string());
					String newVersion = jo1.getString("version");
					String newVersionName = jo1.getString("name");
					String newVersionText = jo1.getString("txt");
					String newVersionDownurl = jo1.getString("url");
					if (newVersion!=null) {
						// A newer or different version saves all four server fields; the same
						// version saves it with empty name, text and URL.
						if (!newVersion.equals(oldversionName)) {
							SharedPreferences.Editor editor = getSharedPreferences("newappdata", MODE_PRIVATE).edit();
							editor.putString("newversion", newVersion);
							editor.putString("newversionName", newVersionName);
							editor.putString("newversiontext", newVersionText);
							editor.putString("newversiondownurl", newVersionDownurl);
							editor.commit();
						}else {
							SharedPreferences.Editor editor = getSharedPreferences("newappdata", MODE_PRIVATE).edit();
							editor.putString("newversion", oldversionName);
							editor.putString("newversionName", "");
							editor.putString("newversiontext", "");
							editor.putString("newversiondownurl", "");
							editor.commit();
						}
					}
				} catch (JSONException e) { }
				// Also reached after a parse error, so the click always gets its second pass.
				runOnUiThread(showUpdate);
			}
			
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				// Network failure still completes the handshake; the second pass then uses
				// whatever preferences are already stored.
				runOnUiThread(showUpdate);
			}
		});
	}

}
