/*
 * Shows one discussion-board post whose ID comes from the launching intent. netArticle sends an
 * encrypted token and user ID to the server in an asynchronous OkHttp call, then parses the post
 * fields and a list of related feed rows. It hands the rows to mHandler, which fills the header
 * views, renders the body as HTML and sizes the row list. Post fields are written on the network
 * callback thread and read on the main thread only after message 0 arrives. A separate ad request
 * (message 500, then 502) fills a closable banner whose close time is kept in shared preferences.
 * Row, previous/next, menu and ad clicks start other activities, and the previous/next and refresh
 * paths also finish this one.
 */
package com.briledex.dakewenxue.item;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.tools.HtmlImageShow;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadCasts;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.MorePopWindow;
import com.briledex.dakewenxue.tools.MorePopWindow.OnGetData;
import com.briledex.dakewenxue.tools.NetImageShow;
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
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BbsRead extends BroadCasts {
	/**
	 * Popup menu built once in onCreate; its selection callback is attached each time the menu is
	 * opened, through OnMorePopwindow.
	 */
	MorePopWindow mMorePopWindow;

	private ImageView tl_iv_add, tl_iv_right, tl_iv_rightnone, ai_iv_colose, ai_iv_alogo;
	private TextView am_tv_loadmore, tl_tv_title, tl_tv_righttitle, ai_tv_size, ai_tv_title, ai_tv_author, ai_tv_pv, ai_tv_txt, ai_tv_preid, ai_tv_nextid, ai_tv_marks, fl_tv_loading_vip,
			ai_tv_pay;
	private FrameLayout ai_fl_banner, ai_fl_size;
	private View body_fl_itemno;
	private ScrollView ai_sv_all;
	private ListView am_lv_webshow;

	String[] articleArr;
	private List<ArticleJson> list;
	private String preId = "", nextId = "", preIdTitle = "", nextIdTitle = "", navtitle = "", adImg = "", adUrl = "", provip = "0", prices = "", tjuid = "0", marks = "";
	/**
	 * Every row shown by the list adapter; each successful load appends its rows here and nothing
	 * in this class clears it.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	private ItemListImgAdapt adapter = null;
	/**
	 * Post ID parsed from the "pid" extra; it stays 0 when the extra is missing or not a number.
	 */
	private long proid = 0;
	int isList = 0;
	private Long adColoseTimeLong = 6L;
	String refrom = "";
	/**
	 * Last code chosen in the more-menu, handed back to the popup through onSeclectItem so it can
	 * mark the current choice.
	 */
	private int mnSeclectItem = 0;
	private String listLogo = "", areward = "", nickname = "", title = "", itempv = "", itemtxt = "";
	/**
	 * reLoadNum counts fetch attempts and caps JSON-error retries at 20; tuijiannums counts parsed
	 * feed rows and sets the divider count in itemListViewHeight.
	 */
	int reLoadNum = 0, tuijiannums = 0, provipdj = 0;
	public String itemjing = "", islock = "", tops = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Tinting the status bar needs the translucent status flag, which only exists from API 19.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(BbsRead.this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);
		}

		setContentView(R.layout.article_item);

		body_fl_itemno = findViewById(R.id.body_fl_itemno);
		body_fl_itemno.setVisibility(View.GONE);

		RelativeLayout title_workspace_layout_top = (RelativeLayout) findViewById(R.id.title_workspace_layout_top);
		title_workspace_layout_top.setBackgroundColor(getResources().getColor(R.color.text_00a9ec));

		ImageView tl_iv_leftsx = (ImageView) findViewById(R.id.tl_iv_leftsx);
		tl_iv_leftsx.setBackgroundColor(getResources().getColor(R.color.text_62b7e8));
		userData();

		tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("讨论区");

		tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
		tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
		tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		tl_iv_rightnone.setImageDrawable((BitmapDrawable) this.getResources().getDrawable(R.drawable.ic_w_nav_no));
		tl_iv_right.setVisibility(View.GONE);
		tl_iv_add.setImageDrawable((BitmapDrawable) this.getResources().getDrawable(R.drawable.ic_more_w));
		tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		tl_tv_righttitle.setText("");
		tl_tv_righttitle.setVisibility(View.GONE);
		tl_iv_rightnone.setVisibility(View.GONE);

		// Any parse or lookup failure is swallowed, leaving proid at 0 and the other extras at
		// their defaults, so the check below decides whether to close.
		try {
			proid = Long.parseLong(getIntent().getStringExtra("pid"));
			refrom = getIntent().getStringExtra("refrom");
			isList = getIntent().getIntExtra("isList", 0);
		} catch (Exception e) {
		}

		// finish() only schedules the close and does not return, so the setup below still runs for
		// a rejected ID.
		if (proid == 0 || getIntent().getStringExtra("pid").equals("")) {
			finish();
		}

		ai_tv_title = (TextView) findViewById(R.id.ai_tv_title);
		ai_tv_size = (TextView) findViewById(R.id.ai_tv_size);
		ai_tv_author = (TextView) findViewById(R.id.ai_tv_author);
		ai_tv_pay = (TextView) findViewById(R.id.ai_tv_pay);
		ai_tv_pv = (TextView) findViewById(R.id.ai_tv_pv);
		ai_tv_txt = (TextView) findViewById(R.id.ai_tv_txt);

		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);

		TextView ai_tv_authortitle = (TextView) findViewById(R.id.ai_tv_authortitle);
		ai_tv_authortitle.setVisibility(View.GONE);
		ai_tv_pay.setVisibility(View.GONE);

		ai_sv_all = (ScrollView) findViewById(R.id.ai_sv_all);
		ai_sv_all.setVisibility(View.GONE);

		ai_tv_preid = (TextView) findViewById(R.id.ai_tv_preid);
		ai_tv_nextid = (TextView) findViewById(R.id.ai_tv_nextid);
		fl_tv_loading_vip = (TextView) findViewById(R.id.fl_tv_loading_vip);
		ai_tv_marks = (TextView) findViewById(R.id.ai_tv_marks);

		ai_fl_banner = (FrameLayout) findViewById(R.id.ai_fl_banner);
		ai_fl_banner.setVisibility(View.GONE);
		ai_fl_size = (FrameLayout) findViewById(R.id.ai_fl_size);
		ai_fl_size.setVisibility(View.GONE);
		ai_iv_alogo = (ImageView) findViewById(R.id.ai_iv_alogo);
		ai_iv_colose = (ImageView) findViewById(R.id.ai_iv_colose);
		ai_iv_colose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ai_fl_banner.setVisibility(View.GONE);
				// Storing the close time lets the next screen that reads "adItemColseTime"
				// suppress the banner for five minutes.
				SharedPreferences.Editor editor = getSharedPreferences("allAdMian", 0).edit();
				editor.putString("adItemColseTime", String.valueOf(System.currentTimeMillis()));
				editor.commit();
			}
		});

		// 关闭广告后 5 分钟内不再显示
		String adItemColseTime = getSharedPreferences("allAdMian", 0).getString("adItemColseTime", "0");
		// Positive only when more than five minutes have passed since the last close: closed 2
		// minutes ago gives about -180000 and hides the banner, while the default "0" gives a
		// large positive value and shows it.
		adColoseTimeLong = System.currentTimeMillis() - Long.parseLong(adItemColseTime) - 5 * 60 * 1000;
		if (adColoseTimeLong > 0) {
			mHandler.obtainMessage(500).sendToTarget();
		} else
			ai_fl_banner.setVisibility(View.GONE);
		mMorePopWindow = new MorePopWindow(BbsRead.this, "wenxue","pop_layout_wenxue", "mp_ll_store,mp_ll_size,mp_ll_bgcolor");
		tl_iv_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mMorePopWindow.showPopupWindow(tl_iv_add);
				OnMorePopwindow();
			}
		});
		// Without a network the fetch is skipped and the post area stays hidden.
		if (isNetworkAvailable(BbsRead.this)) {
			articleListShow();
		} else {
			makeTextinfo("当前没有可用网络");
		}

		// 打赏
		tl_iv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				goareward();
			}
		});

	}

	/**
	 * Selection codes: 200 reloads this post, 210 shows the text-size panel, 212 opens the report
	 * page; every code, handled or not, is remembered as the current selection.
	 */
	private void OnMorePopwindow() {
		if (mMorePopWindow != null) {
			mMorePopWindow.setOnData(new OnGetData() {
				@Override
				public int onSeclectItem() {
					return mnSeclectItem;
				}

				@Override
				public void onDataCallBack(int nSectlect) {
					String callstr = String.valueOf(nSectlect);
					if (callstr.equals("200")) {
						getrefresh(String.valueOf(proid), refrom);
					}
					if (callstr.equals("210")) {
						ai_fl_size.setVisibility(View.VISIBLE);
					} else if (callstr.equals("212")) {
						goAbout();
					}
					mnSeclectItem = nSectlect;
				}
			});
		}
	}

	/**
	 * Opens the feedback page with a subject built from the post ID and title, for example ID 42
	 * and title "Hi" give "[举报]42_Hi".
	 */
	public void goAbout() {
		Intent intent = new Intent();
		intent.putExtra("gosetting", "fankuius");
		intent.putExtra("titls", "[举报]" + proid + "_" + title);
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Passes the post ID and the title from the last successful load to the reply list screen.
	 */
	public void goMarks(View v) {
		Intent intent = new Intent();
		intent.putExtra("pid", String.valueOf(proid));
		intent.putExtra("title", title);
		intent.setClass(this, BBSMark.class);
		startActivity(intent);
		flyInto();
	}

	private void goAuthor(String proid) {
		Intent intent = new Intent();
		intent.putExtra("pid", proid);
		intent.setClass(this, ItemAuthor.class);
		startActivity(intent);
		flyInto();
	}

	// 打赏
	public void goareward() {
		// Title and nickname are whatever the last load set; before a load they are empty strings.
		Intent intent = new Intent();
		intent.putExtra("pid", String.valueOf(proid));
		intent.putExtra("title", title);
		intent.putExtra("authorname", nickname);
		intent.putExtra("img", listLogo);
		intent.setClass(this, Areward.class);
		startActivity(intent);
		flyInto();
	}

	@SuppressLint("NewApi")
	public void gocopy(String str) {
		// Reads the SDK level from the string constant; below API 11 only a notice is shown.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(str);
			makeTextinfo("复制成功");
		} else {
			makeTextinfo("您的系统暂不支持该功能");
		}
	}

	// 切换作品
	public void getrefresh(String ids, String refroms) {

		Intent intent = new Intent();
		intent.putExtra("pid", ids);
		// Restarts this same activity class with the given ID and finishes the current instance,
		// so the post is fetched again from scratch; only the pid extra is carried over.
		intent.setClass(this, BbsRead.this.getClass());
		startActivity(intent);
		finish();
		flyInto();
	}

	/**
	 * Message codes: 0 rows ready, 404 request or status failure, 301 JSON parse failure (retry),
	 * 500 fetch ad, 502 show ad.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Rows are appended before the header and list are redrawn, so a reload adds to
				// the existing rows.
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				ItemViewShow();
				ListViewShow();
				break;

			case 404:
				makeTextinfo("获取数据失败");
				break;

			case 301:
				// Retries stop once 20 attempts have been counted, after which a parse failure
				// leaves the screen as it is.
				if (reLoadNum < 20)
					articleListShow();
				break;

			case 500:
				showMainAd();
				break;
			case 502:
				showAds();
				break;

			}
		}
	};

	private void articleListShow() {
		// netArticle only builds and enqueues the request, so this thread ends quickly; an
		// exception while building it is reported as 404.
		Thread netArticle = new Thread(new Runnable() {
			public void run() {
				try {
					netArticle();
				} catch (Exception ex) {
					mHandler.obtainMessage(404).sendToTarget();

				}
			}
		});
		netArticle.start();
	}

	String[] from = new String[] { "imageUrl", "title", "summary", "prices", "isvip", "oknums", "pid" };

	public void netArticle() {
		// Counted before the request is sent, so every attempt, including each 301 retry, moves
		// toward the 20-attempt cap.
		reLoadNum += 1;
		String dakewenxuebase = "", baseuid = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		// ===========key
		try {
			// Both values are the encrypted text as hex; if encryption throws, empty strings are
			// sent.
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(String.valueOf(System.currentTimeMillis()) + "_sampleapp.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(String.valueOf(userid) + "_sampleappwx_" + String.valueOf(System.currentTimeMillis())));
		} catch (Exception e) {
		}
		// ===========
		String HTTPURLtj = "";
		HTTPURLtj = webDomain + webPhp + "m=bbs&c=bbsread&token=" + dakewenxuebase + "&id=" + proid + "&appversion=" + getAppInfo();
		// ================表单
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		// ==================
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				pageRows = new ArrayList<HashMap<String, Object>>();
				JSONObject jo1;
				try {
					// The body string is read once here; a non-JSON body raises JSONException and
					// goes down the retry path.
					jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// A status other than "ok" reports failure without touching any post field.
					if (!statuserror.equals("ok")) {
						mHandler.obtainMessage(404).sendToTarget();
						return;
					}
					itempv = jo1.getString("pv").trim();
					nickname = jo1.getString("nickname").trim();
					title = jo1.getString("title").trim();
					navtitle = jo1.getString("navtitle").trim();
					marks = jo1.getString("marks").trim();
					itemtxt = jo1.getString("txt").trim();
					islock = jo1.getString("islock").trim();
					tops = jo1.getString("tops").trim();
					itemjing = jo1.getString("top").trim();
					areward = jo1.getString("areward").trim();

					preId = jo1.getString("preId").trim();
					preIdTitle = jo1.getString("preTitle").trim();
					nextId = jo1.getString("nextId").trim();
					nextIdTitle = jo1.getString("nextTitle").trim();

					// Each feed entry carries its fields under "data", while the row ID sits on
					// the entry itself.
					JSONArray ja = jo1.getJSONObject("paramz").getJSONArray("feeds");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject data = ja.getJSONObject(i).getJSONObject("data");
						// The trim applies only to the literal, so a pv of "120" gives the summary
						// "120人次阅读".
						String title = data.getString("subject").trim(), prices = data.getString("price").trim(), isvip = data.getString("isvip").trim();
						String imageUrl = data.getString("logopic").trim(), oknums = data.getString("pv").trim(), listProId = ja.getJSONObject(i).getString("pid").trim(), summary = oknums
								+ " 人次阅读".trim();
						// Paid rows are normalised: price "3.00" with isvip "0" becomes "1", isvip
						// "2" stays "2"; free rows ("0.00") keep the server value.
						if (!prices.equals("0.00")) {
							if (isvip.equals("2"))
								isvip = "2";
							else
								isvip = "1";
						}
						tuijiannums++;
						addTextToList(imageUrl, title, summary, "￥ " + prices, isvip, oknums, listProId);
					}
				} catch (JSONException e) {
					// A missing key stops parsing; fields assigned before it keep their new values
					// and a retry is requested.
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
	 * Map keys match the from array so the adapter can find each value; rows go into pageRows,
	 * which the current response must already have created.
	 */
	protected void addTextToList(String imageUrl, String title, String summary, String prices, String isvip, String oknums, String proid) {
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
	 * Runs on the main thread after message 0 and fills the header from fields set by the network
	 * callback.
	 */
	public void ItemViewShow() {
		ai_sv_all.setVisibility(View.VISIBLE);
		ai_tv_title.setText(title);
		ai_tv_author.setText(nickname);
		ai_tv_pv.setText("阅读：" + itempv);
		tl_tv_title.setText(navtitle);
		try {

			// Both "0" and an empty count show the no-replies label.
			if (!marks.equals("0") && !marks.equals(""))
				ai_tv_marks.setText(marks + "次回复");
			else
				ai_tv_marks.setText("暂无回复");
			// A locked post hides the footer area.
			if (islock != null && islock.equals("1")) {
				RelativeLayout ai_tl_foot = (RelativeLayout) findViewById(R.id.ai_tl_foot);
				ai_tl_foot.setVisibility(View.GONE);
			}
			// Any value other than "0" shows the reward line, for example "悬赏：￥ 5".
			if (areward != null && !areward.equals("0")) {
				ai_tv_pay.setText("悬赏：￥ " + areward);
				ai_tv_pay.setVisibility(View.VISIBLE);
			} else
				ai_tv_pay.setVisibility(View.GONE);
			// The previous/next links only appear when the server sent an ID; each opens the
			// target post and closes this screen.
			if (preId != null && !preId.equals("")) {
				ai_tv_preid.setText("上一篇：" + preIdTitle);
				ai_tv_preid.setVisibility(View.VISIBLE);
				ai_tv_preid.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						goActivity(BbsRead.this, BbsRead.class, preId);
						finish();
						flyInto();
					}
				});
			}
			if (nextId != null && !nextId.equals("")) {
				ai_tv_nextid.setText("下一篇：" + nextIdTitle);
				ai_tv_nextid.setVisibility(View.VISIBLE);
				ai_tv_nextid.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						goActivity(BbsRead.this, BbsRead.class, nextId);
						finish();
						flyInto();
					}
				});
			}

			ai_tv_txt.setText(itemtxt);
			// The text is parsed as HTML, which replaces the plain text set just above. Images are
			// fetched off the main thread, only for http or https sources; any failure returns
			// null and that image is left out.
			HtmlImageShow.show(ai_tv_txt, itemtxt, new ImageGetter() {
				// 返回一个Drawable对象
				// 通过以下方法来获取url对应的Drawable对象：
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						URL url = new URL(source);
						String protocol = url.getProtocol();
						if (!"http".equals(protocol) && !"https".equals(protocol)) {
							return null;
						}
						InputStream is = (InputStream) url.getContent();
						drawable = Drawable.createFromStream(is, "src");
						is.close();
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					} catch (Exception e) {
						return null;
					}
					return drawable;
				}
			});

		} catch (Exception e) {
		}

	}

	private void ListViewShow() {
		// Rebuilt with the whole chatList each time, so the adapter always reflects every loaded
		// row.
		adapter = new ItemListImgAdapt(BbsRead.this, chatList, from, 2, isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setFocusable(false);
		am_lv_webshow.setSelected(true);
		itemListViewHeight();
		am_lv_webshow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row's ID is read from a TextView inside the row view and opens that item's
				// page.
				am_lv_webshow.setSelection(position);
				TextView pt_item_list_pid = (TextView) view.findViewById(R.id.pt_item_list_pid);
				getpro(pt_item_list_pid.getText().toString().trim(), refrom);
			}
		});
	}

	/**
	 * Sizes the ListView to hold every row at once: each row is measured unconstrained and heights
	 * are summed, then dividers are added, for example three 100 px rows and a 2 px divider give
	 * 300 + 2×2 = 304.
	 */
	private void itemListViewHeight() {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = am_lv_webshow.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, am_lv_webshow);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = am_lv_webshow.getLayoutParams();
		params.height = totalHeight + (am_lv_webshow.getDividerHeight() * (tuijiannums - 1));

		((MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		am_lv_webshow.setLayoutParams(params);
	}

	/**
	 * Opens the item page for the given ID; the second argument is not passed on.
	 */
	public void getpro(String ids, String refroms) {
		Intent intent = new Intent();
		intent.putExtra("pid", ids);
		intent.setClass(this, Item.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Only when opened from the item list, this sets the shared key and broadcasts the app action
	 * so the receiver can act on "itemgo".
	 */
	public void finishitemlist() {

		if (refrom.equals("itemlist")) {
			BroadInterface.setKey("itemgo");
			Intent intent = new Intent();
			intent.setAction("com.briledex.dakewenxue");
			sendBroadcast(intent);
		}
	}

	/**
	 * View-taking wrapper around goHiddensize for view click handlers.
	 */
	public void gohiddensize(View v) {
		goHiddensize();
	}

	public void goHiddensize() {
		ai_fl_size.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*************************************************
	 * 广告
	 ************************************************/
	public void showMainAd() {
		// ===========key
		tokenBase();
		userIdBase();
		String articleurl = webDomain + webPhp + "m=wenxue&c=ads&f=items&refrom=bbsread&appversion=" + getAppInfo();
		// ================
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token", token);
		builder.add("uid", baseUserid);
		builder.add("tjuid", baseUserid);
		Request request = new Request.Builder().url(articleurl).post(builder.build()).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					if (jo1.getString("statuserror").equals("ok")) {
						AdUrl = jo1.getString("openurl").trim();
						AdImg = jo1.getString("openImg").trim();
						AdActivity = jo1.getString("activitys").trim();
						mHandler.obtainMessage(502).sendToTarget();
					}
				} catch (JSONException e) {
					return;
				}
			}

			@Override
			public void onFailure(Request arg0, IOException arg1) {
			}
		});
	}

	/**
	 * Filled by the ad response on the network thread and read on the main thread after message
	 * 502.
	 */
	String AdUrl = "", AdImg = "", AdActivity = "";

	public void showAds() {
		// Only an http or https image URL shows the banner; the image is then loaded
		// asynchronously into the logo view.
		if (AdImg.equals("") || AdImg == null || !(AdImg.startsWith("http://") || AdImg.startsWith("https://")))
			return;
		else {
			ai_fl_banner.setVisibility(View.VISIBLE);
			ai_iv_colose.setVisibility(View.VISIBLE);
			NetImageShow it = new NetImageShow(ai_iv_alogo, false);
			it.execute(new String[] { AdImg });
		}
	}

	public void goAdEvents(View view) {
		userData();
		// A web ad opens in the in-app browser with a fresh encrypted token, including this post's
		// ID, plus the device code appended to its URL.
		if (AdUrl.startsWith("http://") || AdUrl.startsWith("https://")) {
			String itemuserid = "";
			Basekeyaes basekeyaes = new Basekeyaes();
			// ===========key
			try {
				itemuserid = Basekeyaes.bytesToHex(basekeyaes.encrypt(String.valueOf(System.currentTimeMillis()) + "_sampleapp.wenxue" + "_" + String.valueOf(proid)));
			} catch (Exception e) {
			}

			Intent intent = new Intent(BbsRead.this, SingleWeb.class);
			intent.putExtra("gourl", AdUrl + "&token=" + itemuserid + "&web=" + phoneCode());
			startActivity(intent);
		} else {
			// Non-web ads depend on AdActivity: "vip" opens VIP purchase when logged in and login
			// otherwise, "item" treats AdUrl as an item ID, and any other value opens nothing.
			if (AdActivity.equals("vip")) {
				if (loginok) {
					Intent intent = new Intent(BbsRead.this, OpenVip.class);
					intent.putExtra("refrom", "item");
					startActivity(intent);
				} else {
					Intent intent = new Intent(BbsRead.this, Login.class);
					intent.putExtra("refrom", "item");
					startActivity(intent);
				}
			} else if (AdActivity.equals("item")) {
				Intent intent = new Intent();
				intent.putExtra("pid", AdUrl);
				intent.setClass(BbsRead.this, Item.class);
				startActivity(intent);
			}
		}
		flyInto();
	}

}
