/*
 * Starts password recovery: the user enters a username and an email, a four-digit code is
 * generated on the device, stored encrypted in preferences and posted to the server. Input is
 * checked (network, non-empty name, email format) before a progress dialog appears and the
 * asynchronous request starts. The OkHttp callback posts a status code to mHandler on the main
 * thread. On success the handler opens PassBackReset and finishes this screen.
 */
package com.briledex.dakewenxue.user;

import android.app.ProgressDialog;
import android.content.Intent;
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

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class PassBack extends Allactivity {
	ProgressDialog progressDialog;
	private EditText ul_et_username;
	private EditText ul_et_uemail;
	private String username;
	private String uemail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {   
			  setTranslucentStatus(true);
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintResource(R.color.text_9dc8ea);//通知栏所需颜色
		}
	    setContentView(R.layout.user_passback);
	    ul_et_username = (EditText) findViewById(R.id.ul_et_username);
	    ul_et_uemail = (EditText) findViewById(R.id.ul_et_uemail);
	    ImageView aa_iv_authorlogo = (ImageView) findViewById(R.id.aa_iv_authorlogo);
        // The avatar is loaded as in OpenVip: the cached user.jpg if it decodes, otherwise the
        // bundled logo, rounded with radius 100.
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
	    
	}
	/**
	 * 发送找回密码验证码
	 * @param view
	 */
	public void gologinok(View view){
		// Checks run in order: network, then a non-empty username, then the email format; the
		// first failure shows its message and stops.
		if(!isNetworkAvailable(this)){
			makeTextNoNet();
		}else{
			username = ul_et_username.getText().toString().trim();
			uemail = ul_et_uemail.getText().toString().trim();
			if((username==null)||(username.equals(""))){
				makeTextinfo("用户名为空");
			}else{
				if(!StringCheck.isEmail(uemail)){
					makeTextinfo("邮箱格式不正确");
				}else{
					progressDialog = ProgressDialog.show(this, null, "验证中");
					// Cancelable, so the user can dismiss the dialog if no response arrives.
					progressDialog.setCancelable(true);
					goUserLoginData(username,uemail);
				}
			}
		}
	}
	public void goUserLoginData(String username,String uemail) {
		Basekeyaes basekeyaes = new Basekeyaes();
		String dakewenxuebase = "";
		// 四位验证码 1000-9999
		int numcode = new SecureRandom().nextInt(9000) + 1000;
		String tnumcode = null;
		try {
			// The token's plaintext appends the email to the timestamp and "_app.token".
			dakewenxuebase = System.currentTimeMillis() + "_app.token_"+uemail;
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(dakewenxuebase));
			// tnumcode stays null if encryption throws.
			tnumcode = Basekeyaes.bytesToHex(basekeyaes.encrypt(numcode+""));
		} catch (Exception e1) {
		}
		// Stores the email, the encrypted code and the current time in "user_setpassemail"; commit
		// finishes before the request is sent, whatever the server answers.
		SharedPreferences userdata = getSharedPreferences("user_setpassemail",0);
		SharedPreferences.Editor editor=userdata.edit();
		editor.putString("uemail", uemail);
		editor.putString("numcode", tnumcode);
		editor.putString("updatetime", System.currentTimeMillis()+"");
		editor.commit();
		
		String HTTPURLtj = "http://apphtml5json.site.example/index.php?m=user&c=userpassback"
				+ "&appversion=" + getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder  builder = new FormEncodingBuilder();
		builder.add("username", username);
		builder.add("uemail", uemail);
		builder.add("numcode", tnumcode);
		builder.add("token", dakewenxuebase);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request); 
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// "0" means the code was sent; "2" means the account or email was not found;
					// any other status or a JSON error reports a send failure.
					if(statuserror.equals("0")){
						mHandler.obtainMessage(200).sendToTarget();
					}else if(statuserror.equals("2")){
						mHandler.obtainMessage(401).sendToTarget();
					}else{
						mHandler.obtainMessage(404).sendToTarget();
					}
				} catch (JSONException e) {
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
			
			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 401:
				makeTextinfo("邮箱或账户不存在");
				break;
			case 200:
				// Dismisses the dialog before leaving for the reset screen.
				progressDialog.dismiss();
				goPassBackReset();
				makeTextinfo("验证码已发往你的邮箱");
				break;
			case 404:
				makeTextinfo("发送验证码失败");
				break;
			}
		}
	};
	public void goPassBackReset() {
		Intent intent = new Intent();
		intent.setClass(PassBack.this, PassBackReset.class);
		startActivity(intent);
		// finish removes this screen, so going back from PassBackReset does not return here.
		finish();
		flyInto();
	}
}
