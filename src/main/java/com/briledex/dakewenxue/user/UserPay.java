/*
 * Runs one screen that tops up a balance through Alipay, withdraws money, or settles earnings,
 * picked by the "leimu" intent extra. Each action posts an encrypted form to the server on an
 * OkHttp background thread, and the callback turns the reply into a numeric code sent to mHandler,
 * which does the UI work on the main thread. Fields such as czorderid, dataczjine, newjine and
 * authorjiesuanjine carry values from a callback to the matching handler case, so each is written
 * before its message is sent. A top-up runs gologinok, then case 0 and goalipay; on success it
 * runs onCZSuccess, case 900 and aaa, and on cancel it runs dellczid.
 */
package com.briledex.dakewenxue.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Alipay;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UserPay extends Allactivity {
	/**
	 * Screen mode from the intent: "tixian" selects withdraw, "jiesuan" selects settle, and any
	 * other value, including a missing extra, falls through to the top-up layout.
	 */
	String leimuUpay = "";
	/**
	 * New balance returned by the withdraw or top-up confirm call; aaa stores and broadcasts it,
	 * and falls back to points while it is still empty.
	 */
	String newjine = "";
	/**
	 * Trimmed amount the user typed; goalipay later requires the server's echoed amount to match
	 * it exactly.
	 */
	String usczjine = "";
	/**
	 * Amount the create-order reply returned as "points"; reused as "cny" when confirming and as
	 * the price sent to Alipay.
	 */
	String dataczjine = "";
	/**
	 * Order id taken from the create-order reply's "txt" field; the confirm and delete calls send
	 * it back as "oid".
	 */
	String czorderid = "";
	TextView au_tv_jine;

	private RelativeLayout up_ll_chongzhi;
	private RelativeLayout up_ll_tixian;
	private RelativeLayout up_ll_jiesuan;
	private Button jiesuan;
	private Button tixian;
	private Button chongzhi;
	private EditText us_et_jine;
	private EditText us_et_tixian;
	/**
	 * Runs every result on the main thread because the network callbacks arrive on OkHttp's
	 * threads and must not touch views; 4xx codes are create failures, 900 and 201 persist a new
	 * balance, 199 and 203 load and show the settle amount.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 900:
				// After a confirmed top-up, saves the server balance under "jine" before aaa
				// closes the screen.
				SharedPreferences preferences900 = getSharedPreferences(
						"userData", 0);
				SharedPreferences.Editor editor900 = preferences900.edit();
				editor900.putString("jine", newjine);
				editor900.commit();
				aaa();
				break;
			case 0:
				goalipay(czorderid, dataczjine);
				break;
			case 401:
				makeTextinfo("创建充值订单失败");
				break;
			case 402:
				makeTextinfo("创建提现订单失败");
				break;
			case 403:
				makeTextinfo("创建结算订单失败");
				break;
			case 404:
				makeTextinfo("充值失败");
				break;
			case 200:
				UpdateUserData();
				break;
			case 199:
				netJieSuan();
				break;
			case 201:
				aaa();
				makeTextinfo("提交成功，等待结算划款");
				SharedPreferences preferences = getSharedPreferences("userData", 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("jine", newjine);
				editor.commit();
				break;
			case 202:
				aaa();
				makeTextinfo("提交成功，等待结算划款");
				break;
			case 203:
				// Rounds half up to whole units to decide if settling is allowed: "9.50" becomes
				// 10 and shows the button, "9.49" becomes 9 and hides it, matching the numcode <
				// 10 check in gojiesuanok.
				au_tv_jine.setText("￥" + authorjiesuanjine);
				if (Integer.parseInt(""
						+ new BigDecimal(authorjiesuanjine).setScale(0,
								BigDecimal.ROUND_HALF_UP)) > 9) {
					jiesuan.setVisibility(View.VISIBLE);
				}else {
					jiesuan.setVisibility(View.GONE);
				}
				break;
			case 209:
				// Reply "9" from withdraw or settle means no payout bank is set, so the bank
				// settings screen opens.
				makeTextinfo("请先设置提现银行");
				goBank();
				break;
			case 208:
				makeTextinfo("提现金额不足");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Alipay reports the outcome here; success confirms the order with the server, cancel asks the
	 * server to delete it.
	 */
	private Alipay.OnAlipayListener mAlipayListener = new Alipay.OnAlipayListener() {

		@Override
		public void onSuccess(String rel) {
			onCZSuccess();
			makeTextinfo("充值成功");

		}

		@Override
		public void onCancel() {
			dellczid();
			makeTextinfo("你已取消充值");
		}

		@Override
		public void onWait() {
			makeTextinfo("处理中，请稍候！");
		}
	};

	/**
	 * Starts at "0.00" so the rounding in gojiesuanok yields 0 and rejects settling until
	 * netJieSuan has loaded a real value.
	 */
	String authorjiesuanjine="0.00";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_pay);
		userData();
		up_ll_chongzhi = (RelativeLayout) findViewById(R.id.up_ll_chongzhi);
		up_ll_tixian = (RelativeLayout) findViewById(R.id.up_ll_tixian);
		up_ll_jiesuan = (RelativeLayout) findViewById(R.id.up_ll_jiesuan);
		jiesuan = (Button) findViewById(R.id.jiesuan);
		tixian = (Button) findViewById(R.id.tixian);
		chongzhi = (Button) findViewById(R.id.chongzhi);
		us_et_jine = (EditText) findViewById(R.id.us_et_jine);
		us_et_tixian = (EditText) findViewById(R.id.us_et_tixian);
		au_tv_jine = (TextView) findViewById(R.id.au_tv_jine);
		// A failure reading the extra is ignored and leaves leimuUpay null, which the check below
		// turns into top-up mode.
		try {
			Intent intent = getIntent();
			leimuUpay = intent.getStringExtra("leimu");
		} catch (Exception e) {
		}
		if (leimuUpay==null) {
			leimuUpay = "chongzhi";
		}
		TextView tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		TextView tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		if (leimuUpay.equals("tixian")) {
			tl_tv_title.setText("提现");
			tl_tv_righttitle.setText("充值");
			au_tv_jine.setText("￥" + points);
			// The withdrawal hint appears only when the stored points are above zero.
			if (Float.parseFloat(points)>0) {
				TextView up_tv_tixiantxt = (TextView) findViewById(R.id.up_tv_tixiantxt);
				up_tv_tixiantxt.setVisibility(View.VISIBLE);
			}
			up_ll_chongzhi.setVisibility(View.GONE);
			up_ll_tixian.setVisibility(View.VISIBLE);
			up_ll_jiesuan.setVisibility(View.GONE);

			jiesuan.setVisibility(View.GONE);
			tixian.setVisibility(View.VISIBLE);
			chongzhi.setVisibility(View.GONE);
		} else if (leimuUpay.equals("jiesuan")) {
			tl_tv_title.setText("结算");
			up_ll_chongzhi.setVisibility(View.GONE);
			up_ll_tixian.setVisibility(View.GONE);
			up_ll_jiesuan.setVisibility(View.VISIBLE);

			jiesuan.setVisibility(View.VISIBLE);
			tixian.setVisibility(View.GONE);
			chongzhi.setVisibility(View.GONE);
			
			// Posting 199 instead of calling netJieSuan directly queues the fetch, so it runs on a
			// later turn of the main loop after onCreate returns.
			mHandler.obtainMessage(199).sendToTarget();
		}else {
			au_tv_jine.setText("￥" + points);
			tl_tv_title.setText("充值");
			tl_tv_righttitle.setText("提现");
			up_ll_chongzhi.setVisibility(View.VISIBLE);
			up_ll_tixian.setVisibility(View.GONE);
			up_ll_jiesuan.setVisibility(View.GONE);

			jiesuan.setVisibility(View.GONE);
			tixian.setVisibility(View.GONE);
			chongzhi.setVisibility(View.VISIBLE);
		}
		tl_tv_righttitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tl_tv_righttitle();
			}
		});

	}

	/**
	 * Switches between withdraw and top-up by starting a new instance with the other mode and
	 * finishing this one; any mode other than "tixian", settle included, leads to withdraw.
	 */
	public void tl_tv_righttitle() {

		if (leimuUpay.equals("tixian")) {
			Intent intent = new Intent();
			intent.putExtra("leimu", "chongzhi");
			intent.setClass(UserPay.this, UserPay.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("leimu", "tixian");
			intent.setClass(UserPay.this, UserPay.class);
			startActivity(intent);
		}
		UserPay.this.finish();
		flyInto();
	}

	public void goBank() {
		Intent intent = new Intent();
		intent.putExtra("leimu", "bank");
		intent.setClass(UserPay.this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Withdraw button handler: the typed amount, rounded half up, must be above 5, so "5.4"
	 * (rounds to 5) is rejected and "5.5" (rounds to 6) is sent.
	 */
	public void gotixianok(View v) {
		if (!isNetworkAvailable(UserPay.this)) {
			makeTextNoNet();
		} else {
			usczjine = ("" + us_et_tixian.getText()).toString().trim();
			if (usczjine != null && !usczjine.equals("")) {
				if (Integer.parseInt(""
						+ new BigDecimal(usczjine).setScale(0,
								BigDecimal.ROUND_HALF_UP)) <= 5) {
					makeTextinfo("提现金额必须大于5元");
				} else {
					// The field is cleared before the request; the amount survives in usczjine.
					us_et_tixian.setText("");
					// 隐藏输入法键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(us_et_tixian.getWindowToken(), // 无焦点时 getCurrentFocus() 为空
							InputMethodManager.HIDE_NOT_ALWAYS);
					makeTextinfo("订单处理中");
					// Each request gets a token made from the current time in milliseconds plus a
					// fixed suffix, encrypted and hex-encoded, and the user id is encrypted the
					// same way; if encryption throws, both stay empty and are sent anyway.
					Basekeyaes basekeyaes = new Basekeyaes();
					String baseuid = "";
					String dakewenxuebase = "";
					try {
						dakewenxuebase = Basekeyaes
								.bytesToHex(basekeyaes.encrypt(""
										+ System.currentTimeMillis()
										+ "_briledex.wenxue"));
						baseuid = Basekeyaes.bytesToHex(basekeyaes
								.encrypt(userid));
					} catch (Exception e) {
					}
					String URLtongji = webDomain + webPhp
							+ "m=wenxue&c=wenxuejiesuan&appversion="
							+ getAppInfo();// 提现
					OkHttpClient client = new OkHttpClient();
					FormEncodingBuilder builder = new FormEncodingBuilder();
					builder.add("userid", baseuid);
					builder.add("jine", usczjine);
					builder.add("token", dakewenxuebase);
					Request request = new Request.Builder().url(URLtongji)
							.post(builder.build()).build();
					Call call = client.newCall(request);
					call.enqueue(new Callback() {
						@Override
						public void onResponse(Response response)
								throws IOException {
							try {
								JSONObject jo1 = new JSONObject(response
										.body().string());
								String statuserror = jo1.getString("statuserror");
								// "ok" carries the new balance; "8" means too little to withdraw,
								// "9" means no bank set, anything else counts as a failed order. A
								// reply that is not valid JSON sends no message.
								if (statuserror.equals("ok")) {
									newjine = jo1.getString("jine");
									mHandler.obtainMessage(201)
											.sendToTarget();
								} else if(statuserror.equals("8")){
									mHandler.obtainMessage(208)
											.sendToTarget();
								}else if(statuserror.equals("9")){
									mHandler.obtainMessage(209)
											.sendToTarget();
								}else {
									mHandler.obtainMessage(402)
											.sendToTarget();
								}
							} catch (JSONException e) {
							}
						}
						@Override
						public void onFailure(Request arg0, IOException arg1) {
							mHandler.obtainMessage(402).sendToTarget();
						}
					});
				}
			} else {
				makeTextinfo("提现金额为空");
			}
		}
	}

	/**
	 * Top-up button handler: an amount that rounds to 0, for example "0.4", is rejected, while
	 * "0.5" rounds to 1 and creates an order.
	 */
	public void gologinok(View v) {

		if (!isNetworkAvailable(UserPay.this)) {
			makeTextNoNet();
		} else {

			usczjine = ("" + us_et_jine.getText()).toString().trim();
			if (usczjine != null && !usczjine.equals("")) {
				int numcode = Integer.parseInt(""
						+ new BigDecimal(usczjine).setScale(0,
								BigDecimal.ROUND_HALF_UP));
				if (numcode == 0) {
					makeTextinfo("充值金额必须大于0");
				} else {
					us_et_jine.setText("");
					// 隐藏输入法键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(us_et_jine.getWindowToken(), // 无焦点时 getCurrentFocus() 为空
							InputMethodManager.HIDE_NOT_ALWAYS);
					makeTextinfo("订单处理中");
					Basekeyaes basekeyaes = new Basekeyaes();
					String baseuid = "";
					String dakewenxuebase = "";
					try {
						dakewenxuebase = Basekeyaes
								.bytesToHex(basekeyaes.encrypt(""
										+ System.currentTimeMillis()
										+ "_briledex.wenxue"));
						baseuid = Basekeyaes.bytesToHex(basekeyaes
								.encrypt(userid));
					} catch (Exception e) {
					}
					String URLtongji = webDomain + webPhp
							+ "m=cz&c=wenxuecz&appversion=" + getAppInfo();// 充值
					OkHttpClient client = new OkHttpClient();
					FormEncodingBuilder builder = new FormEncodingBuilder();
					builder.add("userid", baseuid);
					builder.add("bankid", "alipay");
					builder.add("jine", usczjine);
					// Order id "0" asks the server for a new order; the real id comes back in
					// "txt".
					builder.add("orderid", "0");
					builder.add("token", dakewenxuebase);
					Request request = new Request.Builder().url(URLtongji)
							.post(builder.build()).build();
					Call call = client.newCall(request);
					call.enqueue(new Callback() {
						@Override
						public void onResponse(Response response)
								throws IOException {
							try {
								JSONObject jo1 = new JSONObject(response
										.body().string());
								String statuserror = jo1.getString("statuserror");
								// Status "0" stores the amount and order id before sending message
								// 0, because goalipay reads them from the fields; any other
								// status, bad JSON or a network failure shows the 401 message.
								if (statuserror.equals("0")) {
									dataczjine = jo1.getString("points");
									czorderid = jo1.getString("txt");
									mHandler.obtainMessage(0).sendToTarget();
								} else {
									mHandler.obtainMessage(401)
											.sendToTarget();
								}
							} catch (JSONException e) {
								mHandler.obtainMessage(401).sendToTarget();
							}
						}

						@Override
						public void onFailure(Request arg0, IOException arg1) {
							mHandler.obtainMessage(401).sendToTarget();
						}
					});
				}
			} else {
				makeTextinfo("充值金额为空");
			}
		}
	}

	/**
	 * Starts payment only when the order id and price are non-empty and the price string equals
	 * usczjine exactly, so a reply of "10.00" for an input of "10" is refused; every failed check
	 * shows the same message.
	 */
	private void goalipay(String num, String price) {
		if (!num.equals("")) {
			if (!price.equals("")) {
				if (price.equals(usczjine)) {
					if (num != null) {
						Alipay alipay = new Alipay(UserPay.this);
						alipay.setListener(mAlipayListener);
						alipay.pay("充值文学币", "示例书城在线充值文学币", price, num);
					} else {
						makeTextinfo("创建充值订单失败");
					}
				} else {
					makeTextinfo("创建充值订单失败");
				}
			} else {
				makeTextinfo("创建充值订单失败");

			}
		} else {
			makeTextinfo("创建充值订单失败");

		}
	}

	/**
	 * Tells the server the payment succeeded for czorderid; only status "0" moves on, taking the
	 * new balance from "points" and sending 900, and other replies or network errors stay silent.
	 */
	public void onCZSuccess() {// 充值成功，更改服务器中用户的充值结果

		if (isNetworkAvailable(UserPay.this)) {
			Basekeyaes basekeyaes = new Basekeyaes();
			String baseuid = "";
			String dakewenxuebase = "";
			try {
				dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(""
						+ System.currentTimeMillis() + "_briledex.wenxue"));
				baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
			} catch (Exception e) {
			}
			String URLtongji = webDomain + webPhp + "m=cz&c=wenxueczdataok&appversion="
					+ getAppInfo();
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("userid", baseuid);
			builder.add("oid", czorderid);
			builder.add("cny", dataczjine);
			builder.add("token", dakewenxuebase);
			Request request = new Request.Builder().url(URLtongji)
					.post(builder.build()).build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject jo1 = new JSONObject(response.body()
								.string());
						String statuserror = jo1.getString("statuserror");
						if (statuserror.equals("0")) {
							newjine = jo1.getString("points");
							mHandler.obtainMessage(900).sendToTarget();
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Request arg0, IOException arg1) {
				}
			});
		}
	}

	/**
	 * Fire-and-forget delete of the cancelled order; the reply and any network failure are
	 * ignored, and nothing is sent without a network.
	 */
	public void dellczid() {// 取消充值后删除服务器上的充值订单
		if (isNetworkAvailable(UserPay.this)) {
			Basekeyaes basekeyaes = new Basekeyaes();
			String baseuid = "";
			String dakewenxuebase = "";
			String udb = "";
			try {
				dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(""
						+ System.currentTimeMillis() + "_briledex.wenxue"));
				baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
				udb = Basekeyaes.bytesToHex(basekeyaes.encrypt("chongzhi"));
			} catch (Exception e) {
			}
			String URLtongji = webDomain + webPhp + "m=cz&c=wenxuecz&f=delid&appversion=" + getAppInfo();
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("userid", baseuid);
			builder.add("oid", czorderid);
			builder.add("udb", udb);
			builder.add("token", dakewenxuebase);
			Request request = null;
			request = new Request.Builder().url(URLtongji).post(builder.build())
					.build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {

				}

				@Override
				public void onFailure(Request arg0, IOException arg1) {

				}
			});
		}
	}

	/**
	 * Sends 200 to refresh user data, publishes the balance through BroadInterface, broadcasts the
	 * app action and closes the screen. The 200 message is only queued here, so UpdateUserData
	 * runs on a later turn of the main loop after finish has been requested.
	 */
	public void aaa() {// 成功操作，充值或提现后，刷新用户信息
		mHandler.obtainMessage(200).sendToTarget();
		BroadInterface.setKey("recharge");
		BroadInterface.setValue(newjine.equals("") ? points : newjine);// 服务器返回的新余额；结算不改变余额
		
		Intent intent = new Intent();
		intent.setAction("com.briledex.dakewenxue");
		UserPay.this.sendBroadcast(intent);
		UserPay.this.finish();
		flyOut();
	}

	/**
	 * Settle button handler: settles the amount fetched by netJieSuan, not typed input, and
	 * refuses when it rounds below 10.
	 */
	public void gojiesuanok(View v) {
		if (!isNetworkAvailable(UserPay.this)) {
			makeTextNoNet();
		} else {
			int numcode = Integer.parseInt(""
					+ new BigDecimal(authorjiesuanjine).setScale(0,
							BigDecimal.ROUND_HALF_UP));
			if (numcode < 10) {
				makeTextinfo("结算金额必须大于10元");
			} else {
				Basekeyaes basekeyaes = new Basekeyaes();
				String baseuid = "";
				String dakewenxuebase = "";
				try {
					dakewenxuebase = Basekeyaes
							.bytesToHex(basekeyaes.encrypt(""
									+ System.currentTimeMillis()
									+ "_briledex.wenxue"));
					baseuid = Basekeyaes
							.bytesToHex(basekeyaes.encrypt(userid));
				} catch (Exception e) {
				}
				String URLtongji = webDomain
						+ webPhp + "m=wenxue&c=wenxuejiesuan&f=jiesuan&appversion="
						+ getAppInfo();// 结算
				OkHttpClient client = new OkHttpClient();
				FormEncodingBuilder builder = new FormEncodingBuilder();
				builder.add("userid", baseuid);
				builder.add("token", dakewenxuebase);
				Request request = new Request.Builder().url(URLtongji)
						.post(builder.build()).build();
				Call call = client.newCall(request);
				call.enqueue(new Callback() {
					@Override
					public void onResponse(Response response)
							throws IOException {
						try {
							JSONObject jo1 = new JSONObject(response.body()
									.string());
							String statuserror = jo1.getString("statuserror");
							// "0" is success, "9" means no bank set, and any other status is shown
							// as a failed settlement order.
							if (statuserror.equals("0")) {
								mHandler.obtainMessage(202).sendToTarget();
							} else if(statuserror.equals("9")){
								mHandler.obtainMessage(209).sendToTarget();
							}else {
								mHandler.obtainMessage(403).sendToTarget();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(Request arg0, IOException arg1) {
						mHandler.obtainMessage(403).sendToTarget();
					}
				});
			}
		}
	}
	/**
	 * Loads the amount available to settle; only status "0" updates authorjiesuanjine and sends
	 * 203. Otherwise the value stays "0.00" and the button stays visible, as onCreate left it in
	 * settle mode.
	 */
	public void netJieSuan(){// 获取可结算金额
		if (isNetworkAvailable(UserPay.this)) {
			Basekeyaes basekeyaes = new Basekeyaes();
			String baseuid = "";
			String dakewenxuebase = "";
			try {
				dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(""
						+ System.currentTimeMillis() + "_briledex.wenxue"));
				baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
			} catch (Exception e) {
			}
            
			String URLtongji = webDomain
					+ webPhp + "m=wenxue&c=wenxuejiesuan&f=getareward&appversion="
					+ getAppInfo();
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("userid", baseuid);
			builder.add("token", dakewenxuebase);
			Request request = new Request.Builder().url(URLtongji)
					.post(builder.build()).build();
			Call call = client.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject jo1 = new JSONObject(response.body()
								.string());
						String statuserror = jo1.getString("statuserror");
						if (statuserror.equals("0")) {
							authorjiesuanjine = jo1.getString("jine");
							mHandler.obtainMessage(203).sendToTarget();
						} 
					} catch (JSONException e) {
					}
				}
				@Override
				public void onFailure(Request arg0, IOException arg1) {
				}
			});
		}
	}
}
