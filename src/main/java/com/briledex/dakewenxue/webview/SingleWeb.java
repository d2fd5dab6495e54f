/*
 * Hosts one in-app browser screen. onCreate sets up a WebView with JavaScript, zoom, DOM storage
 * and cache, plus a download listener that offers files through DownDialog. A client keeps http
 * and https links inside the WebView and swaps in a bundled offline page when there is no network.
 * Pages call back through the WuxifuPt JavaScript bridge: each method checks pageUrl, then either
 * acts at once or stores its argument in a field and posts a code to handler, which does the work
 * on the UI thread. Fullscreen video is tracked by xCustomView and IsFullscreen, so the back key
 * leaves fullscreen before it steps back through page history.
 */
package com.briledex.dakewenxue.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.DownDialog;
import com.briledex.dakewenxue.tools.MorePopWindow;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.UserPay;

import java.util.List;

/**
 * The lint warning is suppressed because both onCreate and initWebView turn JavaScript on, and the
 * bridge needs it.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SingleWeb extends Allactivity {
	/**
	 * Appended to getFilesDir() in initWebView, giving one directory that the database path and
	 * the app cache path both use.
	 */
	private static final String APP_CACAHE_DIRNAME = "/webcache";
	WebView mWebView;
	private xWebChromeClient xwebchromeclient;
	private FrameLayout videoview;
	TextView text_websys_title;
	private FrameLayout fl_wv_top;
	private FrameLayout fl_wbs_back;
	private RelativeLayout rl_wy_top;

	private View xCustomView; // 定义全屏参数 
	private WebChromeClient.CustomViewCallback xCustomViewCallback; // 全屏播放时的回调
	/**
	 * Page-load progress from 0 to 100; the bar hides whenever progress reaches 100.
	 */
	private ProgressBar pb;

	private LinearLayout titleRight;
	private Button setButton;
	private MorePopWindow mMorePopWindow;

	/**
	 * Holds the URL from WXFpintuOpenDown until handler message 1000 passes it to downapkzj.
	 */
	private String downurlapk;
	private String gourl;
	private String tname;
	/**
	 * Start page used when the Intent has no gourl and a network is available.
	 */
	private String text_urlhaosou = "http://www.haosou.com/?src=lm&ls=YOUR_CHANNEL_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_system);

		mWebView = (WebView) findViewById(R.id.webview_mainnc);
		text_websys_title = (TextView) findViewById(R.id.text_websys_title);
		videoview = (FrameLayout) findViewById(R.id.fl_video_view_b);
		fl_wv_top = (FrameLayout) findViewById(R.id.fl_wv_top);
		fl_wbs_back = (FrameLayout) findViewById(R.id.fl_wbs_back);
		rl_wy_top = (RelativeLayout) findViewById(R.id.rl_wy_top);
		setButton = (Button) findViewById(R.id.morepopwindow);
		titleRight = (LinearLayout) findViewById(R.id.titleRight);
		userData();
		mWebView.getSettings().setJavaScriptEnabled(true); 
		String wbua = mWebView.getSettings().getUserAgentString();
		// The stock user agent is kept and extended with app tokens and the getAppInfo() value, so
		// every request from this WebView carries them.
		mWebView.getSettings().setUserAgentString(wbua+ ";WxfPintu/1.0.1 Dakewenxue/"+
				this.getAppInfo());
		//解决webview的滚动条的显示问题
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		//解决webview 缩放的问题
		//设置显示缩放按钮  
		mWebView.getSettings().setSupportZoom(true);
		// 启用内置缩放装置
		mWebView.getSettings().setBuiltInZoomControls(true);
		//设置webview初始缩放
		mWebView.setInitialScale(100);
		mWebView.setHorizontalScrollbarOverlay(true);
		// Runs before any loadUrl below, so the first page already uses these storage and cache
		// settings.
		initWebView();

		pb = (ProgressBar) findViewById(R.id.webncpb);
		pb.setMax(100);

		// Called for responses the WebView does not render; it builds a display name from the URL
		// and lets DownDialog ask before downloading.
		mWebView.setDownloadListener(new DownloadListener() {     
			@Override     
			public void onDownloadStart(String url, String userAgent,     
					String contentDisposition, String mimetype,     
					long contentLength) {     
				DownDialog manager = new DownDialog(
						SingleWeb.this);
				//获取文件名
				String[] urlParts=url.split("\\/");
				String downapkname=urlParts[urlParts.length-1];
				//获取文件扩展名
				String[] nameParts=downapkname.split("\\.");
				String downapknameLast=nameParts[nameParts.length-1];
				//去掉扩展名
				String downapknameb=nameParts.length>1?downapkname.substring(0, downapkname.length()-downapknameLast.length()-1):downapkname;
				// A query string replaces that result with everything before the first '?': for
				// app.apk?x=1 the dot rule gave app, and this gives app.apk.
				if(downapkname.indexOf("?", 0)>0){
					downapknameb=downapkname.substring(0, downapkname.indexOf("?", 0));
				}
				// APK names keep their extension: for app.apk the dot rule gave app, and this adds
				// .apk back, so the dialog shows app.apk.
				if(downapkname.indexOf(".apk", 0)>0 && downapknameb.indexOf(".apk", 0)<0 ){
					downapknameb=downapknameb+".apk";
				}
				manager.showdowndialog("温馨提示", 
						"该页面请求您下载"+downapknameb+"相关文件", 
						downapknameb, url, "取消", "下载",true);
			}     
		});  

		mWebView.setWebViewClient(new WebViewClient(){
			// Clears the failed page and posts message 1, whose handler loads the bundled error
			// page.
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {    
				view.stopLoading();
				view.clearView();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}  
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded at page start and read by bridge methods on another thread, which is
				// why the field is volatile.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Online, http and https links load here and are stored in nowurl for the refresh,
				// copy and browser actions, while any other scheme returns false so the WebView
				// handles it itself. Offline, every link is replaced by the offline page.
				if (isNetworkAvailable(SingleWeb.this)) {
					mWebView.setWebChromeClient(new xWebChromeClient());
					if (url.startsWith("http://")) {  
						mWebView.loadUrl(url);
						nowurl=url;
					} else if (url.startsWith("https://")) {  
						mWebView.loadUrl(url);
						nowurl=url;
					} else {
						return false;
					}
				} else {
					mWebView.setWebChromeClient(new xWebChromeClient());
					mWebView.loadUrl("file:///android_asset/nowifi.html");
				}
				return true;
			}
		});
		// getStringExtra gives null when the extra is missing; if an exception is thrown, onCreate
		// returns before the bridge and the popup window are created.
		try{
			gourl = this.getIntent().getStringExtra("gourl");
		}catch (Exception e) {
			return;
		}
		if (isNetworkAvailable(SingleWeb.this)) {
			if(gourl!=null){
				nowurl=gourl;
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl(gourl);
			} else {
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl(text_urlhaosou);
			}
		} else {
			if(gourl!=null && gourl.startsWith("file:///")){
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl(gourl);
			}else{
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl("file:///android_asset/nowifi.html");
				makeTextinfo("当前没有可用网络！");
			}
		}
		userBase();
		// Page scripts reach the JsInterface methods under the name WuxifuPt.
		mWebView.addJavascriptInterface(new JsInterface(this), "WuxifuPt");
		mMorePopWindow = new MorePopWindow(this,
				"webv","pop_layout_webview","");
	}

	/**
	 * 供js调用的接口
	 *
	 */
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			this.mContext = context;
			userData();
		}

		/**
		 * Bridge calls arrive off the UI thread, so the reload of nowurl is posted to the WebView.
		 */
		@JavascriptInterface
		public void WXFrefresh() {
			// Every bridge method starts with this check and ignores the call when isOwnPage
			// rejects the page now loading or shown.
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(SingleWeb.this)) {
				mWebView.post(new Runnable() {
					public void run() {
						mWebView.loadUrl(nowurl);
					}
				});
			}else{
				makeTextinfo("当前没有可用网络！");
			}
		}

		/**
		 * Needs a network and a login. The argument waits in urlopens until message 201 converts
		 * it with baseopenusername and sends the result to the page. A user who is not logged in
		 * gets a notice and the Login screen, and exceptions are dropped without a reply.
		 */
		@JavascriptInterface
		public void WXFpintuOpen(String urlsopen) {
			if (!isOwnPage(pageUrl)) return;
			try{
				if (isNetworkAvailable(SingleWeb.this)) {
					if(loginok){
						urlopens=urlsopen; 
						// 通知UI线程
						Message msg = handler.obtainMessage();
						msg.what = 201;
						handler.sendMessage(msg);
					}else{
						makeTextinfo("请先登录");
						gologins() ; //返回登录 
					}
				}else {
					makeTextinfo("当前没有可用网络！");
				}
			}catch (Exception e) {
			}
		}

		/**
		 * Only an argument that StringCheck.urlOfString accepts is stored and passed on to the
		 * download dialog through message 1000.
		 */
		@JavascriptInterface
		public void WXFpintuOpenDown(String urlsopen) {
			if (!isOwnPage(pageUrl)) return;
			try{
				if (isNetworkAvailable(SingleWeb.this)) {
					if( StringCheck.urlOfString(urlsopen)){
						downurlapk=urlsopen; 
						// 通知UI线程
						Message msg = handler.obtainMessage();
						msg.what = 1000;
						handler.sendMessage(msg);
					}
				}else {
					makeTextinfo("当前没有可用网络！");
				}
			}catch (Exception e) {
			}
		}

		/**
		 * Replies through Wxfpintumsg with 200 after opening the payment screen, or 404 when
		 * offline; a user who is not logged in gets the Login screen and no reply.
		 */
		@JavascriptInterface
		public void WXFpintucz() {
			if (!isOwnPage(pageUrl)) return;
			try{
				if (isNetworkAvailable(SingleWeb.this)) {
					if(loginok){
						jsgochongzhi();
						sendInfoToJs("200");
					}else{
						makeTextinfo("请先登录");
						gologins() ; //返回登录 
					}
				}else {
					sendInfoToJs("404");
				}
			}catch (Exception e) {
			}
		}

		/**
		 * Sends getAppInfo() only when online, logged in and nowurl passes urlOfString; in every
		 * other case there is no reply.
		 */
		@JavascriptInterface
		public void WXphoneData() {
			if (!isOwnPage(pageUrl)) return;
			try{
				if (isNetworkAvailable(SingleWeb.this)) {
					if(loginok){
						if( StringCheck.urlOfString(nowurl)){
							sendInfoToJs(getAppInfo());
						}
					}
				}
			}catch (Exception e) {
			}
		}

		/**
		 * colors is a hex value without the '#' that bodysetting adds, and nums equal to "1" hides
		 * the title bar; both are stored and applied through message 101. Nothing in this file
		 * sets hidentitle back to false.
		 */
		@JavascriptInterface
		public void WXFpintubodytitle(String colors,String urlsopen,String nums) {
			if (!isOwnPage(pageUrl)) return;
			try{
				if (isNetworkAvailable(SingleWeb.this)) {
					//判断修改colors
					if (!colors.equals("")&&colors!=null
							&& !StringCheck.textnum(colors, "0").equals("")) {
						bodytitlecolor=colors;
					}
					if (nums != null&& nums.equals("1")) {
						hidentitle=true;
					}
					Message msg = handler.obtainMessage();
					msg.what = 101;
					handler.sendMessage(msg);
				}
			}catch (Exception e) {
			}
		}

		/**
		 * Hides the top-right menu button for the rest of this screen; the change is posted
		 * because views may only be changed on the UI thread.
		 */
		@JavascriptInterface
		public void WXFpintuHideRmenu(String urlsopen) {
			if (!isOwnPage(pageUrl)) return;
			try{
				if (isNetworkAvailable(SingleWeb.this)) {
					if(StringCheck.urlOfString(urlsopen)){
						//隐藏右上角的列表按钮
						titleRight.post(new Runnable() {
							public void run() {
								titleRight.setVisibility(View.GONE);
							}
						});
					}
				}
			}catch (Exception e) {
			}
		}

		/**
		 * Stores the number in gopid so that message 205 can call goItem with it on the UI thread.
		 */
		@JavascriptInterface
		public void DKwenxuitem(int num) {
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(SingleWeb.this)) {
				gopid=num;
				Message msg = handler.obtainMessage();
				msg.what = 205;
				handler.sendMessage(msg);

			}
		}
	}

	int gopid=0;

	/**
	 * For bodytitlecolor "ff8800" the top bar turns #ff8800; with hidentitle set, the whole top
	 * bar is swapped for the small back-button frame.
	 */
	public void bodysetting(){
		if(bodytitlecolor!=null && !bodytitlecolor.equals("") ){
			rl_wy_top.setBackgroundColor(Color.parseColor("#"+bodytitlecolor)); 
		}
		if(hidentitle){
			fl_wv_top.setVisibility(View.GONE);
			fl_wbs_back.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same name rule as the download listener but without the query and .apk steps: both app.apk
	 * and app.apk?x=1 become app.
	 */
	public void downapkzj(String url) {
		DownDialog manager = new DownDialog(
				SingleWeb.this);
		//获取文件名
		String[] urlParts=url.split("\\/");
		String downapkname=urlParts[urlParts.length-1];
		//获取文件扩展名
		String[] nameParts=downapkname.split("\\.");
		String downapknameLast=nameParts[nameParts.length-1];
		//去掉扩展名
		String downapknameb=nameParts.length>1?downapkname.substring(0, downapkname.length()-downapknameLast.length()-1):downapkname;
		manager.showDownapkok(downapknameb, url,true);
	}

	/**
	 * Calls the page's global Wxfpintumsg with msg as a single-quoted string literal, posted to
	 * the UI thread because bridge methods call this.
	 */
	public void sendInfoToJs(final String msg) {
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:Wxfpintumsg('" + msg + "')");
			}
		});
	}

	public void jsgochongzhi() {
		Intent intent = new Intent();
		intent.setClass(SingleWeb.this,UserPay.class);
		startActivity(intent);
		// flyInto, from the base activity, runs straight after the payment screen is started.
		flyInto();
	}

	private void gologins() {
		startActivity(new Intent(this, Login.class));
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// DOM databases and the app cache share this one directory under the app's private files.
		String cacheDirPath = getFilesDir().getAbsolutePath() + APP_CACAHE_DIRNAME;

		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);
	}

	/**
	 * Scans every installed package for the Flash player package name and stops at the first
	 * match; returns false if it is not found.
	 */
	private boolean checkswfadobe() {
		boolean swfbl = false;
		// 获取手机所有安装应用程序的包的信息并放入一个list对象里集合  
		List<PackageInfo> infoList =
				getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo info : infoList) {
			String pinfo = info.packageName;
			if (("com.adobe.flashplayer").equals(pinfo)) {
				// 存在，循环结束  
				swfbl = true;
				break;
			}
		}
		return swfbl;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions from destroy are only logged, so teardown still finishes.
		if (mWebView != null) {
			try {
				// 因为webview加载网页后会后台加载其他内容，在webview关闭时记得销毁WebView  
				// 否则内存泄漏       
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 判断是否是全屏   
	public boolean inCustomView() {
		// True only between onShowCustomView attaching a video view and onHideCustomView clearing
		// it.
		return (xCustomView != null);
	}

	//全屏时按返加键执行退出全屏方法   
	public void hideCustomView() {
		// xwebchromeclient is assigned only in onShowCustomView; onKeyDown calls this only while
		// IsFullscreen is set.
		xwebchromeclient.onHideCustomView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// islandport is true in portrait and false in landscape; any other orientation leaves it
		// unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			islandport=false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { 
			islandport=true;
		} 
	}

	private Boolean islandport = true;
	private Boolean IsFullscreen = false;
	/**
	 * Feeds the title text and progress bar, and swaps the WebView for videoview while a video
	 * plays fullscreen.
	 */
	private class xWebChromeClient extends WebChromeClient {

		private View xprogressvideo;
		private Bitmap xdefaltvideo;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			text_websys_title.setText(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Landscape is forced and the page hidden before the duplicate check, so a second
			// request while a video is showing only tells its own callback to close.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   
			mWebView.setVisibility(View.GONE);  
			IsFullscreen=true;
			// 记录当前的全屏客户端，供返回键退出全屏使用
			xwebchromeclient = this;
			// 如果一个视图已经存在，那么立即终止    
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			//全屏展示视频
			LayoutState.setFullScreen(SingleWeb.this);
			videoview.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback; 
			videoview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Undoes onShowCustomView in reverse: leave fullscreen, return to portrait, tell the
			// callback, detach the view and show the page; clearing xCustomView makes inCustomView
			// return false.
			if (xCustomView == null)// 不是全屏播放状态
				return;    
			// Hide the custom view.   
			LayoutState.cancelFullScreen(SingleWeb.this);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);  
			// 退出全屏显示的下，注意视频所占的网页位置的排版     
			xCustomViewCallback.onCustomViewHidden();  
			videoview.removeView(xCustomView); 
			xCustomView = null; 
			videoview.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);  
			IsFullscreen=false;
		}

		/**视频加载时进程loading 
		 * xml定义的video_loading_progress布局 
		 */  
		@Override    
		public View getVideoLoadingProgressView() {    
			// Inflated once for each client instance and reused for later videos.
			if (xprogressvideo == null) {    
				LayoutInflater inflater = LayoutInflater.from(SingleWeb.this);    
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress,    
						null);    
			}    
			return xprogressvideo;    
		}    

		/** 
		 * 默认的视频poster位图
		 */  
		@Override    
		public Bitmap getDefaultVideoPoster() {    
			// Decoded once for each client instance and then cached.
			if (xdefaltvideo == null) {    
				xdefaltvideo = BitmapFactory.decodeResource(getResources(),  
						R.drawable.loadbg);    
			}  
			return xdefaltvideo;    
		}    

	}


	public class xWebViewClientent extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every URL itself.
			return false;
		}
	}

	boolean hidentitle=false;
	/**
	 * nowurl is the address that the refresh, copy and open-in-browser actions use; urlopens
	 * carries the WXFpintuOpen argument to message 201.
	 */
	private String username, urlopens,nowurl;
	private volatile String pageUrl; // 正在显示的网页，只有本站网页可调用WuxifuPt
	private String bodytitlecolor;
	private String openuid;

	/**
	 * Created during construction on the main thread, so handleMessage runs there. Each case reads
	 * the field that a bridge method last wrote, for example downurlapk for 1000 or gopid for 205.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				downapkzj(downurlapk);
				break;
			case 1:
				mWebView.loadUrl("file:///android_asset/errorhtml.html");
				break;
			case 404:
				makeTextinfo("请求失败");
				break;  
			case 200:
				userBase();
				sendInfoToJs(tname);
				break;
			case 201:
				openuid = baseopenusername(urlopens);
				sendInfoToJs(openuid);
				break;
			case 101:
				bodysetting();
				break;
			case 205:
				goItem(gopid);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		event.getAction();
		// Back first leaves fullscreen, then steps back in page history, and finishes only when
		// there is no history left; UNKNOWN and SOFT_LEFT are consumed and do nothing.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (IsFullscreen) {
				hideCustomView();
				return true;
			}
			if (mWebView.canGoBack()){
				mWebView.goBack();
				return true;
			}
			// After finish the key still goes on to super.onKeyDown.
			finish(); 
		} else if (keyCode == KeyEvent.KEYCODE_UNKNOWN || keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The last menu choice, handed back to the popup through onSeclectItem.
	 */
	private int mnSeclectItem = 0;

	public void morepop(View view) {
		// The popup is shown before the callback is installed: 200 copies nowurl, 201 reloads and
		// 202 opens nowurl in CommWeb.
		mMorePopWindow.showPopupWindow(setButton);
		if (mMorePopWindow != null) {
			mMorePopWindow.setOnData(new MorePopWindow.OnGetData() {
				@Override
				public int onSeclectItem() {
					return mnSeclectItem;
				}
				@Override
				public void onDataCallBack(int nSectlect) {
					//选择列表按钮
					String callstr=String.valueOf(nSectlect);
					if(callstr.equals("200")){
						copytextview(nowurl);
					}
					if(callstr.equals("201")){
						mWebView.reload(); 
					}else if(callstr.equals("202")){
						gobrowser();
					}
					mnSeclectItem = nSectlect;
				}
			});
		}
	}

	public void gobrowser(){
		Intent intent = new Intent(this,
				CommWeb.class);
		// Uses the same gourl key that this activity reads, so CommWeb gets the current address.
		intent.putExtra("gourl", nowurl);
		startActivity(intent);
	}

	/**
	 * 复制文字
	 */
	@SuppressLint("NewApi")
	private void copytextview(String str) {
		// Build.VERSION.SDK is the API level as a string; below HONEYCOMB (level 11) copying is
		// refused with a notice.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB) {
			makeTextinfo("您的系统暂不支持该功能");
		} else {
			// 得到剪贴板管理器  
			android.content.ClipboardManager cm = (android.content.ClipboardManager)this.getSystemService(this.CLIPBOARD_SERVICE);
			cm.setText(str);
			makeTextinfo("复制成功");
		}
	}
}
