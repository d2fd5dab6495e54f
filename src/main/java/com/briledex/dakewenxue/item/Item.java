/*
 * Shows one literature article: onCreate reads the article id from the launching intent and starts
 * netArticle. netArticle posts encrypted credentials to the server and parses the reply on the
 * OkHttp thread. It sends results to mHandler, which does all view work on the main thread: the
 * article body, the recommendation list, the reading-history row and the paid or login branches.
 * The same screen also holds an optional background-audio player, a text-size slider, a
 * dismissable ad banner and a "more" popup. Moving to another article always starts a new Item and
 * finishes this one, and stops the music first.
 */
package com.briledex.dakewenxue.item;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.about.AboutActivity;
import com.briledex.dakewenxue.book.ViewBook;
import com.briledex.dakewenxue.tools.HtmlImageShow;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadCasts;
import com.briledex.dakewenxue.tools.BroadInterface;
import com.briledex.dakewenxue.tools.DBManager;
import com.briledex.dakewenxue.tools.GestureListener;
import com.briledex.dakewenxue.tools.MorePopWindow;
import com.briledex.dakewenxue.tools.MusicPlayer;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.user.Setting;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item extends BroadCasts {

	private TextView tl_tv_title, tl_tv_righttitle, ai_tv_pv, ai_tv_author,
			ai_tv_pay, ai_tv_txt;
	private TextView ai_tv_lastid, ai_tv_preid, ai_tv_nextid,
			fl_tv_loading_vip, ai_tv_title, ai_tv_size, ai_tv_marks,
			am_tv_loadmore;
	private ScrollView ai_sv_all;
	private SeekBar mySeekBar;
	private View body_fl, body_fl_itemno;
	private ImageView tl_iv_right, ai_iv_alogo, ai_iv_colose, tl_iv_rightnone,
			tl_iv_add, ai_iv_play;
	private ListView am_lv_webshow;
	private FrameLayout ai_fl_banner, ai_fl_size;
	private String title, listLogo, nickname, areward, itempv, itemtxt,
			chapters, navtitle;
	private String adImg = "", adUrl = "", provip = "0", prices = "", tjuid = "0";
	private String marks = "";
	private String onlineId = "";
	/**
	 * Backing list for the recommendation adapter; it is only appended to on the main thread, in
	 * handler case 0, from the rows that the network callback parsed.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	private ItemListImgAdapt adapter = null;
	/**
	 * Article id; it starts from the intent's "pid" string and is overwritten with the server's
	 * "oid" once a successful reply is parsed, so later actions use the server's id.
	 */
	private long proid = 0;
	/**
	 * Taken from the intent; 1 makes the chapter-list button simply finish instead of opening
	 * ItemList.
	 */
	int isList = 0;
	/**
	 * Milliseconds elapsed past the five-minute window since the banner was last closed; positive
	 * means the banner may be fetched again.
	 */
	private Long adColoseTimeLong = 6L;
	MyReceiver myReceiver;
	String refrom = "";
	/**
	 * Sent to the server as "islogin"; it becomes "1" when loginok is false after userData().
	 */
	String islogin = "0";
	String ckpassword = "0";
	String ckusername = "0";
	Boolean isPageRead = false;
	Boolean isAutoItem = true;

	SeekBar musicProgress;
	MusicPlayer musicplayer;
	Boolean isMyFoot = true;
	Boolean isAutoPlay = false;
	Boolean ismusicplay = false;
	Boolean isMisicPlayFirst = true;
	private RelativeLayout ai_rl_mpt;
	private int mpNUM = 0;
	/**
	 * Counts calls to netArticle so that parse-failure retries (message 301) stop once 20 attempts
	 * have been made.
	 */
	int reLoadNum = 0;
	/**
	 * Number of recommendation rows parsed; itemListViewHeight uses it to count the dividers
	 * between rows.
	 */
	int tuijiannums = 0;
	int provipdj = 0;

	/**
	 * Builds the screen, and the order matters: the reading settings and the stored credentials
	 * must be loaded before articleListShow starts the request that sends them.
	 */
	@SuppressLint({ "ResourceAsColor", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On API 19 and above the status bar is made translucent and tinted to match the title
		// bar.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_3a3a3a);
		}
		setContentView(R.layout.article_item);
		body_fl = findViewById(R.id.body_fl);
		body_fl_itemno = findViewById(R.id.body_fl_itemno);
		body_fl_itemno.setVisibility(View.GONE);
		userData();
		// islogin stays "0" for a logged-in user and becomes "1" otherwise.
		if (!loginok) {
			islogin = "1";
		}
		isItemSetting();
		// ************获取本地登陆数据*************
		SharedPreferences pref = getSharedPreferences("userlogindata", 0);
		ckusername = pref.getString("username", "");
		byte[] be_ckpassword;
		be_ckpassword = pref.getString("password", "").getBytes();
		// The stored password is Base64-decoded here; netArticle encrypts this decoded value again
		// before sending it.
		ckpassword = new String(Base64.decode(be_ckpassword, Base64.DEFAULT));
		// Empty stored values are replaced by the literal "no" so the request always carries a
		// non-empty field.
		if (ckusername == null || ckusername.equals("")) {
			ckusername = "no";
		}
		if (ckpassword == null || ckpassword.equals("")) {
			ckpassword = "no";
		}
		// ---------------------------------------------------------------------------------------------------
		tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("文学展示");

		tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
		tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
		tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		tl_iv_rightnone.setImageDrawable(((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_w_nav_no)));
		tl_iv_right.setImageDrawable(((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_w_reward_w)));
		tl_iv_add.setImageDrawable(((BitmapDrawable) getResources()
				.getDrawable(R.drawable.ic_more_w)));

		ai_rl_mpt = (RelativeLayout) findViewById(R.id.ai_rl_mpt);

		tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		tl_tv_righttitle.setText("");
		tl_tv_righttitle.setVisibility(View.GONE);

		// 播放控制
		ai_iv_play = (ImageView) findViewById(R.id.ai_iv_play);
		// The chapter button (shown only when the server reports chapters "ok") returns to the
		// chapter list. It finishes if ItemList is reported in the foreground or this screen was
		// opened from the list; otherwise it opens ItemList for this article.
		tl_iv_rightnone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isForeground(Item.this, "ItemList")) {
					Item.this.finish();
				} else {
					if (isList == 1) {
						Item.this.finish();
					} else {
						goItemList(String.valueOf(proid));
					}
				}
			}
		});

		// ***********获取上一个页面传过来的值************
		try {
			// A missing or non-numeric "pid" throws here, which leaves proid at 0 and leads to the
			// finish() below.
			proid = Long.parseLong(getIntent().getStringExtra("pid"));
			refrom = getIntent().getStringExtra("refrom");
			isList = getIntent().getIntExtra("isList", 0);
		} catch (Exception e) {

		}

		if (proid == 0 || getIntent().getStringExtra("pid").equals("")) {
			finish();
		}
		// *********************************
		ai_tv_title = (TextView) findViewById(R.id.ai_tv_title);
		ai_tv_size = (TextView) findViewById(R.id.ai_tv_size);
		ai_tv_author = (TextView) findViewById(R.id.ai_tv_author);
		ai_tv_pay = (TextView) findViewById(R.id.ai_tv_pay);
		ai_tv_pv = (TextView) findViewById(R.id.ai_tv_pv);
		ai_tv_txt = (TextView) findViewById(R.id.ai_tv_txt);
		ai_tv_lastid = (TextView) findViewById(R.id.ai_tv_lastid);
		ai_tv_lastid.setVisibility(View.GONE);
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		mySeekBar = (SeekBar) findViewById(R.id.mySeekBar);
		SharedPreferences itemreds = getSharedPreferences("itemTxtSize", 0);
		int txtsize = itemreds.getInt("sp", 0);
		// The slider stores size steps as progress/10, so the saved step is scaled back up by 10;
		// for example, saved 3 gives progress 30 and a 17sp body (3 + 14).
		mySeekBar.setProgress(txtsize * 10);
		mySeekBar.setOnSeekBarChangeListener(seekListener);
		ai_tv_txt.setTextSize(txtsize + 14);

		ai_sv_all = (ScrollView) findViewById(R.id.ai_sv_all);
		ai_sv_all.setVisibility(View.GONE);

		ai_tv_preid = (TextView) findViewById(R.id.ai_tv_preid);
		ai_tv_nextid = (TextView) findViewById(R.id.ai_tv_nextid);

		fl_tv_loading_vip = (TextView) findViewById(R.id.fl_tv_loading_vip);

		ai_tv_marks = (TextView) findViewById(R.id.ai_tv_marks);
		// ******************************************************
		ai_fl_banner = (FrameLayout) findViewById(R.id.ai_fl_banner);
		ai_fl_banner.setVisibility(View.GONE);
		ai_fl_size = (FrameLayout) findViewById(R.id.ai_fl_size);
		ai_fl_size.setVisibility(View.GONE);

		ai_iv_alogo = (ImageView) findViewById(R.id.ai_iv_alogo);
		ai_iv_colose = (ImageView) findViewById(R.id.ai_iv_colose);

		// Closing the banner records the current time; that time is checked on the next launch to
		// keep the banner hidden for five minutes.
		ai_iv_colose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ai_fl_banner.setVisibility(View.GONE);
				SharedPreferences itemcolose = getSharedPreferences(
						"allAdMian", 0);
				itemcolose
						.edit()
						.putString("adItemColseTime",
								String.valueOf(System.currentTimeMillis()))
						.commit();
			}
		});

		String adItemColseTime = getSharedPreferences("allAdMian", 0)
				.getString("adItemColseTime", "0");

		// elapsed minus 300000 ms (five minutes); with no saved close time the default "0" makes
		// this hugely positive, so the ad is fetched. A close 2 minutes ago gives 120000 - 300000
		// < 0 and the banner stays hidden.
		adColoseTimeLong = System.currentTimeMillis()
				- Long.parseLong(adItemColseTime) - 300000;

		if (adColoseTimeLong > 0) {
			// Message 500 runs showMainAd, which starts the ad request.
			mHandler.obtainMessage(500).sendToTarget();
		} else {
			ai_fl_banner.setVisibility(View.GONE);
		}

		ai_tv_author.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goAuthor(String.valueOf(proid));
			}
		});

		// The popup's item callbacks are attached in OnMorePopwindow each time the popup is shown.
		mMorePopWindow = new MorePopWindow(this, "wenxue", "pop_layout_wenxue",
				"");
		tl_iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mMorePopWindow.showPopupWindow(tl_iv_add);
				OnMorePopwindow();
			}
		});

		// The article is only requested when a network is available; otherwise the loading layer
		// stays up and only a toast is shown.
		if (isNetworkAvailable(this)) {
			articleListShow();
		} else {
			makeTextinfo("当前没有可用网络");
		}

		tl_iv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				goareward();
			}
		});

		// Listens for the app-wide action; the receiver reads the real command from
		// BroadInterface's shared key, not from the intent.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.briledex.dakewenxue");
		registerReceiver(myReceiver, filter);

		// 播放音乐条
		musicProgress = (SeekBar) findViewById(R.id.music_progress);
		// The player drives musicProgress, and SeekBarChangeEvent turns user drags back into seek
		// positions.
		musicplayer = new MusicPlayer(this, musicProgress);
		// 进度条控制
		musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
	}

	// 音乐播放
	@SuppressLint("ResourceAsColor")
	public void goMusicPlay(View v) {
		if (musicplayer == null) {// 从翻页阅读返回时播放器已被释放，重新创建并从头播放
			musicplayer = new MusicPlayer(this, musicProgress);
			isMisicPlayFirst = true;
		}
		// The completion callback is re-registered on every tap so that a recreated player also
		// reports back.
		getMusicPlayBack();
		if (isMisicPlayFirst) {
			playStarok();
		} else {
			if (ismusicplay) {
				new Thread(new Runnable() {
					public void run() {
						musicplayer.pause();
					}
				}).start();
				ismusicplay = false;
				ai_iv_play.setImageDrawable((BitmapDrawable) getResources()
						.getDrawable(R.drawable.btn_play));
			} else {
				new Thread(new Runnable() {
					public void run() {
						musicplayer.play();
					}
				}).start();
				ismusicplay = true;
				ai_iv_play.setImageDrawable((BitmapDrawable) getResources()
						.getDrawable(R.drawable.btn_pause));
			}
		}
	}

	/**
	 * Starts streaming musicplayurl on a worker thread and marks the player as loaded and playing;
	 * with no URL from the server it only shows a toast.
	 */
	public void playStarok() {
		getMusicPlayBack();
		if (musicplayurl != null && !musicplayurl.equals("")) {
			new Thread(new Runnable() {
				public void run() {
					musicplayer.playUrl(musicplayurl);
				}
			}).start();
			isMisicPlayFirst = false;
			ismusicplay = true;
			ai_iv_play.setImageDrawable((BitmapDrawable) getResources()
					.getDrawable(R.drawable.btn_pause));
		} else {
			makeTextinfo("暂不能播放");
		}
	}

	// 返回值
	public void getMusicPlayBack() {
		if (musicplayer != null) {
			musicplayer.setMusicPlayBack(new MusicPlayer.MusicPlayBack() {

				@Override
				public int onSeclectItem() {

					return mpNUM;
				}

				@Override
				public void getMusicPlayBack(int nSectlect) {
					if (String.valueOf(nSectlect).equals("99")) {
						gonext();
					}
					mpNUM = nSectlect;
				}
			});
		}
	}

	/**
	 * 一篇播放完自动播放下一篇
	 */
	public void gonext() {
		// Only chains to the next article when both auto-next and auto-play are enabled and a next
		// id exists; the new Item then finishes this one.
		if (isAutoItem && isAutoPlay) {
			if (nextId != null && !nextId.equals("")) {
				goActivity(Item.this, Item.class, nextId);
				finish();
				return;
			} else {
				makeTextinfo("已无可加载章节");
			}
		}
		// Otherwise the player UI is reset so that the next tap reloads the audio from the start.
		ai_iv_play.setImageDrawable((BitmapDrawable) getResources()
				.getDrawable(R.drawable.btn_play));
		isMisicPlayFirst = true;
		ismusicplay = false;
		musicProgress.setProgress(0);
	}

	/**
	 * Loads the reading preferences that decide auto-paging, auto-advance, history recording and
	 * auto-play; it is called before the article arrives so that ItemViewShow can act on them.
	 */
	public void isItemSetting() {
		// 文章设置
		SharedPreferences isPageReadpref = getSharedPreferences(
				"itemreadsetting", 0);
		isPageRead = isPageReadpref.getBoolean("isPageRead", false);
		isAutoItem = isPageReadpref.getBoolean("isautoitem", true);
		isMyFoot = isPageReadpref.getBoolean("isMyFoot", true);
		isAutoPlay = isPageReadpref.getBoolean("isautoplay", false);
	}

	MorePopWindow mMorePopWindow;
	/**
	 * Last popup code delivered, handed back to the popup through onSeclectItem.
	 */
	private int mnSeclectItem = 0;

	/**
	 * Maps popup codes to actions: 200 reloads this article, 210 opens the text-size panel, 220
	 * copies the article's web link, 211 adds it to favourites, 212 opens the report form and 215
	 * opens page reading. 200 is checked separately from the else-if chain, but it matches none of
	 * the other codes.
	 */
	private void OnMorePopwindow() {
		// 点击具体的 Item 的回调
		if (null != mMorePopWindow) {
			mMorePopWindow.setOnData(new MorePopWindow.OnGetData() {

				@Override
				public int onSeclectItem() {
					return mnSeclectItem;
				}

				@Override
				public void onDataCallBack(int nSectlect) {
					String callstr = String.valueOf(nSectlect);
					if (callstr.equals("200")) {
						getpro(String.valueOf(proid), refrom);
					}
					if (callstr.equals("210")) {
						ai_fl_size.setVisibility(View.VISIBLE);
					} else if (callstr.equals("220")) {
						gocopy("http://m.reader.example/read/" + proid + ".html");
					} else if (callstr.equals("211")) {
						goStore();
					} else if (callstr.equals("212")) {
						goAbout();
					} else if (callstr.equals("215")) {
						goSetting();
					}
					mnSeclectItem = nSectlect;
				}
			});
		}
	}

	public void goAbout() {
		Intent intent = new Intent();
		intent.putExtra("gosetting", "fankuius");
		// The report title combines the article id and title, for example "[举报]123_title".
		intent.putExtra("titls", "[举报]" + proid + "_" + title);
		intent.setClass(this, AboutActivity.class);
		startActivity(intent);
		flyInto();
	}

	public void goMoreSetting(View v) {
		Intent intent = new Intent();
		intent.putExtra("leimu", "up_ll_readset");
		intent.setClass(this, Setting.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Opens the paged reader (ViewBook) with the text and the neighbour ids; the music is stopped
	 * first because the player is released and set to null there.
	 */
	public void goSetting() {
		// 文章进入设置
		stopmusic();
		Intent intent = new Intent();
		intent.putExtra("nextid", nextId);
		intent.putExtra("titles", title);
		intent.putExtra("preid", preId);
		intent.putExtra("txt", itemtxt);
		intent.setClass(this, ViewBook.class);
		startActivity(intent);
		flyInto();
	}

	// 评分
	public void goMarks(View v) {
		Intent intent = new Intent();
		intent.putExtra("pid", String.valueOf(proid));
		intent.putExtra("title", title);
		intent.putExtra("points", marks);
		intent.setClass(this, ItemMarks.class);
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

	public void goareward() {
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
	@SuppressWarnings("deprecation")
	public void gocopy(String str) {
		// The SDK level is read from the deprecated string field and parsed; below API 11 copying
		// is refused with a toast.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(str);
			makeTextinfo("复制成功");
		} else {
			makeTextinfo("您的系统暂不支持该功能");
		}
	}

	/**
	 * Opens the chapter list and marks the request as coming from an item, so ItemList can tell
	 * where it was opened from.
	 */
	private void goItemList(String ids) {
		Intent intent = new Intent();
		intent.putExtra("pid", ids);
		intent.putExtra("itemShow", "ok");
		intent.putExtra("refrom", "item");
		intent.setClass(this, ItemList.class);
		startActivity(intent);
		flyInto();
	}

	// **************************************
	// ****************文学列表**************
	// **************************************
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

	/**
	 * Each call counts as one attempt in reLoadNum. The token is built from the current time and
	 * the uid from userid plus a time, both AES-encrypted and hex-encoded, so every attempt sends
	 * fresh values.
	 */
	private void netArticle() {
		reLoadNum++;
		String dakewenxuebase = "", baseuid = "";
		// 每次请求从原值加密，重试时不会再加密一遍
		String encusername = ckusername, encpassword = ckpassword;
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(""
					+ System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(""
					+ this.userid + "_alidakewx_" + System.currentTimeMillis()));
			encusername = Basekeyaes.bytesToHex(basekeyaes.encrypt(ckusername));
			encpassword = Basekeyaes.bytesToHex(basekeyaes.encrypt(ckpassword));
		} catch (Exception e) {

		}
		String HTTPURLtj = webDomain + webPhp + "m=wenxue&token="
				+ dakewenxuebase + "&id=" + proid + "&appversion=" + getAppInfo();
		// 创建okHttpClient对象
		OkHttpClient client = new OkHttpClient();

		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		builder.add("id", String.valueOf(proid));
		builder.add("username", encusername); // 账号
		builder.add("password", encpassword); // 密码
		builder.add("islogin", islogin); // 是否登录
		// ---------------------------------

		Request request = new Request.Builder().url(HTTPURLtj)
				.post(builder.build()).build();
		Call call = client.newCall(request);
		// The callback runs on an OkHttp thread, so results are only stored in fields or pageRows,
		// and the view work is left to mHandler.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mHandler.obtainMessage(404).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A fresh list for each reply, so a retried request never appends to rows from a
				// failed parse.
				pageRows = new ArrayList<HashMap<String, Object>>();
				JSONObject jo1 = null;
				try {
					jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// statuserror picks the branch: "ok" fills every article field and the
					// recommendations; 801 only signals; 802 and 803 keep just enough fields
					// (title, author, price, tjuid) for the purchase screen; anything else becomes
					// 404.
					if (statuserror.equals("ok")) {
						listLogo = jo1.getString("logo").trim();
						title = jo1.getString("title").trim();
						nickname = jo1.getString("nickname").trim();
						areward = jo1.getString("areward").trim();
						itempv = jo1.getString("pv").trim();
						itemtxt = jo1.getString("txt").trim();
						chapters = jo1.getString("chapters").trim();
						proid = Long.parseLong(jo1.getString("oid").trim());
						provip = jo1.getString("isvip").trim();
						prices = jo1.getString("price").trim();
						marks = jo1.getString("marks").trim();
						navtitle = jo1.getString("navtitle").trim();
						musicplayurl = jo1.getString("ismusic").trim();
						onlineId = jo1.getString("onlineid").trim();
						preId = jo1.getString("preId").trim();
						preIdTitle = jo1.getString("preTitle").trim();
						nextId = jo1.getString("nextId").trim();
						nextIdTitle = jo1.getString("nextTitle").trim();
						// 获取推荐
						JSONObject paramz = jo1.getJSONObject("paramz");
						JSONArray ja = paramz.getJSONArray("feeds");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject data = ja.getJSONObject(i).getJSONObject("data");
							String title = data.getString("subject").trim(); // 标题
							String prices = data.getString("price").trim(); // 价格
							String isvip = data.getString("isvip").trim(); // vip商品
							String imageUrl = data.getString("logopic").trim(); // 大Logo
							String oknums = data.getString("pv").trim(); // 阅读人数
							String listProId = ja.getJSONObject(i)
									.getString("pid").trim();
							String summary = oknums + " 人次阅读".trim();
							// Any priced recommendation is flagged: a "2" flag is kept and every
							// other flag becomes "1"; items priced "0.00" keep the flag the server
							// sent.
							if (!prices.equals("0.00")) {
								if (isvip.equals("2")) {
									isvip = "2";
								} else {
									isvip = "1";
								}
							}
							tuijiannums++;
							addTextToList(imageUrl, title, summary, "￥ "
									+ prices, isvip, oknums, listProId);
						}
						// ###############################
					} else if (statuserror.equals("801")) {
						mHandler.obtainMessage(801).sendToTarget();
						return;
					} else if (statuserror.equals("802")) {
						provipdj = 1;
						listLogo = jo1.getString("logo").trim();
						title = jo1.getString("title").trim();
						nickname = jo1.getString("nickname").trim();
						tjuid = jo1.getString("tjuid").trim();
						provip = jo1.getString("isvip").trim();
						prices = jo1.getString("price").trim();
						mHandler.obtainMessage(802).sendToTarget();
						return;
					} else if (statuserror.equals("803")) {
						listLogo = jo1.getString("logo").trim();
						title = jo1.getString("title").trim();
						tjuid = jo1.getString("tjuid").trim();
						nickname = jo1.getString("nickname").trim();
						provip = jo1.getString("isvip").trim();
						prices = jo1.getString("price").trim();
						mHandler.obtainMessage(803).sendToTarget();
						return;
					} else {
						mHandler.obtainMessage(404).sendToTarget();
						return;
					}
				} catch (JSONException e1) {
					mHandler.obtainMessage(301).sendToTarget();
					return;
				}
				// Reached only on the "ok" branch; the parsed rows travel to the main thread as
				// the message object.
				mHandler.obtainMessage(0, pageRows).sendToTarget();
			}
		});
	}

	// 给数据heap数组添值
	protected void addTextToList(String imageUrl, String title,
			String summary, String prices, String isvip, String oknums,
			String proid) {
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

	String AdUrl = "", AdImg = "", AdActivity = "";
	/**
	 * Runs on the main thread and is the only place where network results touch views. Case 0
	 * merges the rows and draws the article, the list and the reading history, in that order,
	 * because ListViewShow needs the rows in chatList first.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				body_fl.setVisibility(View.GONE);
				ItemViewShow();
				ListViewShow();
				goFootData();
				break;
			case 301:
				// After 20 attempts a parse failure is dropped silently and the loading layer
				// stays visible.
				if (reLoadNum < 20) {
					articleListShow();
				}
				break;
			case 404:
				body_fl.setVisibility(View.GONE);
				makeTextinfo("获取数据失败");
				break;
			case 500:
				showMainAd();
				break;
			case 502:
				showAds();
				break;
			case 600:
				makeTextinfo(storeTxt);
				break;
			case 801:
				body_fl.setVisibility(View.GONE);
				isfufei(801);
				break;
			case 802:
				body_fl.setVisibility(View.GONE);
				isfufei(802);
				break;
			case 803:
				body_fl.setVisibility(View.GONE);
				isfufei(803);
				break;
			case 804:
				makeTextinfo("账户无效");
				// 804 is handled the same way as 801, after an extra toast.
				isfufei(801);
				break;
			}
		}
	};

	String lastReadId = "";

	/**
	 * Records the article in the local reading history once per pid, and only when the history
	 * setting is on; a duplicate pid is skipped.
	 */
	public void goFootData() {
		if (isMyFoot) {
			DBManager dbManager = new DBManager(this);
			if (dbManager
					.DataNumAll("footpro", "pid", String.valueOf(proid)) < 1) {
				dbManager.addFootPro(String.valueOf(proid), "",
						Integer.parseInt(onlineId), prices, title, listLogo,
						itempv, provip, itemtxt);
			}
		}
	}

	public void goLastFootData() {
		DBManager lastDbManager = new DBManager(this);
		String titleListarr = lastDbManager.getPid("footpro", "userid",
				onlineId);
		String[] idarr = titleListarr.split("\\_@#@_");
		lastReadId = idarr[0];
		if (lastReadId != null && !lastReadId.equals("")) {
			if (Long.parseLong(StringCheck.textnum(lastReadId, "1")) > Long
					.parseLong(String.valueOf(proid))) {
				ai_tv_lastid.setVisibility(View.VISIBLE);
				ai_tv_lastid.setText("继续上次阅读：" + idarr[1]);
			}
		}
	}

	/**
	 * Opens the article from the reading-history row and replaces this screen.
	 */
	public void goLastPro(View v) {
		stopmusic();
		goActivity(Item.this, Item.class, lastReadId);
		finish();
		flyInto();
	}

	/**
	 * Fetches banner data. Network failures and non-"ok" replies are ignored, which leaves the
	 * banner hidden; on success the three ad fields are stored and message 502 shows the banner.
	 */
	public void showMainAd() {
		// 接口
		tokenBase();
		userIdBase();
		final String articleurl = webDomain + webPhp
				+ "m=wenxue&c=ads&f=items&refrom=items&appversion="
				+ getAppInfo();
		// ---------------------------------------------
		// 创建okHttpClient对象
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token", token);
		builder.add("uid", baseUserid);
		builder.add("tjuid", baseUserid);

		Request request = new Request.Builder().url(articleurl)
				.post(builder.build()).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request arg0, IOException arg1) {
			}

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {
						AdUrl = jo1.getString("openurl").trim();
						AdImg = jo1.getString("openImg").trim();
						AdActivity = jo1.getString("activitys").trim();
						mHandler.obtainMessage(502).sendToTarget();
						return;
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * Only an http or https image URL makes the banner and its close button visible; the image
	 * itself loads asynchronously through NetImageShow.
	 */
	public void showAds() {
		if (!AdImg.equals("") && AdImg != null) {
			if (AdImg.startsWith("http://") || AdImg.startsWith("https://")) {
				ai_fl_banner.setVisibility(View.VISIBLE);
				ai_iv_colose.setVisibility(View.VISIBLE);
				NetImageShow it = new NetImageShow(ai_iv_alogo, false);
				it.execute(AdImg);
			}
		}
	}

	/**
	 * A web ad URL opens in SingleWeb with a time-based encrypted token and phoneCode() appended.
	 * Otherwise AdActivity picks the target: "vip" opens OpenVip or Login depending on loginok,
	 * and "item" treats AdUrl as an article id.
	 */
	public void goAdEvents(View view) {
		userData();
		if (AdUrl.startsWith("http://") || AdUrl.startsWith("https://")) {
			String itemuserid = "";
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				itemuserid = Basekeyaes.bytesToHex(basekeyaes
						.encrypt(""
								+ System.currentTimeMillis() + "_briledex.wenxue" + "_"
								+ proid));
			} catch (Exception e) {

			}
			Intent intent = new Intent(this, SingleWeb.class);
			intent.putExtra("gourl", AdUrl + "&token=" + itemuserid + "&web="
					+ phoneCode());
			startActivity(intent);
		} else {
			if (AdActivity.equals("vip")) {
				if (loginok) {
					Intent intent = new Intent(this, OpenVip.class);
					intent.putExtra("refrom", "item");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, Login.class);
					intent.putExtra("refrom", "item");
					startActivity(intent);
				}
			} else if (AdActivity.equals("item")) {
				Intent intent = new Intent();
				intent.putExtra("pid", AdUrl);
				intent.setClass(this, Item.class);
				startActivity(intent);
			}
		}
		flyInto();
	}

	/**
	 * Shows the blocked-content layer and routes by code: 801 sends the user to Login and closes
	 * this screen, 802 and 803 open the single-purchase screen, and any other code closes the
	 * screen with a toast.
	 */
	private void isfufei(int errornum) {
		body_fl_itemno.setVisibility(View.VISIBLE);
		if (errornum == 801) {
			makeTextinfo("请先登录");
			Intent intent = new Intent();
			intent.putExtra("reform", "item");
			intent.setClass(this, Login.class);
			startActivity(intent);
			flyInto();
			finish();
		} else if (errornum == 802) {
			reBuySingleItem();
		} else if (errornum == 803) {
			reBuySingleItem();
		} else {
			makeTextinfo("该文章暂时不能阅读");
			finish();
		}
	}

	/**
	 * Reopens this article, so a completed purchase is picked up by a new request.
	 */
	public void gotoBuyItem(View v) {
		getpro(String.valueOf(proid), refrom);
	}

	/**
	 * Passes the fields saved by the 802/803 branch to BuySingleItem.
	 */
	public void reBuySingleItem() {
		Intent intent = new Intent();
		intent.putExtra("tjUid", tjuid);
		intent.putExtra("pid", String.valueOf(proid));
		intent.putExtra("title", title);
		intent.putExtra("authorname", nickname);
		intent.putExtra("prices", prices);
		intent.putExtra("img", listLogo);
		intent.putExtra("isvip", provip);
		intent.setClass(this, BuySingleItem.class);
		startActivity(intent);
		flyInto();
	}

	private String preId = "", preIdTitle = "";
	private String nextId = "", nextIdTitle = "";
	String musicplayurl = "";

	/**
	 * Fills the article view from the parsed fields. If there is audio and auto-play is on, it
	 * plays and page reading is skipped; otherwise isPageRead switches straight into the paged
	 * reader.
	 */
	@SuppressWarnings("deprecation")
	public void ItemViewShow() {
		if (musicplayurl != null && !musicplayurl.equals("")) {
			ai_rl_mpt.setVisibility(View.VISIBLE);
			if (isAutoPlay) {
				playStarok(); // 播放音乐
			} else {
				if (isPageRead) {
					goSetting();
				}
			}
		} else {
			ai_rl_mpt.setVisibility(View.GONE);
			if (isPageRead) {
				goSetting();
			}
		}
		ai_sv_all.setVisibility(View.VISIBLE);
		ai_tv_title.setText(title);
		ai_tv_author.setText(nickname);
		ai_tv_pv.setText("阅读：" + itempv);
		tl_tv_title.setText(navtitle);

		// A marks value of "0" or an empty string is shown as "no rating yet".
		if (!marks.equals("0") && !marks.equals("")) {
			ai_tv_marks.setText(marks + "″");
		} else {
			ai_tv_marks.setText("暂无评分");
		}
		// 打赏金额
		if (!areward.equals("0.00")) {
			ai_tv_pay.setText("打赏：￥ " + areward);
		} else {
			ai_tv_pay.setVisibility(View.GONE);
		}
		// 显示最后一个阅读
		goLastFootData();
		// 上一篇
		if (!preId.equals("")) {
			ai_tv_preid.setText("上一篇：" + preIdTitle);
			ai_tv_preid.setVisibility(View.VISIBLE);
			ai_tv_preid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					stopmusic();
					goActivity(Item.this, Item.class, preId);
					finish();
					flyInto();
				}
			});
		}
		// 下一篇
		if (!nextId.equals("")) {
			ai_tv_nextid.setText("下一篇：" + nextIdTitle);
			ai_tv_nextid.setVisibility(View.VISIBLE);
			ai_tv_nextid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					stopmusic();
					goActivity(Item.this, Item.class, nextId);
					finish();
					flyInto();
				}
			});
		}
		
		if (areward.equals("0")) {
			ai_tv_pay.setVisibility(View.GONE);
		}
		// *********************文章内容区
		ai_tv_txt.setText(itemtxt);
		// Loads inline images for the HTML body by opening each URL as a stream; any failure
		// returns null for that image.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable;
				try {
					InputStream is = (InputStream) new URL(source).getContent();
					drawable = Drawable.createFromStream(is, "src");
					is.close();
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
				} catch (Exception e) {
					drawable = null;
				}
				return drawable;
			}
		};
		HtmlImageShow.show(ai_tv_txt, itemtxt, imgGetter);
	}

	/**
	 * 推荐列表
	 */
	private void ListViewShow() {
		String[] from = { "imageUrl", "title", "summary", "prices", "isvip",
				"oknums", "pid" };
		if (chapters.equals("ok")) {
			tl_iv_rightnone.setVisibility(View.VISIBLE);
		}
		adapter = new ItemListImgAdapt(this, chatList, from, 2, isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setFocusable(false);
		am_lv_webshow.setSelected(true);
		// 按内容撑开ListView高度
		itemListViewHeight();
		am_lv_webshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				am_lv_webshow.setSelection(position);
				TextView pt_item_list_pid = (TextView) view
						.findViewById(R.id.pt_item_list_pid);
				getpro(pt_item_list_pid.getText().toString().trim(), refrom);
			}
		});
	}

	/**
	 * 设置am_lv_webshow 的高度
	 */
	private void itemListViewHeight() {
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
		int zuizhonggao = totalHeight
				+ (am_lv_webshow.getDividerHeight() * (tuijiannums - 1));
		params.height = zuizhonggao;
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
		am_lv_webshow.setLayoutParams(params);
	}

	// 继续阅读
	public void getpro(String ids, String refroms) {
		stopmusic();
		Intent intent = new Intent();
		intent.putExtra("pid", ids);
		intent.setClass(this, Item.class);
		startActivity(intent);
		finish();
		flyInto();
	}

	String storeTxt = "收藏失败，请重试";

	// ******************
	public void goStore() {
		// 接口
		tokenBase();
		userIdBase();
		String articleurl = webDomain + webPhp + "m=wenxue&c=wxstore";
		// ---------------------------------------------

		// 创建okHttpClient对象
		OkHttpClient client = new OkHttpClient();

		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token", token);
		builder.add("userid", baseUserid);
		builder.add("id", String.valueOf(proid));
		// ---------------------------------

		Request request = new Request.Builder().url(articleurl)
				.post(builder.build()).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			// 联网失败代码
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				String statuserror = "收藏失败，请重试";
				storeTxt = statuserror;
				mHandler.obtainMessage(600).sendToTarget();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				JSONObject jo1;
				try {
					jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {
						storeTxt = "收藏成功";
					} else if (statuserror.equals("8")) {
						storeTxt = "本文已收藏";
					} else {
						storeTxt = "收藏失败，请重试";
					}
				} catch (JSONException e) {
					storeTxt = "收藏失败，请重试";
				}
				mHandler.obtainMessage(600).sendToTarget();
			}
		});
	}

	/**
	 * // 是否需要跳转到文章列表
	 */
	public void finishitemlist() {
		if (refrom.equals("itemlist")) {
			BroadInterface.setKey("itemgo");
			Intent intent = new Intent();
			intent.setAction("com.briledex.dakewenxue");
			sendBroadcast(intent);
		}
	}

	private class MyGestureListener extends GestureListener {

		public MyGestureListener(Context context) {
			super(context);
		}

		@Override
		public boolean left() {
			if (!nextId.equals("")) {

			}
			return super.left();
		}

		@Override
		public boolean right() {
			return super.right();
		}
	}

	public void gohiddensize(View v) {
		goHiddensize();
	}

	public void goHiddensize() {
		ai_fl_size.setVisibility(View.GONE);
	}

	/**
	 * Dispatches on BroadInterface's shared key: "buyok" reloads this article; "itemgonext" and
	 * "itemgopre" move to the neighbour only when auto-advance is on; "itemlistgo" closes this
	 * screen.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (BroadInterface.getKey().equals("buyok")) {
				getpro(String.valueOf(proid), refrom);
			} else if (BroadInterface.getKey().equals("itemgonext")) {
				if (isAutoItem) {
					if (nextId != null && !nextId.equals("")) {
						stopmusic();
						goActivity(Item.this, Item.class, nextId);
						finish();
					} else {
						makeTextinfo("已无可加载章节");
					}
				}
			} else if (BroadInterface.getKey().equals("itemgopre")) {
				if (isAutoItem) {
					if (preId != null && !preId.equals("")) {
						stopmusic();
						goActivity(Item.this, Item.class, preId);
						finish();
					} else {
						makeTextinfo("已无可加载章节");
					}
				}
			} else if (BroadInterface.getKey().equals("itemlistgo")) {
				Item.this.finish();
			}
		}
	}

	// 停止播放
	public void stopmusic() {
		try {
			if (musicplayer != null) {
				musicplayer.stop();
				musicplayer = null;
			}
		} catch (Exception e) {
		}
	}

	// <<<<音乐播放条操作
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Converts the bar position to milliseconds; for example, 50 of max 100 on a 240000 ms
			// track gives 120000. The seek happens only when the drag ends.
			this.progress = progress
					* musicplayer.mediaPlayer.getDuration()
					/ seekBar.getMax();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			musicplayer.mediaPlayer.seekTo(progress);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and stopping are inside one try, so an exception from unregisterReceiver
		// also skips stopmusic.
		try {
			unregisterReceiver(myReceiver);
			stopmusic();
		} catch (Exception e) {

		}
	}

	// <<<<文字大小
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// Each change maps progress to a step (progress/10, so 0–9 is step 0), applies 14 + step
		// sp at once and saves the step immediately, which onCreate reads back on the next
		// article.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			int imgpx = progress / 10;
			ai_tv_size.setText((imgpx + 14) + "号字体");
			ai_tv_txt.setTextSize(imgpx + 14);
			SharedPreferences itemreds = getSharedPreferences("itemTxtSize", 0);
			SharedPreferences.Editor baocunred = itemreds.edit();
			baocunred.putInt("sp", imgpx);
			baocunred.commit();
		}
	};

	/**
	 * 按键响应
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final int KEYCODE_GONEXT = 0;
		final int KEYCODE_PREID = 1;
		// Key codes 0 and 1, as named by the local constants, replace this screen with the next or
		// the previous article; the key event is still passed to the superclass afterwards.
		switch (keyCode) {
		case KEYCODE_GONEXT:
			stopmusic();
			goActivity(Item.this, Item.class, nextId);
			finish();
			flyInto();
			break;
		case KEYCODE_PREID:
			stopmusic();
			goActivity(Item.this, Item.class, preId);
			finish();
			flyInto();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
