/*
 * Shows a work's score and a paged list of reader reviews, and lets a logged-in user post a review
 * with a star rating. onCreate reads the "pid", "title" and "points" extras, draws the score
 * badge, binds chatList to an ItemListImgAdapt and requests page 1 through netArticle. The OkHttp
 * callbacks only parse JSON into pageRows and post a message code to mHandler, which appends rows,
 * refreshes the list or shows a toast. Scrolling to the last row requests the next page until
 * PageNum equals pagesize. goMarks checks login and the last review stored in the "marksok"
 * preferences before netAddMarkArticle sends a new one.
 */
package com.briledex.dakewenxue.item;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.user.Login;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMarks extends Allactivity {
	/**
	 * Work id from the "pid" extra; it stays 0 if the extra is missing or not a number, because
	 * the parse error is swallowed.
	 */
	Long proid=0L;
	String title="",itempoints="0";
	/**
	 * Set by listViewHeightTen when a further page is requested; setSelection in onCreate reads it
	 * while it is still 0.
	 */
	int scrollheight=0;
	private TextView ai_tv_title,ai_tv_author,ap_tv_str, bt_loading_text,tl_tv_title;
	private ListView am_lv_webshow;

	RelativeLayout ai_sv_all,chat_bottom_fivestar;
	RatingBar ratingbar;//星星
	EditText chat_bottom_edittext;
	ImageView ap_iv_stara;
	Context mcontext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_pinglun);
		userData();
		tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("评价");
		try{
			// All three extras are read in one try, so a bad "pid" skips the other two reads and
			// leaves title "" and itempoints "0".
			proid=Long.parseLong(getIntent().getStringExtra("pid"));
			title=getIntent().getStringExtra("title");
			itempoints=getIntent().getStringExtra("points");
		}catch(Exception e){}
		// getStringExtra gives null when "points" is absent, so it is reset to "0" before the
		// equals calls below.
		if(itempoints==null){itempoints="0";}
		ai_tv_title=(TextView)findViewById(R.id.ai_tv_title);
		ai_tv_title.setText(title);
		ai_tv_author=(TextView)findViewById(R.id.ai_tv_author);
		ap_tv_str=(TextView)findViewById(R.id.ap_tv_str);
		ap_iv_stara=(ImageView)findViewById(R.id.ap_iv_stara);
		chat_bottom_edittext=(EditText)findViewById(R.id.chat_bottom_edittext);
		chat_bottom_fivestar=(RelativeLayout)findViewById(R.id.chat_bottom_fivestar);
		
		ai_sv_all=(RelativeLayout)findViewById(R.id.ai_sv_all);
		
		if(!itempoints.equals("0")&&!itempoints.equals("0.0")&&itempoints!=null){
			ai_tv_author.setText(itempoints+"″"); 
			ap_iv_stara.setVisibility(View.VISIBLE);
			int[] imgs={R.drawable.ic_b_star_a, R.drawable.ic_b_star_a2, R.drawable.ic_b_star_a3, R.drawable.ic_b_star_a4, R.drawable.ic_b_star_a5};
			// Example: "3.5" splits into ["3","5"], so stars is 3-1=2 and the third image is used.
			// "7" is clamped to index 4 and "0.5" to index 0. ".5" yields an empty first part, so
			// the image is not set.
			String[] markpoint=itempoints.split("\\.");
			if(markpoint[0]!=null&&!markpoint[0].equals("")){
				int stars=Integer.parseInt(markpoint[0])-1;
				if(stars<0){stars=0;}else if(stars>4){stars=4;}
				ap_iv_stara.setImageBitmap(((BitmapDrawable)this.getResources().getDrawable(imgs[stars])).getBitmap());
			}
		}else{
			ai_tv_author.setText("暂无评分");
		}
		bt_loading_text=(TextView)findViewById(R.id.bt_loading_text);
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		// chatList is handed to the adapter; later pages are added to that same list and shown
		// through notifyDataSetChanged in ListViewShow.
		adapter=new ItemListImgAdapt(this, chatList, from,3,isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setFocusable(false);
		am_lv_webshow.setSelection(scrollheight);
		am_lv_webshow.setSelected(true);
		setListViewHeight(am_lv_webshow);
		am_lv_webshow.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 当不滚动时
					// PageNum and pagesize come from the last response and are compared as text.
					// Before the first response both are "", so no further page is requested.
					if (view.getLastVisiblePosition() == view.getCount() // 判断是否滚动到底部
					- 1) {
						if(!PageNum.equals(pagesize)){
							// The next page number is the current one plus one, so PageNum "2"
							// requests page 3.
							scrollheight=listViewHeightTen(am_lv_webshow,Integer.parseInt(PageNum)+1);
							bt_loading_text.setVisibility(View.VISIBLE);
							netArticle(""+(Long.parseLong(PageNum)+1));//加载评论 
						}else{
							bt_loading_text.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		
		
		ratingbar = (RatingBar) this.findViewById(R.id.ratingBar1);
		ratingbar.setOnRatingBarChangeListener(new RatingBarListener());
		// Page 1 is requested only after the views, adapter and listeners exist, so the handler's
		// refresh finds them ready.
		netArticle("1");
	}

	/**
	 * Written on the network thread from each response and read on the main thread by the scroll
	 * listener and ListViewShow. When the two are equal, the list counts as fully loaded.
	 */
	String PageNum = "";
	String pagesize = "";
		private ArrayList<HashMap<String,Object>> chatList=new ArrayList<HashMap<String,Object>>();
		// 网络线程解析出的本页条目，交给主线程加入chatList
		private ArrayList<HashMap<String, Object>> pageRows;
		private ItemListImgAdapt adapter =null;

		String openmark;
		/**
		 * Row map keys, in the same set addTextToList fills, passed to the adapter.
		 */
		String[] from={"nickname","uimg","txt","alike","marks","changed"};

		/** Handler */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 0:
					// msg.obj is the pageRows list of one response; appending it keeps earlier
					// pages above it.
					chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					ListViewShow();
					break;
					
				case 200:
					//发表成功
					chat_bottom_edittext.setText("");
					
					// Stores the work id, text and time of this review so goMarks can refuse a
					// repeat. Each key is overwritten, so only the latest review is kept.
					SharedPreferences.Editor editor = getSharedPreferences("marksok", MODE_PRIVATE).edit();
					editor.putString("markid", ""+proid);
					editor.putString("marktxt", kw);
					editor.putString("markTime",System.currentTimeMillis()+"");
					editor.commit();
					makeTextinfo("评价成功");
					break;
				case 403:
					makeTextinfo("评价失败");
					break;
				case 404:
					makeTextinfo("获取数据失败");
					break;
				case 410:
					makeTextinfo("你未阅读不能评论本文,你不是VIP或未购买本文");
					break;
				}
			}
		};

		
		private void ListViewShow() {
			// On the last page the loading text is hidden.
			if(PageNum.equals(pagesize)){
				bt_loading_text.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		}

		/**
		 * 加载评论列表
		 */
		public void netArticle(String loadpagenums) {
			String dakewenxuebase="";
			String baseuid="";
			Basekeyaes basekeyaes=new Basekeyaes();
			// Each value joins the current time with fixed text, is encrypted by Basekeyaes and
			// hex-encoded. If encryption throws, both stay "" and are still sent.
			try {
				dakewenxuebase=Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"_sampleco.wenxue"));
				baseuid=Basekeyaes.bytesToHex(basekeyaes.encrypt(userid+"_samplecowx_"+System.currentTimeMillis()));
			} catch (Exception e1) {}
			// The page number goes in the query string; uid, id and token are form fields.
			String HTTPURLtj=webDomain+webPhp+"m=wenxue&c=marks&page="+loadpagenums;
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder=new FormEncodingBuilder();
			builder.add("uid", baseuid);
			builder.add("id",proid+"");
			builder.add("token",dakewenxuebase);
			Request request=new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
			Call call= client.newCall(request);
			call.enqueue(new Callback(){
				@Override
				public void onResponse(Response response) throws IOException {
					// Replaced on every response before parsing, because addTextToList appends to
					// this field.
					pageRows = new ArrayList<HashMap<String, Object>>();
					try {
						String resultStr=response.body().string();
						JSONObject jo1=new JSONObject(resultStr);
						String statuserror=jo1.getString("statuserror");
						// Any status other than "ok" posts 404 without rows.
						if(!statuserror.equals("ok")){
							mHandler.obtainMessage(404).sendToTarget();
							return ;
						}
						openmark=jo1.getString("openmark").trim();
						PageNum=jo1.getString("PageNum").trim();
						pagesize=jo1.getString("PageSize").trim();
						JSONObject jo2=jo1.getJSONObject("paramz");
						JSONArray ja=jo2.getJSONArray("feeds");
						// Each feed holds nickname and uimg at top level and the review fields
						// inside "data". One missing key throws JSONException and drops the whole
						// page.
						for(int i=0;i<ja.length();i++){
							JSONObject data=ja.getJSONObject(i).getJSONObject("data");
							String nickname=ja.getJSONObject(i).getString("nickname").trim();
							String uimg=ja.getJSONObject(i).getString("uimg").trim();
							String txt=data.getString("subject").trim();
							String alike=data.getString("alike").trim();
							String marks=data.getString("marks").trim();
							String changed=data.getString("changed").trim();
							addTextToList(nickname,uimg,txt,alike,marks,changed);
						}
					} catch (JSONException e) {
						// A malformed body posts code 301 and no rows.
						mHandler.obtainMessage(301).sendToTarget();
						return ;
					}
					mHandler.obtainMessage(0, pageRows).sendToTarget();//获取 内容数据
				}
				@Override
				public void onFailure(Request request, IOException exception) {
					mHandler.obtainMessage(404).sendToTarget();
				}
			});
		}

		/**
		 * Appends to pageRows, not chatList, so the rows reach the list only through the message
		 * sent at the end of onResponse.
		 */
		protected void addTextToList(String nickname, String uimg, String txt,String alike,String marks,String changed) {
			HashMap<String,Object> map=new HashMap<String, Object>();
			map.put("nickname", nickname);
			map.put("uimg", uimg);
			map.put("txt", txt);
			map.put("alike", alike);
			map.put("marks", marks);
			map.put("changed", changed);
			pageRows.add(map);
		}

		public void goMarkstar(View v){
			// RatingBarListener hides this panel again once a rating is chosen.
			chat_bottom_fivestar.setVisibility(View.VISIBLE);
		}
		
		public void goMarks(View v){
			userData();
			// Without a login the user is sent to Login and this screen closes.
			if(!loginok){
				makeTextinfo("请登录");
				startActivity(new Intent(this, Login.class));
				flyInto();
				finish();return ;
			}
			kw=(""+chat_bottom_edittext.getText()).toString().trim();
			if(kw.equals("")){
				makeTextinfo("请输入评价内容"); 
			}else{
				SharedPreferences userpref = getSharedPreferences("marksok", MODE_PRIVATE);
				String markid = userpref.getString("markid", "0");
				String marktxt = userpref.getString("marktxt", "");
				String markTime = userpref.getString("markTime", "0");
				// Example: a review stored 120000 ms ago gives 120000-300000 = -180000, which is 0
				// or less and blocks the post. With no stored time, markTime is "0" and the value
				// is large and positive.
				Long adColoseTimeLong =System.currentTimeMillis() - Long.parseLong(markTime)-300000L;
				// Refused when the work matches the last stored review, when any review was made
				// less than five minutes ago, or when the text is identical.
				if(markid.equals(""+proid)||adColoseTimeLong<=0||marktxt.equals(kw)){
					makeTextinfo("你已评价本文"); 
				}else{
					netAddMarkArticle(kw);
				}
			}
		}
		
		/**
		 * 评论内容添加 
		 */
		String kw="",marks="";
		/**
		 * The kw parameter shadows the field. marks is the field set by RatingBarListener and is
		 * still "" if no star was picked.
		 */
		public void netAddMarkArticle(String kw) {
			String dakewenxuebase="";
			String baseuid="";
			Basekeyaes basekeyaes=new Basekeyaes();
			try {
				dakewenxuebase=Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"_sampleco.wenxue"));
				// Unlike in netArticle, uid here carries no timestamp.
				baseuid=Basekeyaes.bytesToHex(basekeyaes.encrypt(userid+"_samplecowx"));
			} catch (Exception e1) {}
			String HTTPURLtj=webDomain+webPhp+"m=wenxue&c=marks&f=mkadd&appversion="+getAppInfo();
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder=new FormEncodingBuilder();
			builder.add("uid", baseuid); 
			builder.add("id",proid+"");
			builder.add("marks",marks);
			builder.add("iTxt",kw);
			builder.add("token",dakewenxuebase);
			Request request=new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
			Call call= client.newCall(request);
			call.enqueue(new Callback(){
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						String resultStr=response.body().string();
						JSONObject jo1=new JSONObject(resultStr);
						String statuserror=jo1.getString("statuserror");
						if(!statuserror.equals("ok")){
							// Status "410" posts 410. Any other non-"ok" status, a malformed body
							// or a network failure posts 403.
							if(statuserror.equals("410")){
								mHandler.obtainMessage(410).sendToTarget();
								return ;
							}
							mHandler.obtainMessage(403).sendToTarget();
							return ;
						}
					} catch (JSONException e) {
						mHandler.obtainMessage(403).sendToTarget();
						return ;
					}
					mHandler.obtainMessage(200).sendToTarget();
				}

				@Override
				public void onFailure(Request request, IOException exception) {
					mHandler.obtainMessage(403).sendToTarget();
				}
			});
		}
		
		class RatingBarListener implements RatingBar.OnRatingBarChangeListener {
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast truncates, so a rating of 3.5 is sent as "3".
				marks=(int)rating+"";
				ap_tv_str.setText(marks);
				chat_bottom_fivestar.setVisibility(View.GONE);
			}
		}
}
