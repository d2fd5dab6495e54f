/*
 * Runs a keyword article search screen. goopenitem reads the typed keyword, clears the shown rows
 * and requests page "0". Scrolling to the last row requests the next page until PageNum equals the
 * server's PageSize value. Each request runs netArticle on a new thread, which posts an encrypted
 * token, uid and keyword through OkHttp, and the callback turns the JSON feed into row maps. Rows
 * and errors return as Handler messages to the main thread, which appends rows to chatList and
 * refreshes the adapter; a parse error resends the same page. Tapping a row opens Item with that
 * row's pid.
 */
package com.briledex.dakewenxue.item;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("resource")
public class ItemSo extends Allactivity {

	Long proid = Long.valueOf(0);
	String getpagenum = "1";
	private String kw = "";

	/**
	 * Both hold page values as text copied from the server's PageNum and PageSize fields.
	 * Scrolling stops asking for more pages once the two are equal.
	 */
	private String pagesize = "";
	private String PageNum = "1";
	/**
	 * Rows handed to the adapter. They are changed only on the main thread: cleared in goopenitem
	 * and appended by the 0 message.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	// 下一页的请求还没有结果时为true
	boolean loadingMore = false;
	String title = "";

	String itempoints = "0";
	int scrollheight = 0;
	/**
	 * Counts load-more requests. While it is 0, the large status text reports search progress and
	 * failures, and it is hidden when results arrive.
	 */
	int isfirstload = 0;
	/**
	 * reLoadNum counts every netArticle call and is not reset here, so parse-error retries stop
	 * once 20 requests have been made in this activity. reloadpagenum is the page of the latest
	 * request, and a retry asks for it again.
	 */
	int reLoadNum = 0;
	int tuijiannums = 0;
	String reloadpagenum = "";
	String[] articleArr;
	private TextView ai_tv_title;
	private ListView am_lv_webshow;
	private List<ArticleJson> list;
	private TextView bt_loading_text, bt_loading_maxtext;
	private TextView tl_tv_title;
	EditText as_et_key;
	ImageView as_iv_so;
	// 消息回调
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every outcome except 301 ends the pending request and allows the next load-more. A
			// 301 starts another request, and that request's own message resets the flag.
			if (msg.what != 301) {
				loadingMore = false;
			}
			switch (msg.what) {
			case 301:// 解析异常，重新请求
				if (reLoadNum < 20) {
					articleListShow(reloadpagenum, kw);
				}
				break;
			case 401:// 未找到相关文章
				if (isfirstload == 0) {
					bt_loading_maxtext.setText("哎呀，没找到文章");
				}
				makeTextinfo("未找到相关文章");
				break;
			case 404:// 请求失败
				if (isfirstload == 0) {
					bt_loading_maxtext.setText("哎呀，没找到文章");
				}
				makeTextinfo("获取数据失败");
				break;
			case 0:
				// msg.obj is the pageRows list built on the network thread. Appending it here
				// keeps every chatList change on the main thread.
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				ListViewShow();
				break;
			}
		}
	};
	private ItemListImgAdapt adapter = null;
	/**
	 * Map keys each row carries, matching the keys addTextToList fills. The adapter is given this
	 * array to read the rows.
	 */
	String from[] = { "imageUrl", "title", "summary", "prices", "isvip",
			"oknums", "pid" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_so);
		userData();
		
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		as_iv_so = (ImageView) findViewById(R.id.as_iv_so);

		bt_loading_text = (TextView) findViewById(R.id.bt_loading_text);
		bt_loading_text.setVisibility(View.GONE);
		bt_loading_maxtext = (TextView) findViewById(R.id.bt_loading_maxtext);
		as_et_key = (EditText) findViewById(R.id.as_et_key);
		adapter = new ItemListImgAdapt(ItemSo.this, chatList, from, 2,
				isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setSelected(true);
		am_lv_webshow.setSelection(scrollheight);
		setListViewHeight(am_lv_webshow);
		// 滑至页底自动加载
		am_lv_webshow.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:// 滚动静止时事件
					// Stopping with the last row visible is the trigger. For example, PageNum "2"
					// with pagesize "5" requests page "3", while "5" with "5" just hides the
					// footer.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						// This branch is empty on purpose: a request is already out, so nothing is
						// sent until its message clears loadingMore.
						if (loadingMore) { // 这一页正在加载，等它的回答
						} else if (!PageNum.equals(pagesize)) {// 滑至页底加载下一页
							loadingMore = true;
							isfirstload++;
							bt_loading_text.setVisibility(View.VISIBLE);
							articleListShow(
									Long.parseLong(PageNum)
											+ 1
											+ "", kw);
						} else {
							bt_loading_text.setVisibility(View.GONE);
						}

					}
					break;
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		try {
			getpagenum = getIntent().getStringExtra("getpagenum");
			getIntent().getStringExtra("sokey");
		} catch (Exception e) {
		}

		if (getpagenum == null || !getpagenum.equals("")) {
			getpagenum = "1";
		}

	}

	public void goopenitem(View v) {
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(as_et_key.getWindowToken(), // 无焦点时 getCurrentFocus() 为空
		InputMethodManager.HIDE_NOT_ALWAYS);
		
		kw = as_et_key.getText().toString().trim();
		// A keyword that is blank after trim sends nothing and keeps the current rows.
		if (kw.equals("")) {
			 makeTextinfo("请输入搜索内容");
		} else {
			bt_loading_maxtext.setText("努力加载中");
			// Clearing and notifying before the request removes the previous search's rows at
			// once. A new search always starts at page "0".
			chatList.clear();
			adapter.notifyDataSetChanged();
			articleListShow("0",kw);
		}

	}

	private void articleListShow(final String loadpagenums,final String kw) {
		// 请求网络
		Thread netArticle = new Thread(new Runnable() {
			@Override
			public void run() {
				// Only exceptions thrown before the request is enqueued reach this catch. Later
				// failures arrive through the OkHttp callback as 404, 401 or 301.
				try {
					netArticle(loadpagenums,kw);
				} catch (Exception e) {
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
		});
		netArticle.start();
	}

	private void netArticle(String loadpagenums,String kw) {
		reLoadNum++;
		reloadpagenum = loadpagenums;
		String dakewenxuebase = "";
		String baseuid = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			// The token is the hex of the encrypted "<current millis>_briledex.wenxue", and uid is
			// the hex of the encrypted userid. If encryption throws, both are sent as empty
			// strings.
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System
					.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));

		} catch (Exception e1) {
		}

		// The page and app version go in the query string; uid, kw and token go in the POST form
		// body.
		final String HTTPURLtj = webDomain + webPhp
				+ "m=wenxue&c=so&page=" + loadpagenums+ "&appversion="+getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		builder.add("kw", kw);
		builder.add("token", dakewenxuebase);
		com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
				.url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@SuppressWarnings("unused")
			@Override
			public void onResponse(Response response) throws IOException {
				// A fresh pageRows is made per response and filled by addTextToList. It is then
				// handed over in the 0 message, so the next response's list does not touch it.
				pageRows = new ArrayList<HashMap<String, Object>>();
				JSONObject jo1 = null;
				try {
					jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {

						// PageNum and PageSize are stored before the feed is parsed. They
						// therefore keep their new values even if a later field fails and a 301
						// retry follows.
						PageNum = jo1.getString("PageNum").trim();
						pagesize = jo1.getString("PageSize").trim();
						JSONArray ja = jo1.getJSONObject("paramz").getJSONArray(
						"feeds");
						for (int i = 0; i < ja.length(); i++) {
							// 定义变量名接受数据
							JSONObject p_names = ja.getJSONObject(i).getJSONObject(
							"data");
							String title = p_names.getString("subject").trim();
							String prices = p_names.getString("price").trim();
							String isvip = p_names.getString("isvip").trim();
							String imageUrl = p_names.getString("logopic").trim();
							String oknums = p_names.getString("pv").trim();
							String listProId = "";

							listProId = ja.getJSONObject(i).getString("pid").trim();
							
							// The trim applies only to the literal, so summary is the pv value
							// followed by the read-count text.
							String summary = oknums + " 人次阅读".trim();
							// Priced items get isvip reduced to "2" or "1": price "9.90" with
							// isvip "0" becomes "1", while "2" stays "2". Items priced "0.00" keep
							// the server's value.
							if (!prices.equals("0.00")) {
								if (isvip.equals("2")) {
									isvip = "2";
								} else {
									isvip = "1";
								}
							}
							
							tuijiannums++;
							// 调用方法拼接数据，先传入进行解析
							addTextToList(imageUrl, title, summary, "￥ "+prices,
									isvip, oknums, listProId);
						}
						
					} else {
						mHandler.obtainMessage(401).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					// A missing field or malformed JSON drops the whole page and asks the main
					// thread to resend reloadpagenum.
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
	 * Appends one row map to pageRows, so it must run only after onResponse has created a new
	 * pageRows.
	 */
	protected void addTextToList(String imageUrl, String title, String summary,
			String prices, String isvip, String oknums, String proid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("imageUrl", imageUrl);
		map.put("title", title);
		map.put("summary", summary);
		map.put("prices", prices);
		map.put("isvip", isvip);
		map.put("oknums", oknums);
		map.put("pid", proid);
		pageRows.add(map);
	}

	/**
	 * 为列表赋值
	 */
	public void ListViewShow() {

		bt_loading_text.setVisibility(View.GONE);
		// The large loading text is hidden only while no load-more has happened, since isfirstload
		// is not reset by a new search.
		if (isfirstload == 0) {
			bt_loading_maxtext.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
		// The listener is set again on each refresh, replacing the previous one. The pid comes
		// from the tapped row's pt_item_list_pid text, not from chatList.
		am_lv_webshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TextView pt_item_list_pid = (TextView) view
						.findViewById(R.id.pt_item_list_pid);
				getpro(pt_item_list_pid.getText().toString().trim());
			}
		});
	}

	private void getpro(String ids) {

		// With no network, Item is not started and only the no-network notice is shown.
		if (isNetworkAvailable(ItemSo.this)) {
			Intent intent = new Intent();
			intent.putExtra("pid", ids);
			intent.setClass( ItemSo.this, Item.class);
			startActivity(intent);
			flyInto();
		} else {
			makeTextNoNet();
		}

	}

}
