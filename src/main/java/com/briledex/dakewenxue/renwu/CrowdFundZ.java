/*
 * Shows a paged list of crowdfunding or task items fetched from the server and opens a detail
 * screen for a tapped row. onCreate picks the endpoint from the "leimu" extra and asks for page 1.
 * articleListShow starts a thread that runs netArticle, whose OkHttp callback parses the JSON into
 * pageRows and posts a message to mHandler. mHandler runs on the main thread and appends the rows
 * to chatList, retries after a parse failure, or reports an error. A bottom scroll asks for the
 * next page using PageNum and pagesize from the last reply, and loadingMore stops a second request
 * while one is pending.
 */
package com.briledex.dakewenxue.renwu;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.webview.SingleWeb;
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

public class CrowdFundZ extends Allactivity {
	/**
	 * Backing list shared with the adapter; rows are only added, on the main thread in mHandler
	 * case 0, and never removed, so a reload is done by restarting the screen in gorefresh.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	// 下一页的请求还没有结果时为true
	boolean loadingMore = false;
	int loadnums = 0;
	int twoLoadnum = 0;
	Long navId = Long.valueOf(0);
	int scrollheight = 0;
	/**
	 * pagesize and PageNum are both empty until the first good reply, so they compare equal and a
	 * bottom scroll before then only hides the load-more text; afterwards they hold the reply's
	 * PageSize and PageNum, trimmed.
	 */
	private String pagesize = "";
	private String PageNum = "";
	private CrowdFundAdapt adapter = null;
	/**
	 * Row keys handed to the adapter; each map built in addTextToList also carries "isend", which
	 * is not listed here.
	 */
	String[] from = new String[] { "title", "imgurl", "pdes", "rates",
			"rateseek", "pid", "maxrate", "alreadys", "totals" };
	/**
	 * "weike" selects the task endpoint and TaskRead details; any other value, or a missing extra,
	 * uses the crowdfunding endpoint and CrowdFundItem.
	 */
	String leimuSetting = "zhong";
	String[] articleArr;
	String[] tmpArr;
	String httpurl = "";
	/**
	 * Screen width in pixels, read once in onCreate and copied into every row as "maxrate"; stays
	 * 0 if reading the metrics fails.
	 */
	int widthPixels;
	/**
	 * reLoadNum counts every netArticle call, first loads and next pages included, and is never
	 * reset, so a parse failure is retried only while fewer than 20 requests have been made in
	 * total; reloadpagenum is the page of the latest request, which a retry asks for again.
	 */
	int reLoadNum = 0;
	String reloadpagenum = "";
	ImageView tl_iv_add;

