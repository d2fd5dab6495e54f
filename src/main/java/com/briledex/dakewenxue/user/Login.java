/*
 * Login screen that refills remembered credentials, shows the stored avatar and posts encrypted
 * credentials to the user endpoint. On success the reply's profile is saved through baocunuserdata
 * and an intent with action "com.briledex.dakewenxue" is broadcast. This activity registers a
 * receiver for that same action in onCreate and removes it in onDestroy, so its own success
 * broadcast, or one sent by another screen, finishes it. The handler field brings the network
 * result back to the main thread, where it closes the progress dialog and either completes the
 * login or shows a failure message.
 */
package com.briledex.dakewenxue.user;

import android.app.ProgressDialog;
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
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadCasts;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BroadCasts {
	private EditText uname = null;
	private EditText pword = null;
	private String username;
	private String myJpgPath = Environment.getExternalStorageDirectory() + "/dakewenxue/image/user.jpg";
	private ProgressDialog progressDialog;
	private List<NameValuePair> params;
	private String result;

	private String passwd;
	MyReceiver myReceiver;

	public class MyReceiver extends BroadcastReceiver {
		@Override
        public void onReceive(Context context, Intent intent) {
	       finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_9dc8ea);//通知栏所需颜色
		}
		setContentView(R.layout.user_login);
		uname = ((EditText) findViewById(R.id.ul_et_username));// 账号
		pword = ((EditText) findViewById(R.id.ul_et_pass));// 密码
		// 判断记住密码的状态
		SharedPreferences pref = getSharedPreferences("userlogindata",
				MODE_PRIVATE);
		boolean isRemember = pref.getBoolean("remember_password", false);

		if (isRemember) {
			// 填入已记录的账号和密码
			String account = pref.getString("username", "");
			String password = pref.getString("password", "");

			// The stored password is the Base64 text written in gologinok, so decoding restores
			// what the user typed.
			String oldpaword = new String(Base64.decode(password.getBytes(),
					Base64.DEFAULT));
			uname.setText(account);
			pword.setText(oldpaword);
		}

		ImageView aa_iv_authorlogo = (ImageView) findViewById(R.id.aa_iv_authorlogo);
		try {
			File path = Environment.getExternalStorageDirectory();
			// If the storage directory is missing, the image view keeps its layout default; any
			// exception here is ignored.
			if (path.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(path
						+ "/dakewenxue/image/user.jpg", null);
				if (bmp != null) {
					aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(
							bmp, 100));
				} else {
					aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.user_logo)).getBitmap(), 100));
				}
			}

		} catch (Exception e) {

		}

		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.briledex.dakewenxue");
		registerReceiver(myReceiver, filter);
	}

	public void gologinok(View view) {
		if (!isNetworkAvailable(this)) {
			makeTextNoNet();
		} else {
			
			username = StringCheck.StringHtml(StringCheck
					.StringUsername(uname.getText().toString().trim()));

			// Input is accepted only if the StringCheck filters leave the trimmed text unchanged;
			// any change shows the letters, digits or email message.
			if(username!=null && username.equals(uname.getText().toString().trim())){
				passwd = pword.getText().toString().trim();
				
				if (username!=null && !username.equals("")) {
					if (passwd!=null && !passwd.equals("")) {
						progressDialog = ProgressDialog.show(Login.this, null, "正在登录");
						// The dialog can be cancelled, but the handler still calls dismiss when
						// the reply arrives.
						progressDialog.setCancelable(true);
						
						String pwdstrBase = new String(Base64.encode(passwd.getBytes(),
								Base64.DEFAULT));
		
						// Credentials are saved before the server answers, so they are remembered
						// even when the login then fails.
						SharedPreferences.Editor editor = getSharedPreferences(
								"userlogindata", MODE_PRIVATE).edit();
						editor.putBoolean("remember_password", true);
						editor.putString("username", username);
						editor.putString("password", pwdstrBase);
						editor.commit();
						// The request encrypts the username and passwd fields; the argument is
						// used only when saving the profile.
						goUserLoginData(username); 
					} else {
						makeTextinfo("密码输入为空");
					}
				} else {
					makeTextinfo("用户名为空");
				}
			}else{
				makeTextinfo("用户名只能是字母或数字或邮箱");
			}
		}
	}

	public void goUserLoginData(String tusername) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String token = "";
		String tname=null;
		String tpwd=null;
		// If encryption throws, the values stay at their initial empty or null state and the
		// request is still sent.
		try {
			token = Basekeyaes.bytesToHex((basekeyaes.encrypt((System.currentTimeMillis()) + "_briledex.wenxue")));
			tname=Basekeyaes.bytesToHex((basekeyaes.encrypt(username)));
			tpwd=Basekeyaes.bytesToHex((basekeyaes.encrypt(  passwd)));
		} catch (Exception e) {
			
		}
		
		// webDomain, webPhp, getAppInfo and phoneCode come from the BroadCasts base class.
		String HTTPURLtj = webDomain + webPhp +"m=user&c=wenxueuser&appversion="+getAppInfo();
		OkHttpClient okhttpclient = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("username", tname);
		builder.add("password", tpwd);
		builder.add("token", token);
		builder.add("phonetoken", phoneCode());
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = okhttpclient.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request,IOException ex) {
				handler.sendEmptyMessage(404);
			}
			@Override
			public void onResponse(Response response) throws IOException {
				try {
						JSONObject jo1 = new JSONObject(response.body().string());
						// A missing statuserror or profile key throws JSONException and is
						// reported as 404, so the profile is saved only when every field is
						// present.
						int statuserror=jo1.getInt("statuserror");
						if(statuserror==0){
							String userid=jo1.getString("userid");
							String nickname=jo1.getString("nickname");
							String uimg=jo1.getString("uimg");
							String jine=jo1.getString("jine");
							String isvip=jo1.getString("isvip");
							String vipendtime=jo1.getString("vipendtime");
							String isauthor=jo1.getString("isauthor");
							// Runs on the OkHttp callback thread, before the handler is told to
							// finish the login.
							baocunuserdata(userid, tusername, nickname, uimg, jine, isvip, vipendtime, isauthor,true);
						}
						// Any non-zero status reaches the handler, which shows the generic failure
						// message.
						handler.sendEmptyMessage(statuserror);
				} catch (JSONException e) {
					handler.sendEmptyMessage(404);
				}
			}
		});
		
	}

	/**
	 * Assumes gologinok has already shown progressDialog, since every reply path dismisses it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if(msg.what==0){
				loginok();
			}else{
				makeTextinfo("登录失败，请重试");
			}
		}
	};
	
	
	private void loginok() {
		// The key is set before broadcasting, so it is already in place when receivers handle the
		// intent.
		BroadInterface.setKey("loginok");
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		// This broadcast also reaches MyReceiver on this activity, which calls finish as well.
		sendBroadcast(intent);
		finish();
	}

	public void goPassBack(View view) {
		Intent intent = new Intent();
		intent.setClass(this, PassBack.class);
		startActivity(intent);
	}

	public void goregister(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegUser.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(myReceiver);
	}
}
