/*
 * Shows the replies of one discussion thread, whose id comes from the "pid" extra, loads them one
 * page at a time, and lets a logged-in user post a reply. netArticle sends a form POST through
 * OkHttp. Its callback runs off the main thread, parses the JSON into pageRows, and posts message
 * 0 to mHandler. mHandler then appends those rows to chatList on the main thread and rebuilds the
 * list through ListViewShow. The scroll listener asks for page PageNum+1 at the bottom of the
 * list, guarded by loadingMore. goMarks applies its checks before netAddMarkArticle runs, and a
 * successful reply (message 200) is recorded in the "marksok" preferences and appended as a new
 * row.
 */
package com.briledex.dakewenxue.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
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

@SuppressLint("ResourceAsColor")
public class BBSMark extends Allactivity {
	EditText chat_bottom_edittext;
	RelativeLayout chat_bottom_fivestar;
	RatingBar ratingbar;
	Context mcontext;
	
	/**
	 * Stays 0 if the "pid" extra is missing or not a number, because the parse failure in onCreate
	 * is swallowed.
	 */
	Long proid = 0L;
	/**
	 * PageNum is the page the server last returned and pagesize is the value compared against it
	 * to stop paging. Both start as "" and are replaced as strings by each successful response.
	 */
	String PageNum = "";
	String openmark;
	String pagesize = "";
	RelativeLayout ai_sv_all;
	private TextView ap_tv_str;
	private TextView bt_loading_text;
	private TextView tl_tv_title,ai_tv_title;
	private RelativeLayout title_workspace_layout;
	String title = "";
	private ListView am_lv_webshow;
	/**
	 * List position computed by listViewHeightTen before a next-page request, and restored by
	 * ListViewShow after the new adapter is set.
	 */
	int scrollheight = 0;
	private ArrayList<HashMap<String,Object>> chatList = new ArrayList<HashMap<String,Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	// 下一页的请求还没有结果时为true
	boolean loadingMore = false;
	private ItemListImgAdapt adapter = null;
	/**
	 * Row keys in a fixed order. addTextToList indexes this array by position, so reordering it
	 * changes which value lands under which key.
	 */
	String[] from = new String[]{"nickname","uimg","txt","alike","marks","changed"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);// 通知栏所需颜色
		}
		setContentView(R.layout.article_pinglun);
		userData();
		RelativeLayout title_workspace_layout_top = (RelativeLayout) findViewById(R.id.title_workspace_layout_top);
		title_workspace_layout_top.setBackgroundColor(getResources().getColor(R.color.text_00a9ec));
		ImageView tl_iv_leftsx = (ImageView) findViewById(R.id.tl_iv_leftsx);
		tl_iv_leftsx.setBackgroundColor(getResources().getColor(R.color.text_62b7e8));
		tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("讨论区");
		try {
			// The title is read only after the id parses. If parsing throws, both proid (0) and
			// title ("") keep their defaults.
			proid = Long.parseLong(getIntent().getStringExtra("pid"));
			title = getIntent().getStringExtra("title");
		}catch(Exception e){}
		TextView ap_tv_marktitle = (TextView) findViewById(R.id.ap_tv_marktitle);
		ap_tv_marktitle.setText("文明使用,文明回复");
		TextView ai_tv_author = (TextView) findViewById(R.id.ai_tv_author);
		ai_tv_author.setVisibility(View.GONE);
		View ap_fl_start = findViewById(R.id.ap_fl_start);
		ap_fl_start.setVisibility(View.GONE);
		Button chat_bottom_str = (Button) findViewById(R.id.chat_bottom_str);
		chat_bottom_str.setVisibility(View.GONE);
		Button chat_bottom_sendbutton = (Button) findViewById(R.id.chat_bottom_sendbutton);
		chat_bottom_sendbutton.setText("回复");
		ai_tv_title = (TextView) findViewById(R.id.ai_tv_title);
		ai_tv_title.setText(title);
		ap_tv_str = (TextView) findViewById(R.id.ap_tv_str);
		chat_bottom_edittext = (EditText) findViewById(R.id.chat_bottom_edittext);
		chat_bottom_fivestar = (RelativeLayout) findViewById(R.id.chat_bottom_fivestar);
		ai_sv_all = (RelativeLayout) findViewById(R.id.ai_sv_all);
		bt_loading_text = (TextView) findViewById(R.id.bt_loading_text);
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		am_lv_webshow.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE: // 当前处于空闲状态
						// True only when the last row is on screen; with 20 rows that means
						// getLastVisiblePosition() returns 19.
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							if (loadingMore) { // 这一页正在加载，等它的回答
							} else if (!PageNum.equals(pagesize)) {
								loadingMore = true;
								// Integer.parseInt throws if PageNum is not numeric, but this
								// branch only runs after a response has set it.
								scrollheight = listViewHeightTen(am_lv_webshow,Integer.parseInt(PageNum)+1);
								bt_loading_text.setVisibility(View.VISIBLE);
								netArticle((Long.parseLong(PageNum)+1)+"");
							}else{
								bt_loading_text.setVisibility(View.GONE);
							}
						}
						break;
					case OnScrollListener.SCROLL_STATE_FLING: // 当前屏幕处于惯性滚动中
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 当前屏幕正在被拖动
						break;
				}
			}
		});
		// Page 1 is requested unconditionally. Later pages come only from the scroll listener.
		netArticle("1");
	}
	private void ListViewShow() {
		if(PageNum.equals(pagesize)){
			bt_loading_text.setVisibility(View.GONE);
		}
        // A new adapter is built over the whole chatList on every page, and setting it moves the
        // list back to its start. That is why setSelection(scrollheight) follows.
        adapter =new ItemListImgAdapt(BBSMark.this,chatList,from,3,isNoLoadImg()); 
        am_lv_webshow.setAdapter(adapter);
        am_lv_webshow.setFocusable(false); 
        am_lv_webshow.setSelection(scrollheight);
        am_lv_webshow.setSelected(true);
        setListViewHeight(am_lv_webshow);
	}
	public void netArticle(String loadpagenums){
		String dakewenxuebase = "";
		String baseuid = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			// If encryption throws, both values stay "" and the request is still sent with empty
			// uid and token fields.
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"" + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid + "_alidakewx_" + System.currentTimeMillis()));
		} catch (Exception e1) {}
		// Only the page number travels in the query string. The user, thread id and token go in
		// the POST form.
		String HTTPURLtj = webDomain+webPhp+"m=bbs&c=marks&page="+loadpagenums+"&appversion="+getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		builder.add("id", proid+"");
		builder.add("token", dakewenxuebase);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request);
		// OkHttp runs this callback on a worker thread, so it touches no views. Every result
		// reaches the UI through mHandler messages.
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// A fresh list for each response. addTextToList appends to whatever pageRows holds
				// at that moment.
				pageRows = new ArrayList<HashMap<String, Object>>();
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String Statuserr = jo1.getString("statuserror");
					// Any status other than "ok" sends 404, which shows the data-load failure
					// toast.
					if(!Statuserr.equals("ok")){
						mHandler.obtainMessage(404).sendToTarget();
						return;
					}
					openmark = jo1.getString("openmark").trim();
					PageNum = jo1.getString("PageNum").trim();
					pagesize = jo1.getString("PageSize").trim();
					JSONObject jo2 = jo1.getJSONObject("paramz");
					JSONArray ja = jo2.getJSONArray("feeds");
					// Rows are collected in pageRows as they are parsed. If a later field is missing,
					// that page is dropped.
					for (int i = 0; i < ja.length(); i++) {
						// nickname and uimg sit on the feed object itself, while subject, alike
						// and changed sit under its "data" object.
						JSONObject data = ja.getJSONObject(i).getJSONObject("data");
						String nickname = ja.getJSONObject(i).getString("nickname").trim();
						String uimg = ja.getJSONObject(i).getString("uimg").trim();
						String txt = data.getString("subject").trim();
						String alike = data.getString("alike").trim();
						String changed = data.getString("changed").trim();
						addTextToList(nickname,uimg,txt,alike,changed);
					}
				} catch (JSONException e) {
					// mHandler has no case for 301. Its only effect is clearing loadingMore, so
					// the next idle scroll at the bottom can try again.
					mHandler.obtainMessage(301).sendToTarget();
					return;
				}
				// The message carries the pageRows reference, which case 0 adds into chatList on
				// the main thread.
				mHandler.obtainMessage(0, pageRows).sendToTarget();
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}
	
	/**
	 * Builds one row with the "marks" value fixed at "0" and adds it to pageRows, so the caller
	 * must have set pageRows to a list first.
	 */
	@SuppressWarnings("unchecked")
	protected void addTextToList(String nickname, String uimg, String txt,String alike,String changed) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(from[0], nickname);
		map.put(from[1], uimg);
		map.put(from[2], txt);
		map.put(from[3], alike);
		map.put(from[4], "0");
		map.put(from[5], changed);
		pageRows.add(map);
	}
	/**
	 * Created during activity construction, so handleMessage runs on the main thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message clears loadingMore, including the reply results 200, 403 and 410.
			loadingMore = false;
			switch (msg.what) {
			case 0:
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				ListViewShow();
				break;
			case 200:
				chat_bottom_edittext.setText("");
				// Stores the thread id, the text just sent and the current time. goMarks reads
				// marktxt and markTime back to throttle the next reply.
				SharedPreferences.Editor editor = getSharedPreferences("marksok",Context.MODE_PRIVATE).edit();
				editor.putString("markid", proid+"");
				editor.putString("marktxt", kw);
				editor.putString("markTime",System.currentTimeMillis()+"");
				editor.commit();
				// Builds a one-row page from the user's nickname and avatar, the sent text kw and
				// gettime(1), then posts it as message 0. It is appended at the end of chatList
				// the same way a loaded page is.
				pageRows = new ArrayList<HashMap<String, Object>>();
				addTextToList(nickname, uimg, kw, "0", gettime(1));
				mHandler.obtainMessage(0, pageRows).sendToTarget();
				makeTextinfo("回复成功");
				break;
			case 403:
				makeTextinfo("回复失败");
				break;
			case 404:
				makeTextinfo("获取数据失败");
				break;
			case 410:
				makeTextinfo("未知错误");
				break;
			}
		}
	};
	
	public void goMarkstar(View v){
		chat_bottom_fivestar.setVisibility(View.VISIBLE);
	}
	/**
	 * Holds the text of the last reply attempt. Case 200 reads it again after the request
	 * succeeds.
	 */
	String kw = "";
	public void goMarks(View v){
		// loginok is checked only after userData() runs. Without a login the Login screen opens
		// and this screen finishes.
		userData();
		if(!loginok){
			makeTextinfo("请登录");
			startActivity(new Intent(BBSMark.this, Login.class));
			flyInto();
			finish();
			return;
		}
		kw = chat_bottom_edittext.getText().toString().trim();
		if(kw.equals("")){
			makeTextinfo("请输入内容");
			return;
		}
		SharedPreferences userpref = getSharedPreferences("marksok",Context.MODE_PRIVATE);
		userpref.getString("markid", "0");
		String marktxt = userpref.getString("marktxt", "");
		String markTime = userpref.getString("markTime", "0");
		// Positive only when more than 30 000 ms have passed since markTime. A reply sent 20 000
		// ms after the last one gives 20000 − 30000 = −10000 and is refused. With no stored time
		// the default "0" makes the result large and positive.
		Long adColoseTimeLong=(System.currentTimeMillis()-Long.parseLong(markTime))-30000;
		// Text identical to the previous stored reply is refused however much time has passed.
		if(adColoseTimeLong>0&&!marktxt.equals(kw)){
			netAddMarkArticle(kw);
		}else{
			makeTextinfo("你的速度太快了，休息会吧！");
		}
	}
	public void netAddMarkArticle(String kw){
		String dakewenxuebase = "";
		String baseuid = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"" + "_briledex.wenxue"));
			// Unlike the page request, the uid value here carries no timestamp.
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid + "_alidakewx"));
		} catch (Exception e1) {}
		// The query selects the add action with f=mkadd, and the reply text travels in the form
		// field iTxt.
		String HTTPURLtj = webDomain+webPhp+"m=bbs&c=marks&f=mkadd&appversion="+getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		builder.add("id", proid+"");
		builder.add("iTxt", kw);
		builder.add("token", dakewenxuebase);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String Statuserr = jo1.getString("statuserror");
					if(!Statuserr.equals("ok")){
						// Status "410" maps to the unknown-error toast. Any other non-ok status,
						// unparseable JSON or a network failure maps to 403, the reply-failed
						// toast.
						if(Statuserr.equals("410")){
							mHandler.obtainMessage(410).sendToTarget();
							return;
						}
						mHandler.obtainMessage(403).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					mHandler.obtainMessage(403).sendToTarget();
					return;
				}
				mHandler.obtainMessage(200).sendToTarget();
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mHandler.obtainMessage(403).sendToTarget();
			}
		});
	}
}