	// ---控件等定义----------------------
	private ListView articleListView;
	private TextView am_tv_loadmore;

	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A 301 means a retry for the same page is about to start, so loadingMore stays set;
			// every other outcome ends the pending request.
			if (msg.what != 301) {
				loadingMore = false;
			}
			switch (msg.what) {
			case 0:
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				ListViewShow();
				// The help icon stays hidden until the first page of rows arrives.
				tl_iv_add.setVisibility(View.VISIBLE);
				break;
			case 301:
				// Once reLoadNum reaches 20 the failure is dropped without any message to the
				// user.
				if (reLoadNum < 20) {
					articleListShow(reloadpagenum);
				}
				break;
			case 404:
				makeTextinfo("获取数据失败");
				break;
			// Sent when the server answers statuserror "no", so the load-more text is reused as
			// the notice that nothing new exists.
			case 504:
				am_tv_loadmore.setVisibility(View.VISIBLE);
				am_tv_loadmore.setText("暂时没有新的内容");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status bar tinting needs API 19 or later; older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);// 使用颜色控制状态栏
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);
		}
		setContentView(R.layout.user_mylist);
		TextView tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("妙笔生花");

		// -------按钮-------
		RelativeLayout title_workspace_layout_top = (RelativeLayout) findViewById(R.id.title_workspace_layout_top);
		title_workspace_layout_top.setBackgroundColor(getResources().getColor(
				R.color.text_00a9ec));
		ImageView tl_iv_leftsx = (ImageView) findViewById(R.id.tl_iv_leftsx);
		tl_iv_leftsx.setBackgroundColor(getResources().getColor(
				R.color.text_62b7e8));
		userData();// 读取用户数据
		try {
			leimuSetting = getIntent().getStringExtra("leimu");
		} catch (Exception e) {
		}
		if (leimuSetting == null) {
			leimuSetting = "zhong";
		}
		if (leimuSetting.equals("weike")) {
			tl_tv_title.setText("众包服务");
			httpurl = webDomain + webPhp
					+ "m=wenxue&c=weike&appversion=" + getAppInfo();
		} else {
			tl_tv_title.setText("文学众筹");
			httpurl = webDomain + webPhp
					+ "m=wenxue&c=zhongchou&appversion=" + getAppInfo();
		}
		ImageView tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
		tl_iv_rightnone.setVisibility(View.GONE);
		TextView tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		tl_tv_righttitle.setVisibility(View.GONE);
		tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		tl_iv_add
				.setImageDrawable((BitmapDrawable) getResources().getDrawable(
						R.drawable.ic_help_w));
		tl_iv_add.setVisibility(View.GONE);
		tl_iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gohelp();
			}
		});
		ImageView tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
		tl_iv_right
				.setImageDrawable((BitmapDrawable) getResources().getDrawable(
						R.drawable.ic_w_refresh));
		tl_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gorefresh();
			}
		});
		// --------列表-----
		articleListView = (ListView) findViewById(R.id.am_lv_webshow);
		TextView bt_loading_maxtext = (TextView) findViewById(R.id.bt_loading_maxtext);
		bt_loading_maxtext.setVisibility(View.GONE);
		// The adapter holds chatList itself, so addAll followed by notifyDataSetChanged is enough
		// to show new rows.
		adapter = new CrowdFundAdapt(this, chatList, from, 4, isNoLoadImg());
		articleListView.setAdapter(adapter);
		articleListView.setSelected(true);
		articleListView.setSelection(scrollheight);
		setListViewHeight(articleListView);
		// 显示加载更多
		am_tv_loadmore = (TextView) findViewById(R.id.bt_loading_text);
		// 得到屏幕宽度
		try {
			DisplayMetrics dmPhone = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dmPhone);
			widthPixels = dmPhone.widthPixels;
		} catch (Exception e) {
		}
		// 滚动加载
		articleListView
				.setOnScrollListener(new ListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						switch (scrollState) {
						// 当不滚动时
						case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
							// 判断滚动到底部
							if (view.getLastVisiblePosition() == (view
									.getCount() - 1)) {
								if (loadingMore) { // 这一页正在加载，等它的回答
								} else if (!PageNum.equals(pagesize)) {
									loadingMore = true;
									am_tv_loadmore.setVisibility(View.VISIBLE);
									twoLoadnum++;
									articleListShow(String.valueOf(Long.parseLong(PageNum) + 1));
								} else {
									am_tv_loadmore.setVisibility(View.GONE);
								}
							}
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});
		// Without a network the list stays empty and nothing retries on its own; the refresh
		// button restarts the screen.
		if (isNetworkAvailable(CrowdFundZ.this)) {
			am_tv_loadmore.setVisibility(View.VISIBLE);
			articleListShow("1");
		} else {
			makeTextinfo("当前没有可用网络");
		}
	}

	/**
	 * netArticle only builds and enqueues the request, so this thread ends quickly; an exception
	 * while building it is reported as 404.
	 */
	private void articleListShow(final String loadpagenums) {
		// 显示所有列表
		Thread netArticle = new Thread(new Runnable() {
			public void run() {
				try {
					netArticle(loadpagenums);
				} catch (Exception e) {
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
		});
		netArticle.start();
	}

	public void gohelp() {
		Intent intent = new Intent();
		intent.putExtra("gourl", "file:///android_asset/wkzc.html");
		intent.setClass(CrowdFundZ.this, SingleWeb.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Starts a new copy of this screen with the same category and finishes this one, which drops
	 * chatList and every counter.
	 */
	public void gorefresh() {
		Intent intent = new Intent();
		intent.putExtra("leimu", leimuSetting);
		intent.setClass(CrowdFundZ.this, CrowdFundZ.class);
		startActivity(intent);
		finish();
		flyInto();
	}

	public void netArticle(final String loadpagenums) {
		// Counted before the request is sent, so retries started by a 301 also count toward the
		// limit of 20.
		reLoadNum++;
		reloadpagenum = loadpagenums;
		String dakewenxuebase = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		// The token is the encrypted current time plus a fixed suffix, hex-encoded; if encryption
		// throws, the request is still sent without it.
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes
					.encrypt((System.currentTimeMillis() + "_briledex.wenxue")));
		} catch (Exception e) {
		}
		userBase();
		String articleurl = httpurl + "&token=" + dakewenxuebase
				+ "&userid=" + usernameBase + "&page=" + loadpagenums;
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(articleurl).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// A fresh list for each reply; addTextToList appends to whatever list this field
				// holds when it runs.
				pageRows = new ArrayList<HashMap<String, Object>>();
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// "ok" carries rows, "no" becomes 504 and any other value 404; on these non-ok
					// paths no rows are posted.
					if (!statuserror.equals("ok")) {
						if (statuserror.equals("no")) {
							mHandler.obtainMessage(504).sendToTarget();
						} else {
							mHandler.obtainMessage(404).sendToTarget();
						}
						return;
					} else {
						JSONObject jo2 = jo1.getJSONObject("paramz");
						// Written here on the OkHttp thread and read by the scroll listener to
						// work out the next page.
						PageNum = jo1.getString("PageNum").trim();
						pagesize = jo1.getString("PageSize").trim();
						String title, logo, totals, isend;
						String oknum, rates, nickname, listProId, alreadys;
						// -------------------------------------------
						JSONArray ja = jo2.getJSONArray("feeds");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject data = ja.getJSONObject(i).getJSONObject(
									"data");
							title = data.getString("subject").trim();
							oknum = data.getString("oknum").trim();
							rates = data.getString("rates").trim();
							// The row's "pdes" text is taken from the "endtime" field.
							nickname = data.getString("endtime").trim();
							listProId = ja.getJSONObject(i).getString("pid")
									.trim();
							logo = data.getString("logo").trim();
							alreadys = data.getString("alreadys").trim();
							totals = data.getString("totals").trim();
							isend = data.getString("isend").trim();
							// Arguments go by position, so oknum lands in the "rates" key and
							// rates in the "rateseek" key of the map.
							addTextToList(title, logo, nickname, oknum, rates,
									listProId, alreadys, totals, isend);
						}
					}
				} catch (JSONException e) {
					// A missing key or a bad body triggers a retry even partway through the loop.
					// Rows parsed before the failure are dropped with pageRows.
					mHandler.obtainMessage(301).sendToTarget();
					return;
				}
				mHandler.obtainMessage(0, pageRows).sendToTarget();
			}

			@Override
			public void onFailure(Request request, IOException exception) {
				// Network failures are not retried; loadingMore is cleared, so a later bottom
				// scroll asks for the page again.
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}

	/**
	 * Builds one row map and appends it to pageRows; it must only run while onResponse has set
	 * pageRows for the current reply.
	 */
	protected void addTextToList(String title, String logo, String nickname,
			String tops, String oknums, String proid, String alreadys,
			String totals, String isend) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("imgurl", logo);
		map.put("pdes", nickname);
		map.put("rates", tops);
		map.put("rateseek", oknums);
		map.put("pid", proid);
		map.put("alreadys", alreadys);
		map.put("totals", totals);
		map.put("maxrate", String.valueOf(widthPixels));
		map.put("isend", isend);
		pageRows.add(map);
	}

	// 显示所有列表
	private void ListViewShow() {
		// Runs for every page that arrives and installs the same click listener again each time.
		am_tv_loadmore.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		articleListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The id is read from the row's pt_item_list_pid view, not from chatList,
						// so the adapter must fill that view in every row.
						TextView pt_item_list_pid = (TextView) view
								.findViewById(R.id.pt_item_list_pid);
						getpro(pt_item_list_pid.getText().toString().trim());
					}
				});
	}

	private void getpro(String ids) {
		// The id goes out as "pid"; with no network only the no-network notice is shown.
		if (isNetworkAvailable(CrowdFundZ.this)) {
			if (leimuSetting.equals("weike")) {
				Intent intent = new Intent();
				intent.putExtra("pid", ids);
				intent.setClass(CrowdFundZ.this, TaskRead.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
				intent.putExtra("pid", ids);
				intent.setClass(CrowdFundZ.this, CrowdFundItem.class);
				startActivity(intent);
			}
			flyInto();
		} else {
			makeTextNoNet();
		}
	}

}
