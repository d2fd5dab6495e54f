/*
 * Drives the home screen: a banner carousel, a single centre advert, a fixed grid of shortcuts and
 * a recommended-article list, plus background checks for a user-data refresh and an app update.
 * Almost all work starts by posting a message code to mHandler, which runs on the main thread.
 * Network calls are enqueued with OkHttp; their callbacks run off the main thread, parse JSON and
 * post further codes back, so views are only touched in handleMessage. Carousel and update data
 * pass through SharedPreferences: a fetch stores comma-joined or versioned values, and a later
 * step reads them back. Flags such as isad, isflash and isnet record which loads have succeeded,
 * so gonetshowmain can retry only the missing ones once a network appears.
 */
package com.briledex.dakewenxue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.flash.AdvertisementAdapter;
import com.briledex.dakewenxue.flash.Advertisements;
import com.briledex.dakewenxue.flash.RequestManager;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.index.IndexGridAdapter;
import com.briledex.dakewenxue.index.IndexGridView;
import com.briledex.dakewenxue.item.AllItemNav;
import com.briledex.dakewenxue.item.BbsList;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.item.ItemList;
import com.briledex.dakewenxue.item.ItemListImgAdapt;
import com.briledex.dakewenxue.item.ItemSo;
import com.briledex.dakewenxue.renwu.CrowdFundZ;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.DBManager;
import com.briledex.dakewenxue.tools.DownDialog;
import com.briledex.dakewenxue.tools.MorePopWindow;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.UpdateManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenAuthor;
import com.briledex.dakewenxue.user.OpenItem;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.user.Userm;
import com.briledex.dakewenxue.webview.SingleWeb;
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

public class MainActivity extends Allactivity {
	private LinearLayout llAdvertiseBoard;// 首页 轮播 广告区
	private ListView articleListView;
	private ImageView am_iv_alogo,top_iv_add,top_iv_so;
	private TextView am_tv_nonet;
	private List<ArticleJson> list;
	String[] articleArr;
	private LinearLayout am_ll_centerad;
	private LayoutInflater inflater;
	
	private IndexGridView gridview;
	private String newversion;
	
