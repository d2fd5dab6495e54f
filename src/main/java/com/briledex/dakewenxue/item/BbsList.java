/*
 * Lists discussion threads one page at a time and opens the tapped one in BbsRead. articleListShow
 * starts a Thread that calls netArticle, which enqueues a GET carrying all parameters in the URL.
 * Its OkHttp callback fills pageRows and posts message 0 to mHandler. The handler appends those
 * rows to chatList, and ListViewShow notifies the adapter created once in onCreate. A JSON parse
 * error (message 301) re-requests the last page while the call counter reLoadNum is below 20. The
 * top-bar buttons restart this screen or open OpenBBS.
 */
package com.briledex.dakewenxue.item;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.user.OpenBBS;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsList extends Allactivity {
	String[]articleArr,tmpArr;
	private ListView articleListView ;
	private TextView am_tv_loadmore;
	private ArrayList<HashMap<String,Object>> chatList = new ArrayList<HashMap<String,Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	// 下一页的请求还没有结果时为true
	boolean loadingMore = false;
	int	loadnums = 0;
	int twoLoadnum = 0;
	/**
	 * Sent as the navid query parameter and never changed here, so every request uses 0.
	 */
	Long navId = 0l;
	int scrollheight = 0;
	private String pagesize = "";
	private String PageNum = "";
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);// 通知栏所需颜色
		}
		setContentView(R.layout.user_mylist);
		TextView tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("讨论区");
		RelativeLayout title_workspace_layout_top = (RelativeLayout) findViewById(R.id.title_workspace_layout_top);
		title_workspace_layout_top.setBackgroundColor(getResources().getColor(R.color.text_00a9ec));
		ImageView tl_iv_leftsx = (ImageView) findViewById(R.id.tl_iv_leftsx);
		tl_iv_leftsx.setBackgroundColor(getResources().getColor(R.color.text_62b7e8));
		ImageView tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
		tl_iv_rightnone.setVisibility(View.GONE);
		TextView tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		tl_tv_righttitle.setVisibility(View.GONE);
		
		ImageView tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		tl_iv_add.setImageDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_more_w));
		tl_iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goOpenBBS();
			}
		});
		
		ImageView tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
		tl_iv_right.setImageDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_w_refresh));
		tl_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gorefresh();
			}
		});
		articleListView = (ListView) findViewById(R.id.am_lv_webshow);
		TextView bt_loading_maxtext = (TextView) findViewById(R.id.bt_loading_maxtext);
		bt_loading_maxtext.setVisibility(View.GONE);
		// Created once with chatList. Later pages add to chatList and call notifyDataSetChanged
		// instead of building a new adapter.
		adapter =new ItemListImgAdapt(BbsList.this,chatList,from,4,isNoLoadImg()); 
		articleListView.setAdapter(adapter);
		articleListView.setSelected(true);
		articleListView.setSelection(scrollheight);
		setListViewHeight(articleListView);
		am_tv_loadmore = (TextView) findViewById(R.id.bt_loading_text);
		articleListView.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: // 当前处于空闲状态
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Skips the bottom-of-list trigger while a request is outstanding, so one
						// page is not requested twice.
						if (loadingMore) { // 这一页正在加载，等它的回答
						} else if (!PageNum.equals(pagesize)) {
							loadingMore = true;
							am_tv_loadmore.setVisibility(View.VISIBLE);
							twoLoadnum++;
							// For example, with PageNum "2" and pagesize "4" this requests page
							// "3".
							articleListShow((Long.parseLong(PageNum)+1)+"");
						}else{
							am_tv_loadmore.setVisibility(View.GONE);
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
		// The first page is requested only when a network is available. Otherwise a toast is shown
		// and nothing loads.
		if(isNetworkAvailable(this)){
			am_tv_loadmore.setVisibility(View.VISIBLE);
			articleListShow("1");
		}else{
			makeTextinfo("当前没有可用网络");
		}
	}
	private void articleListShow(final String loadpagenums) {
		// netArticle only enqueues the call, so this thread ends quickly. An exception while
		// building the request is reported as 404.
		Thread netArticle = new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					netArticle(loadpagenums);
				}catch(Exception e){
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
		});
		netArticle.start();
	}
	int reLoadNum = 0;
	String reloadpagenum = "";
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 301 leaves loadingMore set because a retry is issued right away, which keeps the
			// scroll listener from starting another load.
			if (msg.what != 301) {
				loadingMore = false;
			}
				switch (msg.what) {
				case 0:
					chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
					ListViewShow();
					break;
				case 301:
					// reLoadNum counts every netArticle call, the first page and scroll loads
					// included. After the first page and three scroll loads it is already 4, so
					// the limit of 20 covers all requests, not only retries.
					if(reLoadNum<20){
						articleListShow(reloadpagenum);
					}
					break;
				case 404:
					makeTextinfo("获取数据失败");
					break;
			}
		}
	};
	/**
	 * Starts a fresh instance of this screen and finishes the current one, so paging starts again
	 * from page 1 with an empty list.
	 */
	public void gorefresh(){
		Intent intent = new Intent();
		intent.setClass(BbsList.this, BbsList.class);
		startActivity(intent);
		finish();
		flyInto();
	}
	public void goOpenBBS(){
		Intent intent = new Intent();
		intent.setClass(BbsList.this, OpenBBS.class);
		startActivity(intent);
		flyInto();
	}
	@SuppressWarnings("unchecked")
	private void netArticle(final String loadpagenums) {
		// Records the attempt and the page number so that case 301 can repeat exactly this page.
		reLoadNum++;
		reloadpagenum=loadpagenums;
		String dakewenxuebase = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"" + "_briledex.wenxue"));
		} catch (Exception e1) {}
		// Unlike BBSMark, the token and every other parameter go in the URL of a plain GET
		// request.
		String 	articleurl = webDomain+webPhp+"m=bbs&c=bbslist&wzfl=wenxue&token="+dakewenxuebase+"&navid="+navId+"&page="+loadpagenums+"&appversion="+getAppInfo();
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(articleurl).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				pageRows = new ArrayList<HashMap<String, Object>>();
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String Statuserr = jo1.getString("statuserror");
					if(!Statuserr.equals("ok")){
						mHandler.obtainMessage(404).sendToTarget();
						return;
					}
					JSONObject jo2 = jo1.getJSONObject("paramz");
					// Updated on each successful response. The scroll listener compares these two
					// strings to decide whether another page exists.
					PageNum = jo1.getString("PageNum").trim();
					pagesize = jo1.getString("PageSize").trim();
					JSONArray ja = jo2.getJSONArray("feeds");
					for (int i = 0; i < ja.length(); i++) {
						// subject, tops, top, pv, nickname and changed come from the "data"
						// object, while pid comes from the feed object itself.
						JSONObject data = ja.getJSONObject(i).getJSONObject("data");
						String title = data.getString("subject").trim();
						String tops = data.getString("tops").trim();
						String jing = data.getString("top").trim();
						String oknums = data.getString("pv").trim();
						String nickname = data.getString("nickname").trim();
						String listProId = ja.getJSONObject(i).getString("pid").trim();
						String summary = data.getString("changed").trim();
						addTextToList(title,summary,nickname,tops,jing,oknums,listProId);
					}
				} catch (JSONException e) {
					mHandler.obtainMessage(301).sendToTarget();
					return;
				}
				mHandler.obtainMessage(0, pageRows).sendToTarget();
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}
	
	/**
	 * Fills the keys of from by index: the "changed" value is stored under "summary", the "top"
	 * value under "jing", and the thread id under from[6].
	 */
	@SuppressWarnings("unchecked")
	protected void addTextToList(String title,String summary,String nickname,String tops,String top,String oknums,String proid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(from[0], title);
		map.put(from[1], summary);
		map.put(from[2], nickname);
		map.put(from[3], tops);
		map.put(from[4], top);
		map.put(from[6], proid);
		pageRows.add(map);
	}
	
	String[] from = new String[]{"title","summary","nickname","tops","jing","oknums","pid"};
	private ItemListImgAdapt adapter = null;
	private void ListViewShow(){
		am_tv_loadmore.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		// Replaced on every page load. The thread id is read back from the tapped row's
		// pt_item_list_pid text, not from chatList.
		articleListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					 TextView pt_item_list_pid = (TextView) view.findViewById(R.id.pt_item_list_pid);
					 getpro(pt_item_list_pid.getText().toString().trim());
			}
		});
	}
	private void getpro(String ids){
		if(isNetworkAvailable(this)){
			Intent intent = new Intent();
			// The id is passed as the string "pid" extra.
			intent.putExtra("pid", ids);
			intent.setClass(BbsList.this,BbsRead.class);
			startActivity(intent);
			flyInto();
		}else{
			makeTextNoNet();
		}
	}
}
