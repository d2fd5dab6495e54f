/*
 * Sends a form-encoded POST carrying an encrypted user id, a time-based token and the caller's
 * parameters, and keeps the outcome in static state for a later read. The OkHttp callback runs off
 * the main thread. It parses the reply into jsBack and posts a code to mHandler, which stores it
 * in errornum: 0 for a parsed reply, 401 for a non-JSON body, 404 for a network failure. execute()
 * reflects a request only after that message has been handled; before then it returns what an
 * earlier request left.
 */
package com.briledex.dakewenxue.tools;

import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带参数版
 * 网络连接 获取后台数据首页
 */
public class OkHttpBackComm {
	public static final int CONNECT_TIMEOUT=1000*60;
	public static final int READ_TIMEOUT=1000*100;
	public static final int WRITE_TIMEOUT=1000*60;
	private static final String CHARSET = "utf-8";
	public static Handler mHandler;
	public static JSONObject jsBack;
	/**
	 * Starts at 0 and only the handler rewrites it, so a 401 or 404 remains until a later reply
	 * parses.
	 */
	public  static  int errornum;
	public static String token = "";
	public String baseuid="";
	public String requests="";
	public String userid = "";
	static {
		// Built with the no-argument constructor inside the static initializer, so it posts to the
		// looper of the thread that first loads this class.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					errornum=0;
					break;
				case 401:
					errornum=401;
					break;
				case 404:
					errornum=404;
					break;
				}
			}

		};
	}

	public Map<String, String> mapparams;
	public String HTTPURLtj = "";

	public OkHttpBackComm(String uid, String urls,Map<String, String> mapparam,String type) {
		this.userid = uid;
		this.HTTPURLtj = urls;
		this.mapparams = mapparam;
		this.requests=type;
		// Only the exact string "get" starts a request, which is still sent as POST; any other
		// type only stores the arguments.
		if(type.equals("get")){
			okHttpGetCallbackData(uid, urls, mapparam);
		}
	}


	/**
	 * 使用okhttp 异步加载服务器数据
	 */
	public static void okHttpGetCallbackData(String uid, String urls,Map<String, String> mapparam) {

		Basekeyaes basekeyaes = new Basekeyaes();
		OkHttpClient okhttpclient = new OkHttpClient();
		okhttpclient.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
		okhttpclient.setWriteTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
		okhttpclient.setReadTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS);

		FormEncodingBuilder builder = new FormEncodingBuilder();
		String baseuid = "";
		try {
			token = basekeyaes.bytesToHex(basekeyaes.encrypt((System
					.currentTimeMillis()) + "_briledex.wenxue"));
			baseuid = basekeyaes.bytesToHex(basekeyaes.encrypt(uid));
		} catch (Exception e) {
			e.printStackTrace();
		}

		builder.add("userid", baseuid);
		builder.add("token", token);
		
		// Entries with a null key are skipped; values are URL-encoded as UTF-8 before being added.
		for (Map.Entry<String, String> entry : mapparam.entrySet()) { 
			try {
				if (entry.getKey() != null) {
					builder.add(entry.getKey(), URLEncoder.encode(entry.getValue(), CHARSET));
				}
			} catch (UnsupportedEncodingException e) {}
		}
		Request request = new Request.Builder().url(urls)
				.header("User-Agent", "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)").post(builder.build())
				.build();

		Call call = okhttpclient.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {

			@Override
			public void onFailure(Request arg0, IOException ex) {
 
				mHandler.obtainMessage(404).sendToTarget();

			}

			@Override
			public void onResponse(Response response) throws IOException {

				try {
					// Any body that parses as JSON counts as success; the HTTP status code is not
					// examined.
					jsBack = new JSONObject(
							response.body().string());
					mHandler.obtainMessage(0).sendToTarget();
				} catch (JSONException e) {
					mHandler.obtainMessage(401).sendToTarget();
					e.printStackTrace();
				}

			}
		});

	}
	
	/**
	 * Example: after a network failure errornum is 404, so this returns {"statuserror":"404"};
	 * after a parsed reply it returns the shared jsBack object itself.
	 */
	public JSONObject execute(){
		JSONObject resultJSON;
		if(errornum==401){
			resultJSON=new JSONObject();
			try {
				resultJSON.put("statuserror","401");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(errornum==404){
			resultJSON=new JSONObject();
			try {
				resultJSON.put("statuserror","404");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			resultJSON=jsBack;
		}
		return  resultJSON;
	}

}