	private String imgUrl = "";
	private String goUrl = "";
	/**
	 * isflash becomes non-zero once a stored or fetched carousel exists, isad becomes 1 when the
	 * centre advert fetch returns "ok", and isnet is 1 only when onCreate found no network;
	 * gonetshowmain reads all three.
	 */
	private int isflash=0,isad=0,ishander=0,isnet=0;
	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * never exits.
	 */
	private long firstTime; 
	/**
	 * Rows bound to the list adapter; they are replaced wholesale on message 0 and only changed on
	 * the main thread.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	MorePopWindow mMorePopWindow;
	/**
	 * Last index reported by the popup menu callback, handed back to the popup through
	 * onSeclectItem.
	 */
	private int mnSeclectItem = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 19 and above the status bar is made translucent and tinted with the app colour;
		// older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);//通知栏所需颜色
		}
		setContentView(R.layout.activity_main);
		
		TextView top_title = (TextView) findViewById(R.id.top_title_text);
		top_title.setText("妙笔生花");
		LinearLayout title_city_manager_layout = (LinearLayout) findViewById(R.id.title_city_manager_layout);
		title_city_manager_layout.setVisibility(View.GONE);
		
		userData();

		// The cached carousel strings are read early so imgUrl and goUrl hold the last stored
		// values before flashad refreshes them; any error leaves both as empty strings.
		try{
			//初始化默认广告
			SharedPreferences flashaddata = getSharedPreferences("flashurldata", 0);
			imgUrl = flashaddata.getString("imgUrl", "");
			goUrl = flashaddata.getString("goUrl", "");
		}catch(Exception e){}

		RequestManager.init(this);
		inflater = LayoutInflater.from(this);
		
		llAdvertiseBoard = (LinearLayout) findViewById(R.id.llAdvertiseBoard);//广告位
		articleListView = (ListView) findViewById(R.id.am_lv_webshow);
		am_iv_alogo = (ImageView) findViewById(R.id.am_iv_alogo);
		top_iv_add=(ImageView) findViewById(R.id.top_iv_add);
		top_iv_so=(ImageView) findViewById(R.id.top_iv_so);
		top_iv_so.setVisibility(View.VISIBLE);
		
		am_tv_nonet = (TextView) findViewById(R.id.am_tv_nonet);
		am_ll_centerad = (LinearLayout) findViewById(R.id.am_ll_centerad);
		am_ll_centerad.setVisibility(View.GONE);
		
		//主功能块
		gridview = (IndexGridView) findViewById(R.id.am_gridview);
		gridview.setAdapter(new IndexGridAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 8 open AllItemNav with position plus one as both navId and
				// listid, e.g. position 4 passes "5" and "5"; 9 opens AllItemNav with no extras,
				// 10 the forum list and 11 the user page, and any other position does nothing.
				switch (position) {
				case 0: goAllItemNav("1","1"); break;
				case 1: goAllItemNav("2","2"); break;
				case 2: goAllItemNav("3","3"); break;
				case 3: goAllItemNav("4","4"); break;
				case 4: goAllItemNav("5","5"); break;
				case 5: goAllItemNav("6","6"); break;
				case 6: goAllItemNav("7","7"); break;
				case 7: goAllItemNav("8","8"); break;
				case 8: goAllItemNav("9","9"); break;
				case 9: startActivity(new Intent(MainActivity.this,AllItemNav.class));flyInto();break;
				case 10: startActivity(new Intent(MainActivity.this,BbsList.class));flyInto();break;
				case 11: 
					startActivity(new Intent(MainActivity.this,Userm.class));
					flyInto();
					break;
				}
			}
		});

		// With a network, the article load (200), user refresh (201), carousel fetch (901) and
		// update check (909) are queued; mHandler belongs to the main thread, so they run only
		// after onCreate returns and the views exist. Without a network, isnet is set to 1 so
		// gonetshowmain can start the missed loads later.
		if (isNetworkAvailable(this)){
			//加载图文列表
			am_tv_nonet.setVisibility(View.VISIBLE);
			am_tv_nonet.setText("正在加载数据");
			mHandler.obtainMessage(200).sendToTarget();
			mHandler.obtainMessage(201).sendToTarget();
			
			//检测是否有广告，更新应用
			mHandler.obtainMessage(901).sendToTarget();
			mHandler.obtainMessage(909).sendToTarget();
		} else {
			am_tv_nonet.setVisibility(View.VISIBLE);
			makeTextinfo("当前没有可用网络");
			isnet=1;
		}
		
		mMorePopWindow = new MorePopWindow(this, "index", "pop_layout_index","");
		//菜单全局按钮
		top_iv_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mMorePopWindow.showPopupWindow(top_iv_add); 
				OnMorePopwindow();
			}
		});
		top_iv_so.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goSo();//搜索
			}
		});
		goDBManager();
		// The centre advert request (500) is queued whether or not a network was found.
		mHandler.obtainMessage(500).sendToTarget();
	}
	
	/**
	 * The popup reads the current selection through onSeclectItem and reports a new one through
	 * onDataCallBack, which stores it in mnSeclectItem for the next read.
	 */
	private void OnMorePopwindow(){
		if (null == mMorePopWindow) {
			return;
		}
		mMorePopWindow.setOnData(new MorePopWindow.OnGetData() {
			public int onSeclectItem() {
				return mnSeclectItem;
			}
			public void onDataCallBack(int nSectlect) {
				String callstr = String.valueOf(nSectlect);
				if (callstr.equals("200")) {
				} else if (callstr.equals("220")) {
				}
				mnSeclectItem = nSectlect;
			}
		});
	}
	
	//更新用户个人资料
	public void goNetUserdata(){
		if(loginok){
			try {
				// Whole hours since updatetime by integer division, so a refresh needs at least
				// three full hours: 2 h 59 min gives 2 and is skipped, 3 h gives 3 and passes. A
				// missing or non-numeric updatetime throws, the exception is dropped and nothing
				// is refreshed.
				Long s = (System.currentTimeMillis() - Long.parseLong(updatetime)) / (1000 * 60 * 60);
				if(s>2){
					userBase();//重新更新
					// userBase runs even offline; only the upload through UpdateUserData waits for
					// a network.
					if (isNetworkAvailable(this)){
						UpdateUserData();
					}
				}
			} catch (Exception e) {}
		}
	}

	public void goareward(){
		Intent intent = new Intent();
		intent.putExtra("pid", "1");
		intent.setClass(MainActivity.this, OpenItem.class);
		startActivity(intent);
		flyInto();
	}
	public void goSo(){
		Intent intent = new Intent();
		intent.setClass(MainActivity.this, ItemSo.class);
		startActivity(intent);
		flyInto();
	}
	public void gomenu(){
		Intent intent = new Intent();
		intent.putExtra("pid", "2");
		intent.setClass(MainActivity.this, ItemList.class);
		startActivity(intent);
		flyInto();
	}
	public void goAllItemNav(String id,String listid) {
		// gonetshowmain runs first so a screen that started offline can resume its missed loads
		// before navigating away.
		gonetshowmain();
		Intent intent = new Intent();
		intent.putExtra("navId", id);
		intent.putExtra("listid", listid);
		intent.setClass(MainActivity.this, AllItemNav.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public void goabout(String fankuius) {
		gonetshowmain();
		Intent intent = new Intent();
		intent.putExtra("gosetting", fankuius);
		intent.setClass(MainActivity.this, AboutActivity.class);
		startActivity(intent);
		flyInto();
	}
	
	/**
	 * View-click variant that opens the full navigation with "0" for both navId and listid.
	 */
	public void goAllItemNav(View v){
		gonetshowmain();
		Intent intent = new Intent();
		intent.putExtra("navId", "0");
		intent.putExtra("listid", "0");
		intent.setClass(MainActivity.this, AllItemNav.class);
		startActivity(intent);
		flyInto();
	}
	
	public void goItem(View v){
		// Gives gonetshowmain its chance first, then reloads the article list through message 200.
		gonetshowmain();
		mHandler.obtainMessage(200).sendToTarget();
	}
	
	/***
	 * 广告
	 */
	public void flashViews() {
		// The preferences are read again because flashad writes them from a network thread before
		// posting 902, so the values read in onCreate may be stale.
		try{
			//初始化默认广告
			SharedPreferences flashaddata = getSharedPreferences("flashurldata", 0);
			imgUrl = flashaddata.getString("imgUrl", "");
			goUrl = flashaddata.getString("goUrl", "");
		}catch(Exception e){}

		llAdvertiseBoard.invalidate();
		JSONArray advertiseArray = new JSONArray();
		try {
			// With nothing stored, a single local drawable is shown. Otherwise, e.g. imgUrl
			// "a.jpg,b.jpg" yields two slides in that order, and slide i lines up with entry i of
			// goUrl in goflash; isflash is set so gonetshowmain will not fetch again.
			if(imgUrl.equals("")){
				JSONObject head_img = new JSONObject();
				head_img.put("head_img", "drawable:///" + R.drawable.flash);
				advertiseArray.put(head_img);
			}else{
				isflash=1;
				String[] imgUrlarr = imgUrl.split("\\,");
				for(int i=0;i<imgUrlarr.length;i++){
					JSONObject head_img = new JSONObject();
					head_img.put("head_img", imgUrlarr[i]);
					advertiseArray.put(head_img);
				}
			}
		} catch (JSONException e) {}
		// Taps on a slide reach goflash with the slide position through mAdCycleViewListener.
		llAdvertiseBoard.addView(new Advertisements(this, true, inflater,5000, mAdCycleViewListener).initView(advertiseArray));
	}

	private AdvertisementAdapter.ImageCycleViewListener mAdCycleViewListener = new AdvertisementAdapter.ImageCycleViewListener() {
		public void onImageClick(int position) {
			goflash(position);
		}
	};
	
	public void goflash(int num){
		try{
			userData();
			String[] goUrlarr = goUrl.split("\\,");
			String adGourlnow = goUrlarr[num];
			if (adGourlnow.startsWith("http://") || adGourlnow.startsWith("https://")) {
				if (isNetworkAvailable(this)) {
					Intent intent = new Intent(MainActivity.this,SingleWeb.class);
					intent.putExtra("gourl", adGourlnow);
					startActivity(intent);
					flyInto();
				} else {
					makeTextNoNet();
				}
			} else if (adGourlnow.startsWith("activity")) {
				if (isNetworkAvailable(this)) {
					String[] activityarr = adGourlnow.split("\\_");
					String goView = activityarr[1];
					if (goView.equals("vip")) {
						if (loginok) {
							startActivity(new Intent(this, OpenVip.class));
						} else {
							startActivity(new Intent(this, Login.class));
						}
						flyInto();
					}else if(goView.equals("tasks")){
						Intent intent = new Intent();
						intent.putExtra("leimu", "weike");
						intent.setClass(this, CrowdFundZ.class);
						startActivity(intent);
					}else if(goView.equals("zhong")){
						Intent intent = new Intent();
						intent.putExtra("leimu", "zhong");
						intent.setClass(this, CrowdFundZ.class);
						startActivity(intent);
					}else if(goView.equals("item")){
						// For item and itemlist the third underscore part is the pid; an empty
						// part opens nothing.
						if (activityarr[2] != null&& !activityarr[2].equals("")) {
							Intent intent = new Intent();
							intent.putExtra("pid", activityarr[2]);
							intent.setClass(MainActivity.this, Item.class);
							startActivity(intent);
							flyInto();
						}
					}else if(goView.equals("itemlist")){
						if (activityarr[2] != null&& !activityarr[2].equals("")) {
							Intent intent = new Intent();
							intent.putExtra("pid", activityarr[2]);
							intent.putExtra("itemShow", "no");
							intent.putExtra("refrom", "main");
							intent.setClass(MainActivity.this, ItemList.class);
							startActivity(intent);
						}
					}else if (goView.equals("author")) {
						// Logged-in users with isAuthor "1" get the "upauthor" mode, other
						// logged-in users the plain page, and guests the login page.
						if (loginok) {
							if (isAuthor.equals("1")) {
								Intent intent = new Intent();
								intent.putExtra("leimu", "upauthor");
								intent.setClass(this, OpenAuthor.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(this, OpenAuthor.class);
								startActivity(intent);
							}
						} else {
							startActivity(new Intent(this, Login.class));
						}
						flyInto();
					}
				} else {
					makeTextNoNet();
				}
			}
		}catch(Exception e){}
	}
	
	
	/**
	 * Codes handled on the main thread: 901 fetch carousel data, 902 rebuild carousel, 500 fetch
	 * and 502 show the centre advert, 200 load articles, 0 deliver parsed rows, 404 report
	 * failure, 301 retry after a parse error, 504 clear the cached table, 201 refresh user data,
	 * 909 update check, 999 usage ping.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 901:flashad();break;//更新flash 地址
			case 902:flashViews();break;
			case 500: showMainAd(); break;
			case 502: showAds();break;
			case 200:articleListShow(); break;
			case 0:
				chatList.clear();
				// msg.obj is the row list built by the network callback; it is copied into
				// chatList on the main thread before the adapter is rebuilt.
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				am_tv_nonet.setVisibility(View.GONE);
				ListViewShow(); //获取数据成功，显示数据
				break;
			case 404:
				makeTextinfo("获取数据失败");
				break;
			case 301:
				 // reLoadNum grows on every article request, including the first and manual
				 // reloads, and is never reset. Once 20 requests have been made, a parse error no
				 // longer triggers a retry.
				 if(reLoadNum<20){
					 articleListShow();
				 }
				 break;
			case 504: deloldpro(); break;
			case 201: goNetUserdata(); break;
			case 909: upNewAppVersion(); break;//检测当前版本更新
			case 999:tongjiApp(); break;
			default:
				break;
			}
		}
	};
	int reLoadNum=0;
	/**
	 * The new thread only builds and enqueues the request; any exception thrown while doing so is
	 * reported as 404.
	 */
	private void articleListShow() {
		Thread netArticle = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					netArticle();
				} catch (Exception e) {
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
		});
		netArticle.start();
	}
	
	private void netArticle() {
		// The cached product table is emptied before each request, so addDbToList stores only rows
		// from the newest response.
		deloldpro();
		reLoadNum++;
		
		String dakewenxuebase="";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			// The token is the hex form of the encrypted current time in milliseconds joined to a
			// fixed suffix; if encryption throws, an empty token is sent.
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"_briledex.wenxue"));
		} catch (Exception e) {}
		
		String articleurl = webDomain + webPhp + "m=wenxue&c=tuijian&token="+dakewenxuebase+"&appversion="+getAppInfo();
		list = new ArrayList<ArticleJson>();
		OkHttpClient client=new OkHttpClient();
		Request request=new Request.Builder().url(articleurl).build();
		Call call=client.newCall(request);
		// OkHttp delivers these callbacks off the main thread, so results are posted to mHandler
		// instead of touching views.
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// pageRows is recreated for each response, filled by addTextToList and handed over
				// as the object of message 0.
				pageRows = new ArrayList<HashMap<String, Object>>();
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// Any statuserror other than "ok" reports failure and ends the callback
					// without delivering rows.
					if (statuserror.equals("ok")) {
						JSONObject jo2 = jo1.getJSONObject("paramz");
						JSONArray ja = jo2.getJSONArray("feeds");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject data = ja.getJSONObject(i).getJSONObject("data");
							String title = data.getString("subject").trim();
							String prices = data.getString("price").trim();
							String isvip = data.getString("isvip").trim();
							String imageUrl = data.getString("logopic").trim();
							String oknums = data.getString("pv").trim();
							String listProId = ja.getJSONObject(i).getString("pid").trim();
							// trim applies only to the literal, so the summary is the pv value
							// followed by the reading suffix.
							String summary = oknums + " 人次阅读".trim();
							String classid = data.getString("classid").trim();
							// Paid items (price not exactly "0.00") get isvip forced to "1" unless
							// it is already "2", e.g. price "3.50" with isvip "0" becomes "1";
							// free items keep whatever the server sent.
							if(!prices.equals("0.00")){
								if(isvip.equals("2")){
									isvip="2";
								}else{
									isvip="1";
								}
							}
							// The list shows the price with a yuan-sign prefix, while the database
							// keeps the bare price.
							addTextToList(imageUrl, title, summary, "￥ "+prices, isvip, oknums, listProId);
							addDbToList(classid, imageUrl, title, summary, prices, isvip, oknums, listProId);
						}
					} else {
						mHandler.obtainMessage(404).sendToTarget();
						return ;
					}
				} catch (JSONException e) {
					// A malformed body, or a feed missing any key, posts 301 to retry, and rows
					// already parsed from this response are dropped.
					mHandler.obtainMessage(301).sendToTarget();
					return ;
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
	 * 添加列表信息
	 */
	protected void addTextToList(String imageUrl, String title,String summary, String prices,String isvip,String oknums, String proid) {
		// The keys match the from array used by ListViewShow; pid is also shown in the row so a
		// tap can read it back.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("imageUrl", imageUrl);//0
		map.put("title", title);//1
		map.put("summary", summary);//2
		map.put("prices", prices);//3
		map.put("isvip", isvip);//4
		map.put("oknums", oknums);//5			
		map.put("pid", proid);
		pageRows.add(map);
	}
	
	public void addDbToList(String classid,String imageUrl, String title,String summary, String prices,String isvip,String oknums, String proid) {
		// A DBManager is opened for each row, and the product is stored under its pid and classid.
		DBManager dbManager = new DBManager(this);
		dbManager.addPro(proid, classid, 0,prices, title, imageUrl,oknums,isvip);
	} 
	
	private DBManager dbManager;
	public void deloldpro() {
		// Empties the wenxueproduct table; this runs at the start of every article load and on
		// message 504.
		dbManager = new DBManager(this);
		dbManager.deltabData("wenxueproduct");
	}
	
	private ItemListImgAdapt adapter = null;
	/**
	 * Column keys passed to ItemListImgAdapt, in the same order addTextToList writes them.
	 */
	String[] from = new String[] { "imageUrl", "title","summary","prices","isvip","oknums","pid" };
	
	private void ListViewShow() {
		am_tv_nonet.setVisibility(View.GONE);
		// A fresh adapter is built over chatList each time rows arrive, and the click handler is
		// set again with it.
		adapter = new ItemListImgAdapt(this,chatList, from, 2,isNoLoadImg());
		articleListView.setAdapter(adapter);
		articleListView.setSelected(true);
		setListViewHeight(articleListView);
		articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				articleListView.setSelection(position);
				// The pid is read from the tapped row's pt_item_list_pid view rather than from
				// chatList by position.
				TextView pt_item_list_pid = (TextView) view.findViewById(R.id.pt_item_list_pid);
				String ids = pt_item_list_pid.getText().toString().trim();
				getpro(ids);
			}
		});
	}
	
	/**
	 * 跳转到资源详情页
	 * @param ids
	 */
	private void getpro(String ids) {
		// The detail page opens only with a network; otherwise the no-network message is shown.
		if (isNetworkAvailable(this)) {
			Intent intent = new Intent();
			intent.putExtra("pid", ids);
			intent.setClass(MainActivity.this, Item.class);
			startActivity(intent);
			flyInto();
		} else {
			makeTextNoNet();
		}
	}
	
	private void tongjiApp(){
		// One GET call carrying the app id, channel, the phoneCode value and the version; both
		// callbacks ignore the result.
		String oldversionName = getAppInfo();
		String qudaolaiyuan = InstallChannel(); //渠道
		String HTTPURLtj = "http://stats.example/app.html?appid=102&inout=t&qd="+qudaolaiyuan+"&mb="+phoneCode()+"&nversion="+oldversionName;
		
		OkHttpClient client=new OkHttpClient();
		Request request=new Request.Builder().url(HTTPURLtj).build();
		Call call=client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {}
			@Override
			public void onFailure(Request arg0, IOException arg1) {}
		});
	}
	private void upNewAppVersion() {
		// UpdateApp is only enqueued here, so the preferences read right after normally still hold
		// what an earlier response stored, and a newly published version is offered on a later
		// launch.
		UpdateApp();//联网记录新版本最新的版本号
		
		if (isNetworkAvailable(this)){
			newversion = "";
			SharedPreferences pref = this.getSharedPreferences("newappdata", 0);
			newversion = pref.getString("newversion", "");//最新的版本号
			String newversionName = pref.getString("newversionName", "");
			String newversiontext = pref.getString("newversiontext", "");
			String newversiondownurl = pref.getString("newversiondownurl", "");
			// The dialog needs the stored version to differ from the running one,
			// UpdateManager.isUpdate to agree and a non-empty download URL; a blank title or text
			// falls back to string resources.
			if (newversion!=null&&!newversion.equals(getAppInfo())) {
				UpdateManager manager = new UpdateManager(MainActivity.this,newversion);
				if (manager.isUpdate()) {
					if(newversionName.equals("")){
						newversionName = getString(R.string.soft_update_wxts);
					}
					if(newversiontext.equals("")){
						newversiontext = getString(R.string.soft_update_newtxt);
					}
					if(!newversiondownurl.equals("")){
						DownDialog downapp = new DownDialog(MainActivity.this);
						downapp.showdowndialog(
								newversionName, 
								newversiontext, 
								getString(R.string.app_name)+".apk", 
								newversiondownurl, 
								getString(R.string.soft_update_later), 
								getString(R.string.soft_update_updatebtn), 
								true);
					}
				}
			}
		}
	}
	/**
	 * When the server's version differs from the running one, its version, name, text and URL are
	 * stored. When they are equal, the running version is stored and the rest blanked, so
	 * upNewAppVersion skips the prompt. A JSON error leaves the previous values.
	 */
	private void UpdateApp(){
        String HTTPURLtj = webDomain+webPhp+"m=appupdate&id=102&appversion="+getAppInfo();
        OkHttpClient client=new OkHttpClient();
        Request request=new Request.Builder().url(HTTPURLtj).build();
        Call call=client.newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onResponse(Response response) throws IOException {
            	try {
            		String oldversionName = getAppInfo();
    				JSONObject jo1 = new JSONObject(response.body().string());
    				String newVersion = jo1.getString("version");
    				String newVersionName = jo1.getString("name");
    				String newVersionText = jo1.getString("txt");
    				String newVersionDownurl = jo1.getString("url");
    				if(newVersion!=null){
    					if(!newVersion.equals(oldversionName)){
    						SharedPreferences.Editor editor = getSharedPreferences("newappdata", 0).edit();
    						editor.putString("newversion", newVersion);
    						editor.putString("newversionName", newVersionName);
    						editor.putString("newversiontext", newVersionText);
    						editor.putString("newversiondownurl", newVersionDownurl);
    						editor.commit();
    					}else{
    						SharedPreferences.Editor editor = getSharedPreferences("newappdata", 0).edit();
    						editor.putString("newversion", oldversionName);
    						editor.putString("newversionName", "");
    						editor.putString("newversiontext", "");
    						editor.putString("newversiondownurl", "");
    						editor.commit();
    					}
    				}
    			} catch (JSONException e) {}
            }

			@Override
			public void onFailure(Request arg0, IOException arg1) {}
        });
    }
	
	
	String AdUrl="",AdImg="",AdActivity="";
	public void showMainAd(){
		// tokenBase and userIdBase are called before token and baseUserid are read into the form.
		tokenBase();
		userIdBase();
		String articleurl = webDomain + webPhp + "m=wenxue&c=ads&appversion="+getAppInfo();
		OkHttpClient client=new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token", token);
		builder.add("uid", baseUserid);
		Request request=new Request.Builder().url(articleurl).post(builder.build()).build();
		Call call=client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {
						// Only an "ok" status sets isad and keeps the advert URL, image and
						// target; any other status leaves isad at 0, so gonetshowmain may request
						// again.
						isad=1;
						AdUrl = jo1.getString("openurl").trim();
						AdImg = jo1.getString("openImg").trim();
						AdActivity = jo1.getString("activitys").trim();
						mHandler.obtainMessage(502).sendToTarget();
					}
				} catch (JSONException e) {}
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {}
		});
	}
	
	public void showAds(){
		// The image must be a non-empty http or https URL; otherwise the centre block stays
		// hidden.
		if (!AdImg.equals("") && AdImg != null) {
			if (AdImg.startsWith("http://") || AdImg.startsWith("https://")) {
				am_ll_centerad.setVisibility(View.VISIBLE);
				NetImageShow it = new NetImageShow(am_iv_alogo,false);
				it.execute(AdImg);
			}
		}
	}

	public void goAdEvents(View view){
		userData();
		try{
			// An http or https AdUrl opens in SingleWeb. Otherwise AdActivity picks the screen,
			// and for item, itemlist and allitemnav AdUrl carries the id instead of a link.
			if (AdUrl.startsWith("http://") || AdUrl.startsWith("https://")) {
				Intent intent = new Intent(MainActivity.this, SingleWeb.class);
				intent.putExtra("gourl", AdUrl);
				startActivity(intent);
			} else {
				if (AdActivity.equals("vip")) {
					if (loginok) {
						Intent intent = new Intent(MainActivity.this, OpenVip.class);
						intent.putExtra("refrom", "main");
						startActivity(intent);
					} else {
						Intent intent = new Intent(MainActivity.this, Login.class);
						intent.putExtra("refrom", "main");
						startActivity(intent);
					}
				} else if (AdActivity.equals("tasks")) {
					Intent intent = new Intent();
					intent.putExtra("leimu", "weike");
					intent.setClass(this, CrowdFundZ.class);
					startActivity(intent);
				}else if(AdActivity.equals("zhong")){
					Intent intent = new Intent();
					intent.putExtra("leimu", "zhong");
					intent.setClass(this, CrowdFundZ.class);
					startActivity(intent);
				}else if(AdActivity.equals("item")){
					Intent intent = new Intent();
					intent.putExtra("pid", AdUrl);
					intent.setClass(MainActivity.this, Item.class);
					startActivity(intent);
				} else if(AdActivity.equals("itemlist")){
					Intent intent = new Intent();
					intent.putExtra("pid", AdUrl);
					intent.putExtra("itemShow", "no");
					intent.putExtra("refrom", "main");
					intent.setClass(MainActivity.this, ItemList.class);
					startActivity(intent);
				} else if(AdActivity.equals("allitemnav")){
					goAllItemNav(AdUrl,"0");
				}
			}
			// flyInto runs after every branch, even when no AdActivity value matched.
			flyInto();
		}catch(Exception e){}
	}
	
	public void flashad(){
		// Stores the carousel as two parallel comma-joined strings, e.g. entries (a.jpg, x) and
		// (b.jpg, y) give imgUrl "a.jpg,b.jpg" and goUrl "x,y" once the trailing comma is cut.
		// Only the ok branch posts 902, so a non-ok status clears the stored lists without
		// rebuilding the carousel.
		String flashadurl = webDomain+webPhp+"m=flashadurl&id=102&appid="+getAppInfo()+"&refrom="+InstallChannel();
		OkHttpClient client=new OkHttpClient();
		Request request=new Request.Builder().url(flashadurl).build();
		Call call=client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					if(jo1.getString("status").equals("ok")){
						JSONArray jo2 = jo1.getJSONArray("data");
						String imageUrl="";
						// This local goUrl shadows the field; the field changes only when
						// flashViews reads the preferences again.
						String goUrl="";
						for (int i = 0; i < jo2.length(); i++) {
							imageUrl += jo2.getJSONObject(i).getString("imgurl")+",";
							goUrl += jo2.getJSONObject(i).getString("gourl")+",";
						}
						// The isEmpty check keeps substring from failing when data is an empty
						// array.
						imageUrl=imageUrl.isEmpty()?imageUrl:imageUrl.substring(0,imageUrl.length()-1);
						goUrl=goUrl.isEmpty()?goUrl:goUrl.substring(0,goUrl.length()-1);
						SharedPreferences.Editor editor = getSharedPreferences("flashurldata", 0).edit();
						editor.putString("imgUrl", imageUrl);
						editor.putString("goUrl", goUrl);
						editor.commit();
						isflash++;
						mHandler.obtainMessage(902).sendToTarget();
					}else{
						SharedPreferences.Editor editor = getSharedPreferences("flashurldata", 0).edit();
						editor.putString("imgUrl", "");
						editor.putString("goUrl", "");
						editor.commit();
					}
				} catch (JSONException e) {}
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {}
		});
	}

	@Override
	public void onBackPressed() {
		// A second press within 3000 ms sends the usage ping and closes; otherwise the time is
		// recorded and the exit hint shown.
		if ((System.currentTimeMillis() - firstTime) < 3000) {
			mHandler.obtainMessage(999).sendToTarget();
			this.finish();
		} else {
			firstTime = System.currentTimeMillis();
			Toast.makeText(MainActivity.this, R.string.press_again_exit,Toast.LENGTH_LONG).show();
		}
	}
	
	public void gonetshowmain(){
		// Runs at most once: only when onCreate found no network (isnet 1) and one is now present,
		// and it moves isnet to 2. It asks again only for the centre advert or carousel that has
		// not loaded.
		if(isNetworkAvailable(this) && isnet==1){
			isnet++;
			try{if(isad==0) mHandler.obtainMessage(500).sendToTarget();}catch(Exception e){}
			try{if(isflash==0) mHandler.obtainMessage(901).sendToTarget();}catch(Exception e){}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
