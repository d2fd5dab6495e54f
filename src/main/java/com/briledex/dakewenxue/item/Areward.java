/*
 * Lets the user send a money tip to the author of an item and shows a promotional banner, using a
 * reward form screen. onCreate reads the item's id, title, author name and image from the
 * launching Intent, then posts messages so the author image loads and the banner request starts
 * after setup. The tip button and the banner request each post a form with OkHttp. Their callbacks
 * run off the main thread, so they report results only as message codes to mHandler, which shows
 * toasts and navigates on the main thread. The banner fields are filled by the background callback
 * and later read by ShowAD and goVipEvents.
 */
package com.briledex.dakewenxue.item;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.webview.SingleWeb;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 打赏作者
 */

public class Areward extends Allactivity {

	private RelativeLayout aa_fl_onclick;
	private EditText rb_et_jine;
	private ImageView aa_iv_authorlogo, aa_iv_vipevents,tl_ib_close;
	private ScrollView aa_sl_txt;
	private TextView rb_tv_dashang,aa_iv_authorname,rb_tv_bottom,aa_iv_title;
	/**
	 * fidreward and pidreward come from a successful tip response; pidimg is the author image URL
	 * taken from the Intent.
	 */
	String fidreward,pidreward,pidimg;
	/**
	 * Stays 0 when the "pid" extra is missing or not a number.
	 */
	Long proid = 0l;
	String author_name = "";
	String title = "";
	/**
	 * 处理网络请求结果
	 */
	private Handler mHandler = new Handler() {
		// The no-argument Handler attaches to the looper of the thread that builds the activity.
		// Codes 0, 301, 302 and 404 report the tip request, 204 and 205 are posted from onCreate,
		// and 206 reports a loaded banner.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 404:
				makeTextinfo("打赏失败");
				break;
			case 0:
				makeTextinfo("打赏成功");
				// After a successful tip the screen closes, so the form cannot be sent twice from
				// the same screen.
				finish();
				break;
			case 301:
				makeTextinfo("账户资金余额不足");
				goUserPay();
				break;
			case 302:
				makeTextinfo("请登录");
				goLogin();
				break;
			case 204:
//				显示打赏作者的图片
				vipShowhuodong(pidimg);
				break;
			case 205:
//				读取广告
				netArewardEvents();
				break;
			case 206:
				ShowAD();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tinted status bar is applied only from KitKat up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_b5003e);
		}
		setContentView(R.layout.article_reward);
		userData();

		aa_iv_vipevents = (ImageView) findViewById(R.id.aa_iv_vipevents);
		aa_iv_authorlogo = (ImageView) findViewById(R.id.aa_iv_authorlogo);
		aa_iv_authorname = (TextView) findViewById(R.id.aa_iv_authorname);
		rb_et_jine = (EditText) findViewById(R.id.rb_et_jine);
		rb_tv_dashang = (TextView) findViewById(R.id.rb_tv_dashang);
		rb_tv_bottom = (TextView) findViewById(R.id.rb_tv_bottom);
		aa_iv_title = (TextView) findViewById(R.id.aa_iv_title);
		StringCheck.setPricePoint(rb_et_jine);

		try {
			// If parseLong throws, the later reads are skipped: title and author_name stay "" and
			// pidimg stays null.
			proid = Long.parseLong(getIntent().getStringExtra("pid"));
			title = getIntent().getStringExtra("title");
			author_name = getIntent().getStringExtra("authorname");
			pidimg = getIntent().getStringExtra("img");
		} catch (Exception e) {
		}
		aa_iv_authorname.setText(author_name);
		aa_iv_title.setText(title);

		try {
			// The null check here is needed because vipShowhuodong calls equals on its argument
			// directly.
			if(pidimg != null && !pidimg.equals("")){
				mHandler.obtainMessage(204).sendToTarget();
			}
			// Posting instead of calling directly runs the banner request after onCreate has
			// returned.
			mHandler.obtainMessage(205).sendToTarget();
		} catch (Exception e) {
		}
	}
