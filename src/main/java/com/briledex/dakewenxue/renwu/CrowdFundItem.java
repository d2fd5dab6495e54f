/*
 * Shows one crowdfunding project and lets the user support one of its tiers or claim the project's
 * rewards. onCreate reads the project id from the intent and calls articleListShow. The OkHttp
 * callback in netArticle parses the reply into fields and pageRows, then hands them to mHandler,
 * which fills chatList, the header views and the tier list on the main thread. Tapping a tier row
 * goes through getpro, which either submits at once via setMyCrowd or opens showPriceDialog, whose
 * OK button runs setCrowd and then setMyCrowd. Request outcomes are sent as numeric message codes,
 * and mHandler maps each code to a toast, a screen change or a retry.
 */
package com.briledex.dakewenxue.renwu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.item.BBSMark;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.tools.HtmlImageShow;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.BroadCasts;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenAuthorItemList;
import com.squareup.okhttp.Call;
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

/**
 * Fields and helpers used here but not declared here, such as userid, webDomain, webPhp,
 * getAppInfo, makeTextinfo, flyInto and isNetworkAvailable, come from BroadCasts.
 */
public class CrowdFundItem extends BroadCasts {
	private TextView ai_tv_title, ai_tv_size, ai_tv_author,
			 ai_tv_pv, ai_tv_pay,
			ai_tv_txt, ai_tv_preid, ai_tv_nextid, fl_tv_loading_vip,
			ai_tv_marks;
	private EditText dialogEditText;
	TextView ai_tv_tuijian;
	private FrameLayout ai_fl_banner;
	private View ai_fl_size, body_fl_itemno;
	private ListView am_lv_webshow;
	private TextView am_tv_loadmore;
	/**
	 * Header values copied from the zcread reply in netArticle and written to views by
	 * ItemViewShow; they stay empty strings until a reply with statuserror ok arrives.
	 */
	private String alreadys = "";
	private String totals = "";
	private String navtitle = "";
	private String marks = "";
	private String fuid = "";
	private String iskindall = "";
	/**
	 * Rows backing the list adapter; only mHandler case 0 appends to it, on the main thread.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页条目，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	private CrowdFundZCAdapt adapter = null;
	private ScrollView ai_sv_all;
	/**
	 * Project id from the pid extra; it stays 0 when the extra is missing or not a number.
	 */
	private long proid = 0;
	int isList = 0;
	private Long adColoseTimeLong = 6L;
	String refrom = "";
	private String listLogo = "";
	private List<ArticleJson> list;
	private TextView tl_tv_title, tl_tv_righttitle;
	private ImageView tl_iv_right, tl_iv_rightnone, tl_iv_add;
	private String nickname = "";
	private String title = "";
	private String itemtxt = "";
	/**
	 * Shared attempt counter: netArticle adds one per fetch and case 501 adds one per resend, and
	 * cases 301 and 501 stop retrying once it reaches 20.
	 */
	int reLoadNum = 0;
	/**
	 * Number of tier rows parsed so far, used by itemListViewHeight to count the dividers between
	 * rows.
	 */
	int tuijiannums = 0;
	int provipdj = 0;
	public String itemjing = "";
	/**
	 * Server flag set from the reply; the value "ok" marks the round as ended, which makes getpro
	 * and getMyGift do nothing and makes ItemViewShow show the ended label.
	 */
	public String islock = "";
	public String tops = "";
	public String iskinds = "";
	public String isjoin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On KitKat and later the status bar is made translucent and tinted to the same colour as
		// the title bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);//通知栏所需颜色
		}

		setContentView(R.layout.article_item);
		body_fl_itemno = findViewById(R.id.body_fl_itemno);
		body_fl_itemno.setVisibility(View.GONE);
		/** 实现沉浸式状态栏 */
		RelativeLayout title_workspace_layout_top = (RelativeLayout) findViewById(R.id.title_workspace_layout_top);
		title_workspace_layout_top.setBackgroundColor(getResources().getColor(R.color.text_00a9ec));
		ImageView tl_iv_leftsx = (ImageView) findViewById(R.id.tl_iv_leftsx);
		tl_iv_leftsx.setBackgroundColor(getResources().getColor(R.color.text_62b7e8));

		userData();
		tl_tv_title = (TextView) findViewById(R.id.tl_tv_title);
		tl_tv_title.setText("妙笔生花");
		tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);
		tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);
		tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);
		tl_iv_rightnone.setImageDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_w_nav_no));
		tl_iv_right.setVisibility(View.GONE);
		tl_iv_add.setImageDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_more_w));
		tl_iv_add.setVisibility(View.GONE);
		tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);
		tl_tv_righttitle.setText("领取");
		tl_tv_righttitle.setVisibility(View.GONE);
		tl_iv_rightnone.setVisibility(View.GONE);

		RelativeLayout ai_tl_foot = (RelativeLayout) findViewById(R.id.ai_tl_foot);
		ai_tl_foot.setVisibility(View.GONE);
		// A missing or non-numeric pid throws here and leaves proid at 0.
		try {
			proid = Long.parseLong(getIntent().getStringExtra("pid"));
			refrom = getIntent().getStringExtra("refrom");
			isList = getIntent().getIntExtra("isList", 0);
		} catch (Exception e) {
		}
		// A zero id closes the screen, but finish does not return early, so the view setup below
		// still runs.
		if (proid == 0 || getIntent().getStringExtra("pid").equals("")) {
			finish();
		}

		ai_tv_title = (TextView) findViewById(R.id.ai_tv_title);
		ai_tv_size = (TextView) findViewById(R.id.ai_tv_size);
		ai_tv_author = (TextView) findViewById(R.id.ai_tv_author);
		ai_tv_author.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goOpenAuthorList();
			}
		});
		ai_tv_pay = (TextView) findViewById(R.id.ai_tv_pay);
		
		ai_tv_pv = (TextView) findViewById(R.id.ai_tv_pv);
		ai_tv_txt = (TextView) findViewById(R.id.ai_tv_txt);
		ai_tv_tuijian = (TextView) findViewById(R.id.ai_tv_tuijian);
		ai_tv_tuijian.setText("项目支持");
		TextView ai_tv_authortitle = (TextView) findViewById(R.id.ai_tv_authortitle);
		ai_tv_authortitle.setText("发布人：");
		am_lv_webshow = (ListView) findViewById(R.id.am_lv_webshow);
		// The pay line, scroll body, banner and size panel start hidden; ItemViewShow reveals the
		// body and the pay line once data has loaded.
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
		// Loading starts only when a network is available; otherwise a toast is shown and the
		// screen stays empty.
		if (isNetworkAvailable(this)) {
			articleListShow();
		} else {
			makeTextinfo("当前没有可用网络");
		}
		
		// This title button claims rewards; ItemViewShow makes it visible when iskindall is 1 or
		// islock is ok.
		tl_tv_righttitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getMyGift();
			}
		});
	}

	/**
	 * Opens BBSMark for this project, passing proid as a string and whatever title has loaded so
	 * far.
	 */
	public void goMarks(View v) {
		Intent intent = new Intent();
		intent.putExtra("pid", proid + "");
		intent.putExtra("title", title);
		intent.setClass(this, BBSMark.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Calls netArticle on a new thread; an exception thrown while building or enqueuing the
	 * request becomes message 404.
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

	/**
	 * Fetches the project page. Each call counts as one attempt in reLoadNum.
	 */
	public void netArticle() {
		reLoadNum++;
		String dakewenxuebase = "";
		String baseuid = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			// The token is the current time in milliseconds plus a fixed suffix, encrypted with
			// Basekeyaes and hex-encoded; uid is built the same way from userid. If encryption
			// throws, both stay empty and the request is still sent.
			String token = System.currentTimeMillis() + "_briledex.wenxue";
			dakewenxuebase = Basekeyaes
					.bytesToHex(basekeyaes.encrypt(token));
			String uids = userid + "_alidakewx_" + System.currentTimeMillis();
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(uids));
		} catch (Exception e1) {
		}
		// The query carries the token, project id and app version, while uid goes in the POST
		// body.
		String HTTPURLtj = webDomain +webPhp+"m=renwu&c=zcread&token="+dakewenxuebase+"&id="+proid+"&appversion="+getAppInfo();
	
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request);
		// The callbacks run on an OkHttp thread, so they touch no views and report only through
		// mHandler.
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				// A fresh pageRows is created for each reply, so addTextToList fills only this
				// reply's rows.
				pageRows = new ArrayList<HashMap<String, Object>>();
				try {
					// A missing key raises JSONException and maps to 301, which retries the fetch;
					// a status other than ok maps to 404, which does not retry.
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {
						nickname = jo1.getString("nickname").trim();
						title = jo1.getString("title").trim();
						navtitle = jo1.getString("navtitle").trim();
						marks = jo1.getString("state").trim();
						itemtxt = jo1.getString("txt").trim();
						islock = jo1.getString("islock").trim();
						alreadys = jo1.getString("alreadys").trim();
						totals = jo1.getString("totals").trim();
						fuid = jo1.getString("fuid").trim();
						iskindall = jo1.getString("iskindall").trim();
						
						
						JSONObject jo11 = jo1.getJSONObject("paramz");
						JSONArray ja = jo11.getJSONArray("feeds");
						String listProId;
						String zprice;
						String iskind;
						String maxpeople;
						String okjoin;
						String isjoin;
						String ztitle;
						String ztxt;
						// Each feed entry becomes one row, and tuijiannums counts it for the list
						// height.
						for (int i = 0; i < ja.length(); i++) {
							 listProId = ja.getJSONObject(i).getString("zid").trim();
							 zprice = ja.getJSONObject(i).getString("zprice").trim();
							 iskind = ja.getJSONObject(i).getString("iskind").trim();
							 maxpeople = ja.getJSONObject(i).getString("maxpeople").trim();
							 okjoin = ja.getJSONObject(i).getString("okjoin").trim();
							 isjoin = ja.getJSONObject(i).getString("isjoin").trim();
							 ztitle = ja.getJSONObject(i).getString("ztitle").trim();
							 ztxt = ja.getJSONObject(i).getString("ztxt").trim();
							 tuijiannums++;
							addTextToList(ztitle, zprice,iskind, maxpeople, okjoin, isjoin, listProId, ztxt);
						}
					} else {
						mHandler.obtainMessage(404).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					mHandler.obtainMessage(301).sendToTarget();
					return;
				}
				// pageRows travels as the message object so that case 0 can append it to chatList
				// on the main thread.
				mHandler.obtainMessage(0, pageRows).sendToTarget();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});
	}

	/**
	 * Builds one row map keyed by the names in from. For zprice 20, maxpeople 50 and okjoin 3,
	 * summary shows ￥20 and nickname starts with a "3 supported, limit 50" line before ztxt. A
	 * zprice of 0 gives the free-amount label, and a maxpeople of 0 adds no limit line and leaves
	 * okjoin unread.
	 */
	protected void addTextToList(String ztitle,String zprice,String iskind, String maxpeople, String okjoin, String isjoin,
			String proid, String ztxt) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String maxPP = "";
		String summarys = "";
		if(Long.parseLong(maxpeople) > 0){
			maxPP = Long.parseLong(okjoin)+"人已支持\n限"+Long.parseLong(maxpeople)+"人\n";
		}
		if(Long.parseLong(zprice) > 0){
			summarys = "支持 ￥"+zprice+"元";
		}else{
			summarys = "随缘";
		}
		map.put("title", ztitle);
		map.put("summary", summarys);
		map.put("nickname", maxPP+ztxt);
		map.put("tops", isjoin);
		map.put("jing", "");
		map.put("oknums", "");
		// Here proid is the zid parameter, not the project field; the result packs zid, iskind and
		// isjoin with underscores, for example 12_1_0, and getpro splits it back in that order.
		map.put("pid", proid + "_"+iskind+"_"+isjoin);
		pageRows.add(map);
	}

	public void goLogin() {
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
		flyInto();
	}

	/**
	 * Called from case 0 on the main thread, after onResponse has filled the header fields.
	 */
	public void ItemViewShow() {
		ai_sv_all.setVisibility(View.VISIBLE);
		ai_tv_title.setText(title);
		ai_tv_author.setText(nickname);
		ai_tv_pv.setText(totals);
		tl_tv_title.setText(navtitle);
		ai_tv_pay.setText(alreadys);
		ai_tv_pay.setVisibility(View.VISIBLE);
		try {
			// The reward-claim button appears when iskindall is 1; an islock of ok also shows it
			// but relabels it as ended.
			if (iskindall != null && iskindall.equals("1")) {
				tl_tv_righttitle.setVisibility(View.VISIBLE);
			}
			if (islock != null && islock.equals("ok")) {
				ai_tv_tuijian.setText("项目支持列表  本轮众筹已结束");
				tl_tv_righttitle.setVisibility(View.VISIBLE);
				tl_tv_righttitle.setText("已结束众筹");
			}

			// The raw text is set first, and HtmlImageShow then renders it as HTML with its
			// images.
			ai_tv_txt.setText(itemtxt);
			// Html.fromHtml calls this getter once per img tag, on HtmlImageShow's worker thread.
			// A failed load returns null for that image only, and the rest of the text still
			// renders.
			Html.ImageGetter imgGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable = null;
					try {
						// Each image URL is opened and decoded into a drawable bounded to its
						// intrinsic width and height.
						InputStream is = (InputStream) new URL(source).getContent();
						drawable = Drawable.createFromStream(is, "src");
						is.close();
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight());
					} catch (Exception e) {
						return null;
					}
					return drawable;
				}
			};
			HtmlImageShow.show(ai_tv_txt, itemtxt, imgGetter);
		} catch (Exception e) {
		}
	}

	/**
	 * Creates a new adapter over chatList each time data arrives, passing from as the row keys
	 * along with the other arguments CrowdFundZCAdapt takes.
	 */
	private void ListViewShow() {
		adapter = new CrowdFundZCAdapt(this, chatList, from, 4, isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setFocusable(false);
		am_lv_webshow.setSelected(true);
		// itemListViewHeight sets the list height to fit every row.
		itemListViewHeight();
		am_lv_webshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				am_lv_webshow.setSelection(position);
				// The row's pid TextView holds the packed zid_iskind_isjoin string that getpro
				// decodes.
				TextView pt_item_list_pid = (TextView) view
						.findViewById(R.id.pt_item_list_pid);
				String ids = pt_item_list_pid.getText().toString().trim();
				getpro(ids, refrom);
			}
		});
	}

	/**
	 * Measures every row unconstrained, sums the heights and adds one divider for each gap,
	 * counted from tuijiannums. Example: 3 rows of 120px with 2px dividers give 360 + 2 * 2 = 364.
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
		params.height = totalHeight + am_lv_webshow.getDividerHeight()
				* (tuijiannums - 1);
		((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);// 自己想要的距离
		am_lv_webshow.setLayoutParams(params);
	}

	/**
	 * Decodes zid_iskind_isjoin and picks the action. A zid of -1 opens the amount dialog in mode
	 * 0. Otherwise nothing happens when isjoin is 1, a non-zero iskind opens the address dialog in
	 * mode 1, and iskind 0 submits at once with the current iPrice and zcAdress. Example: 7_0_0
	 * submits tier 7 directly, while 7_2_0 asks for an address.
	 */
	public void getpro(String ids, String refroms) {
		if (!islock.equals("ok")) {
			String[] goUrlarr = ids.split("\\_");
			zcPid = goUrlarr[0] ;
			iskinds = goUrlarr[1];
			isjoin = goUrlarr[2];
			if (zcPid.equals("-1")) {
				String titles = "在下方输入任意金额";
				showPriceDialog(titles, 0);
			} else {
				if(!isjoin.equals("1")){
					if (iskinds != null && !iskinds.equals("0")) {
						String titles = "填写你的姓名、电话、地址";
						showPriceDialog(titles, 1);
					} else {
						setMyCrowd(zcPid, iPrice, zcAdress);
					}
				}
			}
		}
	}

	public void gohiddensize(View v) {
		goHiddensize();
	}

	/**
	 * Opens OpenAuthorItemList for the publisher, using the fuid from the loaded reply.
	 */
	public void goOpenAuthorList() {
		Intent intent = new Intent();
		intent.putExtra("leimu", "yournav");
		intent.putExtra("userid", fuid);
		intent.setClass(this, OpenAuthorItemList.class);
		startActivity(intent);
		flyInto();
	}

	public void goHiddensize() {
		ai_fl_size.setVisibility(View.GONE);
	}

	// 当前操作标识 0设置价格  1设置地址
	private Dialog mDownloadDialog;

	/**
	 * Inflates dialog_edit and replaces dialogEditText with this dialog's field, which setCrowd
	 * reads. Mode 0 limits input to a price through StringCheck.setPricePoint, and mode 1 takes
	 * free text. OK does not close the dialog, so a rejected entry leaves it open; Close and
	 * message 500 dismiss it through mDownloadDialog.
	 */
	public void showPriceDialog(String titles, final int snum) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit, null);
		TextView de_tv_title = (TextView) v.findViewById(R.id.title);
		de_tv_title.setText(titles);
		Button btnOk = (Button) v.findViewById(R.id.positiveButton);
		Button btnCancel = (Button) v.findViewById(R.id.negativeButton);
		btnOk.setText("确定");
		btnCancel.setText("关闭");
		dialogEditText = (EditText) v.findViewById(R.id.de_et_adress);
		if(snum == 0){
			StringCheck.setPricePoint(dialogEditText);
		}
		builder.setView(v);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCrowd(snum);
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDownloadDialog.dismiss();
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// Taps outside the dialog do not close it.
		mDownloadDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Mode 0 reads the amount and normalises it with StringCheck.textPrice; mode 1 forces price 0
	 * and reads the address. Both submit the zcPid that getpro set.
	 */
	public void setCrowd(int snum) {
		if (snum == 0) {
			iPrice = dialogEditText.getText() + "";
			iPrice = iPrice.trim();
			iPrice = StringCheck.textPrice(iPrice);
			// Any normalised result equal to one of these strings counts as zero or empty, and the
			// dialog stays open with a toast.
			if (iPrice.equals("0")
					|| iPrice.equals("0.")
					|| iPrice.equals("0.0")
					|| iPrice.equals(".")
					|| iPrice.equals(".0")
					|| iPrice.equals(".00")
					|| iPrice.equals("0.00")
					|| iPrice.equals("")) {
				makeTextinfo("请输入有效的金额");
				return;
			}
		} else {
			// In mode 0, zcAdress keeps whatever an earlier address dialog left in it.
			iPrice = "0";
			zcAdress = dialogEditText.getText() + "";
			zcAdress = zcAdress.trim();
			if (zcAdress == null || zcAdress.equals("")) {
				makeTextinfo("请输入有效的收货地址：例如：张三 18900000000 中国北京");
				return;
			}
		}

		setMyCrowd(zcPid, iPrice, zcAdress);
	}

	/**
	 * Focuses the dialog field and asks the input method to show the keyboard; it does nothing
	 * before any dialog has been built.
	 */
	public void showKeyboard() {
		if (dialogEditText != null) {
			// 设置可获得焦点
			dialogEditText.setFocusable(true);
			dialogEditText.setFocusableInTouchMode(true);
			// 请求获得焦点
			dialogEditText.requestFocus();
			// 调用系统输入法
			InputMethodManager inputManager = (InputMethodManager) dialogEditText
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(dialogEditText, 0);
		}
	}

	// 众筹参数
	String iPrice = "0";
	/**
	 * Tier id from the last getpro call, read by setCrowd and by the 501 resend.
	 */
	String zcPid = "";
	String zcAdress = "";
	/**
	 * Progress text built from a successful submit reply; case 500 puts it in the pay line.
	 */
	String newalreadys = "";

	// 联网提交信息
	public void setMyCrowd(String zid, String price, String zcadress) {
		String dakewenxuebase = "";
		String baseuid = "";
		Basekeyaes basekeyaes = new Basekeyaes();
		try {
			String token = System.currentTimeMillis() + "_briledex.wenxue";
			dakewenxuebase = Basekeyaes
					.bytesToHex(basekeyaes.encrypt(token));
			String uids = userid + "_alidakewx_" + System.currentTimeMillis();
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(uids));
		} catch (Exception e1) {
		}
		String HTTPURLtj = webDomain +webPhp+"m=renwu&c=zcreadok&token="+dakewenxuebase+"&appversion="+getAppInfo();
	
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid", baseuid);
		builder.add("zid", zid);
		builder.add("id", proid+"");
		builder.add("price", price);
		builder.add("zcadress", zcadress);
		Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
		Call call = client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					if (statuserror.equals("ok")) {
						String alreadys = jo1.getString("alreadys");
						String nalreadyp = jo1.getString("nalreadyp");
						// Example: alreadys 300 and nalreadyp 12 give text reading 300 yuan raised
						// from 12 supporters.
						newalreadys = "已筹"+alreadys+"元/"+nalreadyp+"人支持";
					}else{
						if (statuserror.equals("802")) {
							mHandler.obtainMessage(201).sendToTarget();
						} else if (statuserror.equals("803")) {
							mHandler.obtainMessage(203).sendToTarget();
						} else if (statuserror.equals("804")) {
							mHandler.obtainMessage(203).sendToTarget();
						} else if (statuserror.equals("801")) {
							mHandler.obtainMessage(204).sendToTarget();
						}else{
							mHandler.obtainMessage(504).sendToTarget();
						}
						return;
					}
				} catch (JSONException e) {
					mHandler.obtainMessage(501).sendToTarget();
					return;
				}
				mHandler.obtainMessage(500).sendToTarget();
			}

			@Override
			public void onFailure(Request request, IOException e) {
				mHandler.obtainMessage(504).sendToTarget();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so every view change after a request happens
	 * here; the codes come from the three request callbacks.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Appends the parsed page to chatList, then fills the header and rebuilds the list
			// adapter.
			case 0:
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				ItemViewShow();
				ListViewShow();
				break;
			// A parse failure of the page reply refetches while reLoadNum is below 20; netArticle
			// counts the attempt itself.
			case 301:
				if (reLoadNum < 20) {
					articleListShow();
				}
				break;
			case 203:
				makeTextinfo("你不能参与此项目或已支持过该项目");
				break;
			case 204:
				makeTextinfo("请先登录");
				goLogin();
				break;
			case 201:
				makeTextinfo("账户资金余额不足");
				goUserPay();
				break;
			case 501:
				// A parse failure of the submit reply resends the same zcPid, iPrice and zcAdress
				// while reLoadNum is below 20; each resend counts one.
				if (reLoadNum < 20) {
					reLoadNum++;
					setMyCrowd(zcPid,iPrice,zcAdress);
				}
				break;
			case 504:
				makeTextinfo("支持项目失败");
				break;
			case 404:
				makeTextinfo( "获取数据失败");
				break;
			// Success closes any open input dialog and replaces the pay line with newalreadys.
			case 500:
				if (mDownloadDialog != null) {
					mDownloadDialog.dismiss();
				}
				ai_tv_pay.setText(newalreadys);
				makeTextinfo("成功支持项目");
				break;
			// Codes 600 to 608 come from getMyGift.
			case 600:
				makeTextinfo("领取成功");
				break;
			case 601:
				makeTextinfo("领取失败");
				break;
			case 602:
				makeTextinfo("没有新更新");
				break;
			case 604:
				makeTextinfo("请先支持该项目后领取奖励");
				break;
			case 605:
				makeTextinfo("请先登录");
				goLogin();
				break;
			case 606:
				makeTextinfo("已领完你支持的众筹奖励");
				break;
			case 608:
				makeTextinfo("没有新更新");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Row-map keys in the order given to CrowdFundZCAdapt; addTextToList fills exactly these keys.
	 */
	String[] from;
	String[] articleArr;
	{
		from = new String[] { "title", "summary", "nickname", "tops", "jing",
				"oknums", "pid" };

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 领取我的项目奖励
	 */
	public void getMyGift() {
		// Runs only while islock is not ok and posts the project id with the f=lingqu action.
		// Status ok maps to 600, oks to 602, maxid to 606, nonewid to 608, 804 to 604 (support
		// first) and 801 to 605 (login). Any other status, bad JSON or a failed call gives 601.
		if (!islock.equals("ok")) {
			String dakewenxuebase = "";
			String baseuid = "";
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				String token = System.currentTimeMillis() + "_briledex.wenxue";
				dakewenxuebase = Basekeyaes
						.bytesToHex(basekeyaes.encrypt(token));
				String uids = userid + "_alidakewx_" + System.currentTimeMillis();
				baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(uids));
			} catch (Exception e1) {
			}
			String HTTPURLtj = webDomain +webPhp+"m=renwu&c=zcreadok&f=lingqu&token="+dakewenxuebase+"&appversion="+getAppInfo();
		
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("uid", baseuid);
			builder.add("id", proid+"");
			Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
			Call call = client.newCall(request);
			call.enqueue(new com.squareup.okhttp.Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject jo1 = new JSONObject(response.body().string());
						String statuserror = jo1.getString("statuserror");
						if (statuserror.equals("ok")) {
							mHandler.obtainMessage(600).sendToTarget();
						}else{
							if (statuserror.equals("oks")) {
								mHandler.obtainMessage(602).sendToTarget();
							}else if (statuserror.equals("maxid")) {
								mHandler.obtainMessage(606).sendToTarget();
							} else if (statuserror.equals("nonewid")) {
								mHandler.obtainMessage(608).sendToTarget();
							} else if (statuserror.equals("804")) {
								mHandler.obtainMessage(604).sendToTarget();
							} else if (statuserror.equals("801")) {
								mHandler.obtainMessage(605).sendToTarget();
							}else{
								mHandler.obtainMessage(601).sendToTarget();
							}
							return;
						}
					} catch (JSONException e) {
						mHandler.obtainMessage(601).sendToTarget();
						return;
					}
				}

				@Override
				public void onFailure(Request request, IOException e) {
					mHandler.obtainMessage(601).sendToTarget();
				}
			});
		}
	}
}
