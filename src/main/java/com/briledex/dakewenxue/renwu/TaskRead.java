/*
 * Shows one task's details, fetched from the server by its id, and lets the user claim the task's
 * reward. onCreate hides most of the layout, reads the id from the intent and, when online, starts
 * a fetch whose OkHttp callback stores the parsed JSON fields and posts a message to mHandler. The
 * handler runs on the main thread and either renders the stored fields through ItemViewShow,
 * retries, or shows a toast. The reward label leads through getGift, sometimes via a text-entry
 * dialog, to setMyCrowd, whose response status is mapped to handler codes the same way.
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
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.item.BBSMark;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.tools.HtmlImageShow;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.webview.SingleWeb;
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

import org.json.JSONException;
import org.json.JSONObject;

public class TaskRead extends Allactivity{

	private ScrollView ai_sv_all;
	private TextView ai_tv_title;
	private TextView ai_tv_size;
	private TextView ai_tv_author;
	private TextView ai_tv_marks;
	private TextView ai_tv_pay;
	private TextView ai_tv_pv;
	private TextView ai_tv_txt;
	TextView ai_tv_tuijian;
	private FrameLayout ai_fl_banner;
	private FrameLayout ai_fl_size;
	private TextView ai_tv_preid;
	private TextView ai_tv_nextid;
	private TextView fl_tv_loading_vip;
	private TextView tl_tv_title,am_tv_loadmore,tl_tv_righttitle;//顶部title
	private ListView am_lv_webshow;
	private ImageView tl_iv_right,tl_iv_rightnone,tl_iv_add;
	LinearLayout tl_ll_left_item;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The status-bar tint is applied only on KitKat and later; older versions keep the default
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			this.setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 状态栏颜色
			tintManager.setStatusBarTintResource(R.color.text_00a9ec);
		}
		setContentView(R.layout.article_item);//引入布局
		//==============头部============================================
		body_fl_itemno=findViewById(R.id.body_fl_itemno);
		body_fl_itemno.setVisibility(View.GONE);
		RelativeLayout title_workspace_layout_top=(RelativeLayout)findViewById(R.id.title_workspace_layout_top);
		title_workspace_layout_top.setBackgroundColor(getResources().getColor(R.color.text_00a9ec));
		ImageView tl_iv_leftsx=(ImageView)findViewById(R.id.tl_iv_leftsx);
		tl_iv_leftsx.setBackgroundColor(getResources().getColor(R.color.text_62b7e8));

		userData();//动态用户信息

		tl_tv_title=(TextView)findViewById(R.id.tl_tv_title);//顶部title
		tl_tv_title.setText("妙笔生花");// title显示

		tl_iv_right = (ImageView) findViewById(R.id.tl_iv_right);//顶部右按钮
		tl_iv_rightnone = (ImageView) findViewById(R.id.tl_iv_rightnone);//顶部右按钮
		tl_iv_add = (ImageView) findViewById(R.id.tl_iv_add);//任务链接按钮
		tl_iv_rightnone.setImageDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_w_nav_no));
		tl_iv_right.setVisibility(View.GONE);//默认掩藏
		tl_iv_add.setImageDrawable((BitmapDrawable) getResources().getDrawable(R.drawable.ic_w_browse));
		// The browse icon stays hidden until ItemViewShow finds a non-empty task URL.
		tl_iv_add.setVisibility(View.GONE);
		tl_iv_add.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				gorenwuurl();
			}
		});

		tl_tv_righttitle = (TextView) findViewById(R.id.tl_tv_righttitle);//顶部右侧按钮
		tl_tv_righttitle.setText("领取奖励");
		// ItemViewShow shows this label later and may replace its text when the task is locked.
		tl_tv_righttitle.setVisibility(View.GONE);//默认隐藏
		tl_iv_rightnone.setVisibility(View.GONE);//默认按钮隐藏

		//返回按钮
		tl_ll_left_item = (LinearLayout) findViewById(R.id.tl_ll_left_item);//返回隐藏
		tl_ll_left_item.setVisibility(View.GONE);
		RelativeLayout ai_tl_foot = (RelativeLayout) findViewById(R.id.ai_tl_foot);//底部隐藏
		ai_tl_foot.setVisibility(View.GONE);

		//获取PID
		try{
			// parseLong throws when pid is missing or not a number; the catch leaves proid at 0
			// and also skips reading refrom and isList.
			proid=Long.parseLong(getIntent().getStringExtra("pid"));//链接进入时
			refrom= getIntent().getStringExtra("refrom");
			isList = getIntent().getIntExtra("isList", 0);

		} catch (Exception e) {}

		// A zero id, including the parse-failure case above, closes the screen.
		if(proid==0||getIntent().getStringExtra("pid").equals("")){
			finish();//关闭
		}

		ai_tv_title=(TextView)findViewById(R.id.ai_tv_title);//标题栏
		ai_tv_size=(TextView)findViewById(R.id.ai_tv_size);//文章字数
		ai_tv_author=(TextView)findViewById(R.id.ai_tv_author);//作者
		ai_tv_pay=(TextView)findViewById(R.id.ai_tv_pay);
		ai_tv_pay.setGravity(Gravity.CENTER_VERTICAL);
		ai_tv_pv=(TextView)findViewById(R.id.ai_tv_pv);
		ai_tv_txt=(TextView)findViewById(R.id.ai_tv_txt);//文章内容
		ai_tv_tuijian=(TextView)findViewById(R.id.ai_tv_tuijian);//推荐的名字
		ai_tv_tuijian.setVisibility(View.GONE);//副标题默认隐藏
		TextView ai_tv_authortitle=(TextView)findViewById(R.id.ai_tv_authortitle);
		ai_tv_authortitle.setText("");
		am_lv_webshow=(ListView)findViewById(R.id.am_lv_webshow);//默认隐藏的内容
		am_lv_webshow.setVisibility(View.GONE);//隐藏默认

		ai_tv_pay.setVisibility(View.GONE);
		ai_sv_all =(ScrollView)findViewById(R.id.ai_sv_all);//全部内容
		// The content stays hidden until the first successful fetch reaches ItemViewShow.
		ai_sv_all.setVisibility(View.GONE);
		ai_tv_preid=(TextView)findViewById(R.id.ai_tv_preid);//上一章
		ai_tv_nextid=(TextView)findViewById(R.id.ai_tv_nextid);//下一章
		fl_tv_loading_vip=(TextView)findViewById(R.id.fl_tv_loading_vip);//vip及加载
		ai_tv_marks=(TextView)findViewById(R.id.ai_tv_marks);//评论
		ai_fl_banner=(FrameLayout)findViewById(R.id.ai_fl_banner);//顶部栏
		ai_fl_banner.setVisibility(View.GONE);
		ai_fl_size=(FrameLayout)findViewById(R.id.ai_fl_size);//尺寸显示部分
		ai_fl_size.setVisibility(View.GONE);


		//===========基本文件处理完成=================================================================
		//开始联网获取
		//1，是否联网
		if(isNetworkAvailable(this)){
			//可用
			articleListShow();
		}else{
			// Without a network no fetch is started, so the content stays hidden.
			makeTextinfo("当前没有可用网络");
		}

		tl_tv_righttitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				getGift();//领取奖励
			}
		});

	}

	/**
	 * Uses iskindall from the last successful fetch: "1" requires a text result through the
	 * dialog. Any other value, including the initial empty string, submits at once with zcAdress
	 * as it stands, which is empty unless the dialog was used before.
	 */
	public void getGift(){
		userData();	//动态用户信息
		//判断用户状态

		if(iskindall!=null&&iskindall.equals("1")){
			//如果要求提交信息
			showPriceDialog("提交任务结果");
		}else{
			//直接领取
			setMyCrowd();
		}

	}

	//点击图标访问链接
	public void gorenwuurl(){
		Intent myintent = new Intent();
		myintent.putExtra("gourl", renwuURL);
		myintent.setClass(this,SingleWeb.class);
		startActivity(myintent);
		flyInto();
	}

	public void goMarks(View view){
		// pid is passed as a string, the same way this screen reads pid from its own intent.
		Intent myintent = new Intent();
		myintent.putExtra("pid",proid+"");
		myintent.putExtra("title", title);
		myintent.setClass(this, BBSMark.class);
		startActivity(myintent);
		flyInto();
	}
	//=======文章列表========================================
	private void articleListShow(){
		// netArticle only builds and enqueues the request, so this thread ends quickly; an
		// exception while building it becomes message 404.
		Thread netThread=new Thread(new Runnable() {	
			public void run() {
				try{
					netArticle();
				}catch(Exception e){
					mHandler.obtainMessage(404).sendToTarget();
				}
			}
		});
		netThread.start();
	}

	public void netArticle(){
		// Counts every fetch attempt. Case 301 retries only while this is below 20, and case 501
		// adds to the same counter.
		reLoadNum++;
		String dakewenxuebase="";
		String baseuid="";
		Basekeyaes basekeyaes=new Basekeyaes();
		try {
			// Both values include the current time and are encrypted and hex-encoded. If
			// encryption throws, both stay empty and the request is still sent.
			dakewenxuebase=Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"_briledex.wenxue"));
			baseuid=Basekeyaes.bytesToHex(basekeyaes.encrypt(userid+"_alidakewx_"+System.currentTimeMillis()));
		} catch (Exception e) {

		}
		// webDomain, webPhp and getAppInfo come from Allactivity. The task id goes in the query
		// string, while the uid goes in the POST body.
		String HTTPURLtj=webDomain+webPhp+"m=renwu&c=wkread&token="+dakewenxuebase+"&id="+proid+"&appversion="+getAppInfo();
		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid",baseuid);
		Request request = new Request.Builder()
		.url(HTTPURLtj)
		.post(builder.build())
		.build();
		Call call = client.newCall(request);
		// enqueue runs the call on OkHttp's own threads, so the callbacks never touch views and
		// hand results to mHandler instead.
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					// A missing key or a body that is not JSON raises JSONException and leads to a
					// 301 retry rather than a 404.
					JSONObject jo1 = new JSONObject(response.body().string());
					if(!jo1.getString("statuserror").equals("ok")){
						//返回失败
						mHandler.obtainMessage(404).sendToTarget();
						return ;
					}
					//=======各项基本参数===================
					nickname=jo1.getString("nickname").trim();
					title=jo1.getString("title").trim();
					navtitle=jo1.getString("navtitle").trim();
					marks=jo1.getString("state").trim();
					itemtxt=jo1.getString("txt").trim();
					islock=jo1.getString("islock").trim();
					alreadys=jo1.getString("alreadys").trim();//报名人数
					totals=jo1.getString("totals").trim();//限制人数
					iskindall=jo1.getString("iskindall").trim();
					renwuURL=jo1.getString("gourl").trim();
					rwPrice=jo1.getString("price").trim();

				} catch (JSONException e) {
					// 继续加载
					mHandler.obtainMessage(301).sendToTarget();
					return ;
				}
				// Reached only when every getString above succeeded.
				mHandler.obtainMessage(0).sendToTarget();
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mHandler.obtainMessage(404).sendToTarget();
			}
		});

	}

	//登陆页面
	public void goLogin(){
		startActivity(new Intent(this, Login.class));
		flyInto();
	}
	//结果显示页面

	public void ItemViewShow(){
		// Runs on the main thread from mHandler case 0, with the fields from the last successful
		// fetch.
		ai_sv_all.setVisibility(View.VISIBLE);//全部
		ai_tv_title.setText(title);//显示标题
		ai_tv_author.setText(nickname);//名称
		ai_tv_pv.setText(totals);
		tl_tv_title.setText(navtitle);
		ai_tv_pay.setText(alreadys);
		ai_tv_pay.setVisibility(View.VISIBLE);

		try {
			if(islock!=null){
				// When islock is "ok" the label reads as ended; any other value shows the label
				// with the reward text set in onCreate.
				if(islock.equals("ok")){
					tl_tv_righttitle.setVisibility(View.VISIBLE);
					tl_tv_righttitle.setText("已结束");
				}else{
					tl_tv_righttitle.setVisibility(View.VISIBLE);
				}
			}
			//设置导航栏图标
			if(renwuURL!=null&&!renwuURL.equals("")){
				tl_iv_add.setVisibility(View.VISIBLE);
			}
			String dfprice="";
			// The price line is added only when the price is non-empty and is not "0" or "0.00".
			// For example, price "5" prefixes a reward line ending in two <br> breaks, while "0.0"
			// still shows one.
			if(rwPrice!=null&&!rwPrice.equals("")&&!rwPrice.equals("0")&&!rwPrice.equals("0.00")){
				dfprice="任务奖励：￥"+rwPrice+"元<br><br>";
			}
			// Plain text is set first, so the view has content even if the HTML rendering below
			// throws and the catch swallows it.
			ai_tv_txt.setText(dfprice+itemtxt);

			//解析带HTML内容
			HtmlImageShow.show(ai_tv_txt, dfprice+itemtxt, new ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable drawable;
					try {
						InputStream is = (InputStream) new URL(source).getContent();
						drawable = Drawable.createFromStream(is, "src");  // 获取网路图片
						is.close();
						drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
					} catch (Exception e) {
						drawable = null;
					}
					return drawable;
				}
			});

		} catch (Exception e) {

		}

	}

	//掩藏大小选项按钮
	public void gohiddensize(View view){
		goHiddensize();
	}
	public void goHiddensize(){
		ai_fl_size.setVisibility(View.GONE);
	}
	/**
	 * Kept so that the cancel button and message 500 can dismiss the dialog.
	 */
	private Dialog mDownloadDialog;
	private EditText dialogEditText;
	/**
	 * The OK button runs setCrowd, which leaves the dialog open when the field is empty; touching
	 * outside does not close it.
	 */
	public void showPriceDialog(String titles){
		AlertDialog.Builder builder = new AlertDialog.Builder(TaskRead.this);
		View v = LayoutInflater.from(TaskRead.this).inflate(R.layout.dialog_edit, null);     	
		TextView atitle=(TextView)v.findViewById(R.id.title);//标题
		atitle.setText(titles);
		Button btnOk = (Button) v.findViewById(R.id.positiveButton);
		Button btnCancel = (Button) v.findViewById(R.id.negativeButton);
		btnOk.setText("确定");
		btnCancel.setText("关闭");
		dialogEditText=(EditText)v.findViewById(R.id.de_et_adress);
		builder.setView(v);
		btnOk.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				setCrowd();//提交参数
			}
		});

		btnCancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				//关闭对话框
				mDownloadDialog.dismiss();
			}
		});

		mDownloadDialog=builder.create();
		mDownloadDialog.show();
		mDownloadDialog.setCanceledOnTouchOutside(false);//点击空白处不关闭
	}

	//拼接参数
	String iPrice="0";
	String zcPid="",zcAdress="";
	public void setCrowd(){
		// The trimmed entry is kept in zcAdress, which setMyCrowd sends as the zcadress form
		// field.
		zcAdress=dialogEditText.getText().toString().trim();
		if(zcAdress!=null&&!zcAdress.equals("")){
			setMyCrowd();//提交任务结果
		}else{
			makeTextinfo("请按任务详情提交相应的任务结果，如手机号或者注册的账号");
		}
	}

	/**
	 * Does nothing until showPriceDialog has created dialogEditText.
	 */
	public void showKeyboard() {  
		if (dialogEditText != null) {  
			//设置可获得焦点  
			dialogEditText.setFocusable(true);  
			dialogEditText.setFocusableInTouchMode(true);  
			//请求获得焦点  
			dialogEditText.requestFocus();  
			//调用系统输入法  
			InputMethodManager inputManager = (InputMethodManager) dialogEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputManager.showSoftInput(dialogEditText, 0);  
		}  
	}  
	//提交领取奖励请求
	public void setMyCrowd(){

		String dakewenxuebase="";
		String baseuid="";
		Basekeyaes basekeyaes=new Basekeyaes();
		try {
			dakewenxuebase=Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"_briledex.wenxue"));
			baseuid=Basekeyaes.bytesToHex(basekeyaes.encrypt(userid+"_alidakewx_"+System.currentTimeMillis()));
		} catch (Exception e) {

		}

		// Unlike the fetch, this request sends the task id in the POST body, together with the uid
		// and the submitted text.
		String HTTPURLtj=webDomain+webPhp+"m=renwu&c=wkreadok&token="+dakewenxuebase+"&appversion="+getAppInfo();

		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("uid",baseuid);//userid;
		builder.add("id",proid+"");
		builder.add("zcadress",zcAdress);

		Request request = new Request.Builder()
		.url(HTTPURLtj)
		.post(builder.build())
		.build();
		Call call = client.newCall(request);
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response) throws IOException {
				try{
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror=jo1.getString("statuserror");
					// Status mapping: 801 goes to 2011 (login), okdata to 201 (pending review),
					// 802 to 202 and 804 to 204. Any other value that is not "ok" goes to 504.
					if(!statuserror.equals("ok")){
						//返回失败
						if(statuserror.equals("801")){
							//未登录
							mHandler.obtainMessage(2011).sendToTarget();
							return ;
						}else if(statuserror.equals("okdata")){
							//已提交，等待审核
							mHandler.obtainMessage(201).sendToTarget();
							return ;
						}else if(statuserror.equals("802")){
							//未达到任务要求
							mHandler.obtainMessage(202).sendToTarget();
							return ;
						}else if(statuserror.equals("804")){
							//任务上限
							mHandler.obtainMessage(204).sendToTarget();
							return ;
						}
						mHandler.obtainMessage(504).sendToTarget();
						return ;
					}

				} catch (JSONException e) {
					// 重新处理数据
					mHandler.obtainMessage(501).sendToTarget();
					return ;
				}
				mHandler.obtainMessage(500).sendToTarget();
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {
				mHandler.obtainMessage(504).sendToTarget();
			}
		});
	}
	//各项实际参数==============================
	int isList=0;
	private Long adColoseTimeLong=6L;
	String refrom="";

	String renwuURL="";//任务访问地址
	String rwPrice="";//任务奖励

	private String listLogo="";
	private String nickname="";
	private String title="";
	private String itemtxt="";

	private View body_fl_itemno;

	//分信道列表
	private List<ArticleJson> list;
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	private CrowdFundZCAdapt adapter = null;



	//基本参数
	private String alreadys="";
	private String totals="";//限量次数
	private String navtitle="";
	private String marks="";
	private String iskindall="";//为1时需提交任务结果
	private long proid=0;//项目ID

	String[] articleArr;
	int reLoadNum=0;
	int tuijiannums=0;
	int provipdj=0;



	public String itemjing="";
	public String islock="";
	public String tops="";
	public String iskinds="";
	public String isjoin="";




	/**
	 * 各种数据处理后返回
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) { 
			case 0:
				//联网各项请求信息存储完成  
				ItemViewShow();
				break;
			case 201:
				makeTextinfo("提交成功等待审核");
				break;
			case 202:
				makeTextinfo("未达到任务要求");
				//未达到要求
				break;
			case 204:
				makeTextinfo("已达任务上限或已做任务");
				break;
			case 404:
				makeTextinfo("获取数据失败");
				break;
			case 301:
				// For example, after the 20th netArticle call reLoadNum is 20, and the 301 is then
				// dropped without a toast.
				if(reLoadNum<20){
					articleListShow();//重新加载
				}
				break;
			case 501:
				if(reLoadNum<20){
					// Incremented here because setMyCrowd, unlike netArticle, does not count its
					// own attempts.
					reLoadNum++;
					//提交成功，信息处理失败
					setMyCrowd();//继续加载
				}
				break;
			case 500:
				//领取成功
				if(mDownloadDialog!=null){
					mDownloadDialog.dismiss();
				}
				makeTextinfo("领取成功");
				break;
			case 504:
				makeTextinfo("领取失败");
				break;
			case 2011:
				//未登录

				makeTextinfo("请先登录");
				// Starts the login screen without finishing this one.
				goLogin();

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