// 显示打赏作者的图片
	public void vipShowhuodong(String img) {
		// An empty URL leaves the author image unchanged.
		if (!img.equals("")) {
			NetImageShow lodImg = new NetImageShow(aa_iv_authorlogo, false);
			lodImg.execute(img);
		}
	}

	/**
	 * The View parameter gives this method a click-handler signature.
	 */
	public void goArewardItem(View view) {
		// Login state is read again at click time, so a login made after this screen opened
		// counts.
		userData();
		if (loginok == false) {
			makeTextinfo("请登录");
			goLogin();
		} else {
			boolean isneo = isNetworkAvailable(this);
			if (isneo) {
				netVipEvents();
			} else {
				makeTextinfo("当前没有可用网络");
			}

		}
	}

	private void netVipEvents() {

		String indata = rb_et_jine.getText() + "";
		indata = indata.trim();
		// Only these exact spellings are rejected. For example "0.5" and "00" pass and are sent
		// exactly as typed.
		if (indata.equals("0")||indata.equals("0.")||indata.equals("0.0")||indata.equals(".")
				||indata.equals(".0")||indata.equals(".00")||indata.equals("0.00")||indata.equals("")) {
			makeTextinfo("请输入有效的打赏金额");
		}else{
			Basekeyaes ecd = new Basekeyaes();
			String dakewenxuebase = "";//权限
			String baseuid = "";
			String basepid = "";
			try {
				// The token is the current time in milliseconds plus a fixed suffix, encrypted and
				// hex-encoded like the user id and item id. If encryption throws, any value not
				// yet encoded stays "" and the request is still sent.
				dakewenxuebase = System.currentTimeMillis()+"_briledex.wenxue";
				dakewenxuebase = Basekeyaes.bytesToHex(ecd.encrypt(dakewenxuebase));
				baseuid =  Basekeyaes.bytesToHex(ecd.encrypt(userid));
				basepid = Basekeyaes.bytesToHex(ecd.encrypt(proid+""));
			} catch (Exception e) {
			}
			String HTTPURLtj = webDomain + webPhp + "m=wenxue&c=areward";
			
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("uid",baseuid);
			builder.add("pid",basepid);
			// The amount goes out as plain text, not encrypted.
			builder.add("prices",indata);
			builder.add("token",dakewenxuebase);
			
			Request request = new Request.Builder().url(HTTPURLtj)
					.post(builder.build())
					.build();
			Call call = client.newCall(request);
			call.enqueue( new Callback() {
						@Override
						public void onResponse(Response response)
								throws IOException {
							try {
								// A reply that is not JSON, or has no "statuserror", ends in the
								// catch with no message posted, so the user sees nothing.
								JSONObject jo1 = new JSONObject(response.body().string());
								String statuserror = jo1.getString("statuserror");
								// "8" means low balance and "4" means not logged in. Only "ok"
								// reaches the success message; any other status is a failure.
								if (statuserror.equals("ok")) {
									pidreward = jo1.getString("pidreward").trim();
									fidreward = jo1.getString("fidreward").trim();
								}else if (statuserror.equals("8")) {
									mHandler.obtainMessage(301).sendToTarget();
									return;
								}else if (statuserror.equals("4")) {
									mHandler.obtainMessage(302).sendToTarget();
									return;
								}else {
									mHandler.obtainMessage(404).sendToTarget();
									return;
								}
							} catch (JSONException e) {
								return;
							}
							// Reached only after the "ok" branch, because every other branch
							// returns first.
							mHandler.obtainMessage(0).sendToTarget();
						}
						
						@Override
						public void onFailure(Request arg0,IOException arg1) {
							mHandler.obtainMessage(404).sendToTarget();
						}

					});

			
		}
	}
	/**
	 * These stay "" until a banner response with status "ok" fills them.
	 */
	private String vipImg = "";
	private String vipAdUrl = "";
	private String activitys = "";
	public void ShowAD() {
		// The banner becomes visible only for an http or https image URL, so it stays in its
		// layout state otherwise.
		if (!vipImg.equals("")&&vipImg != null&&(vipImg.startsWith("http://")||vipImg.startsWith("https://"))) {
			aa_iv_vipevents.setVisibility(View.VISIBLE);
			NetImageShow lodImg = new NetImageShow(aa_iv_vipevents, false);
			lodImg.execute(vipImg);
		}
	}

	/**
	 * 跳转广告
	 * 
	 * @param view
	 */
	public void goVipEvents(View view) {
		try {
			userData();
			// A web URL takes priority over activitys. Otherwise "vip" opens the VIP page for a
			// logged-in user and the login page for others. "item" and "itemlist" pass vipAdUrl as
			// the item id.
			if (vipAdUrl.startsWith("http://") || vipAdUrl.startsWith("https://")) {
				Intent intent = new Intent(this, SingleWeb.class);
				intent.putExtra("gourl", vipAdUrl);
				startActivity(intent);
			} else if (activitys.equals("vip")) {
				if (loginok) {
					Intent intent = new Intent(this, OpenVip.class);
					intent.putExtra("refrom", "areward");
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, Login.class);
					intent.putExtra("refrom", "areward");
					startActivity(intent);
				}
			} else if (activitys.equals("item")) {
				Intent intent = new Intent();
				intent.putExtra("pid", vipAdUrl);
				intent.setClass(this,Item.class); 
				
				startActivity(intent);
			} else if (activitys.equals("itemlist")) {
				Intent intent = new Intent();
				intent.putExtra("pid", vipAdUrl);
				intent.putExtra("itemShow", "no");
				intent.putExtra("refrom", "areward");
				intent.setClass(this,ItemList.class); 
				startActivity(intent);
			}
			// Runs after every branch, including when activitys matches none of them.
			flyInto();
		} catch (Exception e) {
		}
	}

	public void goLogin() {
		Intent intent = new Intent();
		intent.putExtra("refrom", "areward");
		intent.setClass(this, Login.class);
		startActivity(intent);
		flyInto();
	}
	/**
	 * Starts a fresh instance of this screen with the same extras, so onCreate rebuilds the form
	 * from them.
	 */
	public void reAreward() {
		Intent intent = new Intent();
		// onCreate reads "pid" as a string
		intent.putExtra("pid", proid + "");
		intent.putExtra("title", title);
		intent.putExtra("authorname", author_name);
		intent.putExtra("img", pidimg);
		intent.setClass(this, Areward.class);
		startActivity(intent);
		flyInto();
	}
	/**
	 * 读取广告
	 * 
	 */

	private	void netArewardEvents() {
		// These run before token and baseUserid are read into the form below.
		tokenBase();
		userIdBase();
		String articleurl = webDomain + webPhp+ "m=wenxue&c=ads&f=areward&appversion=" + getAppInfo();
		
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token",token);
		builder.add("uid",baseUserid);
		
		Request request = new Request.Builder().url(articleurl)
				.post(builder.build())
				.build();
		Call call = client.newCall(request);
		call.enqueue( new Callback() {
					@Override
					public void onResponse(Response response)
							throws IOException {
						try {
							JSONObject jo1 = new JSONObject(response.body().string());

							String statuserror = jo1.getString("statuserror");
							if (statuserror.equals("ok")) {
								// If a key is missing, getString throws before 206 is posted, so
								// no banner is shown. Fields assigned before the missing key keep
								// their new values.
								vipAdUrl = jo1.getString("openurl").trim();
								vipImg = jo1.getString("openImg").trim();
								activitys = jo1.getString("activitys").trim();
								mHandler.obtainMessage(206).sendToTarget();
							} else {
								return;
							}
							
							
						} catch (JSONException e) {
							return;
						}
						mHandler.obtainMessage(200).sendToTarget();

					}
					@Override
					public void onFailure(Request arg0,IOException arg1) {
						mHandler.obtainMessage(404).sendToTarget();
					}

				});
	}


}
