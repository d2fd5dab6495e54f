/*
 * Runs a browser-style screen around one WebView: onCreate sets up its settings, a download
 * listener, a WebViewClient and the WuxifuPt JavaScript bridge, then loads the intent's gourl, the
 * saved home page or an offline asset. Toolbar buttons, the address bar and link clicks all load
 * pages through mWebView, and onPageStarted records pageUrl and nowurl for the bridge methods to
 * read. Bridge calls run off the main thread, so they store their arguments in fields and post a
 * what code to handler, whose handleMessage does the UI work. gethomeurl refreshes the cached home
 * address through showMainHome and mHandler, and xWebChromeClient swaps the page for a full-screen
 * video view that the back key can close.
 */
package com.briledex.dakewenxue.webview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.MainActivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.tools.DownDialog;
import com.briledex.dakewenxue.tools.StringCheck;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.UserPay;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CommWeb extends Allactivity {
	WebView mWebView;
	private ProgressBar pb;
	private TextView wv_tv_title, tv_wbv_bt_c_txt;
	private String tname, username, openuid;
	private EditText text_url;
	boolean hidentitle=false;
   private xWebChromeClient xwebchromeclient;
	private View xCustomView;
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private FrameLayout videoview;
	/**
	 * Set from the current orientation in onConfigurationChanged; onShowCustomView requests
	 * landscape on either value.
	 */
	private Boolean islandport = true; //是横屏还是竖屏
	private RelativeLayout rl_wv_bottom;
	private List<NameValuePair> params;
	/**
	 * urlopens and downurlapk carry bridge arguments to handler, which reads them on the main
	 * thread after the message arrives.
	 */
	private String urlopens, downurlapk, gourl; //全局变量
	/**
	 * True while a full-screen video view is up, so onKeyDown leaves full screen before doing any
	 * history navigation.
	 */
	private Boolean IsFullscreen=false; //是否全屏

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		userData(); // 获取用户信息
		text_url = (EditText) findViewById(R.id.text_url);
		wv_tv_title = (TextView) findViewById(R.id.wv_tv_title);
		tv_wbv_bt_c_txt = (TextView) findViewById(R.id.tv_wbv_bt_c_txt);
		mWebView = (WebView) findViewById(R.id.webview_main);
		videoview = (FrameLayout) findViewById(R.id.fl_video_view);
		rl_wv_bottom= (RelativeLayout) findViewById(R.id.rl_wv_bottom);
		text_url.clearFocus();
		String wbua = mWebView.getSettings().getUserAgentString();
		// Appends fixed tokens plus getAppInfo() to the stock user agent, so server pages can see
		// that they are running inside this app.
		mWebView.getSettings().setUserAgentString(
				wbua + ";WxfPintu/1.0.1 Dakewenxue/" + getAppInfo());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);

		mWebView.getSettings().setSupportZoom(true); // 支持缩放
		mWebView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); // 初始化可以是不同的值。
		mWebView.setInitialScale(100);
		mWebView.setHorizontalScrollbarOverlay(true);

		// Runs after the zoom settings and before any page is loaded, so the cache and storage
		// paths are in place for the first request.
		initWebView();
		// 获取快捷首页地址及是否更新功能
		gethomeurl();

		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);

		mWebView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				DownDialog manager = new DownDialog(CommWeb.this);
				// Builds a display name from the last path segment; for example "app.v2.apk?x=1"
				// splits into app, v2 and apk?x=1, and cutting off the last part and its dot gives
				// "app.v2".
				String[] urlParts = url.split("\\/");
				String downapkname = urlParts[urlParts.length - 1];

				String[] nameParts = downapkname.split("\\.");
				String downapknameLast = nameParts[nameParts.length - 1];

				String downapknameb = nameParts.length > 1 ? downapkname.substring(
						0,
						downapkname.length() - downapknameLast
								.length() - 1) : downapkname;

				// A query string replaces that result with everything before the '?', so the
				// example becomes "app.v2.apk"; a '?' at index 0 is ignored.
				if (downapkname.indexOf("?", 0) > 0) {
					downapknameb = downapkname.substring(
							0,
							downapkname.indexOf("?", 0));
				}

				// Puts back an .apk extension that was cut off, so "app.apk" gives "app.apk" while
				// "doc.pdf" gives "doc".
				if (downapkname.indexOf(".apk", 0) > 0
						&& downapknameb.indexOf(".apk", 0) < 0) {
					downapknameb = downapknameb+".apk";
				}
				
				manager.showdowndialog("温馨提示", "该页面请求您下载"
						+ downapknameb + "相关文件", downapknameb, url,
						"取消", "下载", false);
			}
		});

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				// The error page is loaded through handler rather than here, so it replaces the
				// failed page after view.stopLoading and clearView.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}

			// Always returns true, so the WebView never follows a link by itself; only http and
			// https URLs are loaded, and any other scheme is dropped.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				text_url.setText(url);
				if (isNetworkAvailable(CommWeb.this)) {
					if (url != null) {
						// A new chrome client is installed on every navigation, so progress, title
						// and full-screen video are handled by a fresh xWebChromeClient.
						mWebView.setWebChromeClient(new xWebChromeClient());
						if (url.startsWith("http://")) {
							mWebView.loadUrl(url);
							nowurl=url;
						} else if (url.startsWith("https://")) {
							mWebView.loadUrl(url);
							nowurl=url;
						} 
					} else {
						mWebView.setWebChromeClient(new xWebChromeClient());
						mWebView.loadUrl(text_urlhaosou);
					}
				} else {
					mWebView.setWebChromeClient(new xWebChromeClient());
					mWebView.loadUrl("file:///android_asset/nowifi.html");
				}
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// pageUrl records every address, including asset pages, while nowurl keeps only
				// http or https ones, so WXFrefresh reloads the last web page even while an error
				// page is shown.
				pageUrl = url;
				if (url != null
						&& (url.startsWith("http://") || url.startsWith("https://"))) {
					nowurl = url;
				}
				text_url.setVisibility(View.GONE);
				wv_tv_title.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});

		// A local variable that shadows the gourl field, which stays unset.
		String gourl = getIntent().getStringExtra("gourl");
		if (isNetworkAvailable(CommWeb.this)) {
			if (gourl != null) {
				text_url.setText(gourl);
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl(gourl);
				nowurl=gourl;
			} else {
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl(text_urlhaosou);
			}
		} else {
			mWebView.setWebChromeClient(new xWebChromeClient());
			mWebView.loadUrl("file:///android_asset/nowifi.html");
			Toast.makeText(CommWeb.this, "当前没有可用网络！", Toast.LENGTH_LONG).show();
		}

		wv_tv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wv_tv_title.setVisibility(View.GONE);
				text_url.setVisibility(View.VISIBLE);
				text_url.selectAll();
			}
		});

		// Each bridge method first returns unless isOwnPage accepts pageUrl.
		mWebView.addJavascriptInterface(new JsInterface(CommWeb.this),
				"WuxifuPt");
	}

	// 发消息给JS
	public void sendInfoToJs(String msg) {
		// 转义引号和反斜杠，避免拼接进脚本时被截断
		final String safeMsg = msg == null ? null
				: msg.replace("\\", "\\\\").replace("'", "\\'");
		// Posted because bridge methods call this off the main thread, and loadUrl must run on the
		// WebView's thread.
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:Wxfpintumsg('" + safeMsg + "')");
			}
		});
	}

	public void jsgochongzhi() {
		Intent intent = new Intent();
		intent.setClass(CommWeb.this, UserPay.class);
		CommWeb.this.startActivity(intent);
		flyInto();
	}

	private void gologins() {
		startActivity(new Intent(this, Login.class));
	}

	private void downapkzj(String url) {
		DownDialog manager = new DownDialog(CommWeb.this);
		String[] urlParts = url.split("\\/");
		String downapkname = urlParts[urlParts.length - 1];

		String[] nameParts = downapkname.split("\\.");
		String downapknameLast = nameParts[nameParts.length - 1];

		// Same name trimming as the download listener but without the query and .apk handling, so
		// "app.v2.apk" is shown as "app.v2".
		String downapknameb = nameParts.length > 1 ? downapkname.substring(0, downapkname.length()
				- downapknameLast.length() - 1) : downapkname;
		manager.showDownapkok(downapknameb, url, true);
	}

	// 访问网址
	public void goopenurl(View v) {
		text_url = (EditText) findViewById(R.id.text_url);
		text_url.clearFocus();
		String webgourl = text_url.getText().toString();
		//隐藏虚拟键盘
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(text_url.getWindowToken(), // 失去焦点后 getCurrentFocus() 可能为空
						InputMethodManager.HIDE_NOT_ALWAYS);

		// Only the go button loads a page; other views routed here just clear focus and hide the
		// keyboard.
		if (v.getId() == R.id.img_goopenurl) {
			if (isNetworkAvailable(CommWeb.this) == true) {
				if (webgourl != null && webgourl.startsWith("http://")) {
					mWebView.loadUrl(webgourl);
				} else if (webgourl != null && webgourl.startsWith("https://")) {
					mWebView.loadUrl(webgourl);
				} else if (webgourl != null && webgourl.startsWith("www.")) {
					mWebView.loadUrl("http://" + webgourl);
				} else {
					mWebView.loadUrl("http://www.haosou.com/s?q=" + webgourl
							 + "&src=lm&ls=s4fc7293288");
				}
			} else {
				mWebView.setWebChromeClient(new xWebChromeClient());
				mWebView.loadUrl("file:///android_asset/nowifi.html");
				Toast.makeText(CommWeb.this, "当前没有可用网络！", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void gotomain_url(View view) {
		text_url.clearFocus();
		if (isNetworkAvailable(CommWeb.this)) {
			mWebView.loadUrl(text_urlhaosou);
		} else {
			Toast.makeText(CommWeb.this, "当前没有可用网络！", Toast.LENGTH_LONG).show();
		}
	}

	public void goto_wbgotodsp(View view) {
		String gotoadurl="";
		if (!gotoadurl.equals("")) {
			if (isNetworkAvailable(CommWeb.this)) {
				mWebView.loadUrl(gotoadurl);
			} else {
				Toast.makeText(CommWeb.this, "当前没有可用网络！", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 网页前进
	public void goto_webforward(View View) {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		} else {
			Toast.makeText(CommWeb.this, "无访问记录", Toast.LENGTH_LONG).show();
		}
	}

	// 刷新网页
	public void gorefreshurl(View View) {
		mWebView.reload();
	}

	// 网页后退
	public void goto_webback(View View) {
		if (mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
		} else {
			// With no back history the button leaves the browser for MainActivity and closes this
			// screen.
			startActivity(new Intent(CommWeb.this, MainActivity.class));
			finish();
		}
	}

	// WebView缓存处理
	private void initWebView() {
		mWebView.getSettings().setJavaScriptEnabled(true);// 设置可以使用javascript
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true); // 本地存储
		mWebView.getSettings().setDatabaseEnabled(true); // 本地存储

		// The database store and the app cache share one directory under the app's private files
		// folder.
		final String APP_CACAHE_DIRNAME = "/webcache";
		// 设置缓存路径
		String cacheDirPath = getFilesDir().getAbsolutePath()
				+ APP_CACAHE_DIRNAME;
		mWebView.getSettings().setDatabasePath(cacheDirPath);
		mWebView.getSettings().setAppCachePath(cacheDirPath);
		mWebView.getSettings().setAppCacheEnabled(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			try {
				mWebView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void gotomaina(View view) {
		finish(); // 关闭当前页面
	}

	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			mContext = context;
			// Runs userData again when the bridge is built, which happens before any bridge call
			// can arrive.
			userData();
		}

		// 刷新当前页面
		@JavascriptInterface
		public void WXFrefresh() {
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(CommWeb.this)) {
				mWebView.post(new Runnable() {
					public void run() {
						mWebView.loadUrl(nowurl);
					}
				});
			} else {
				makeTextinfo("当前没有可用网络！");
			}
		}

		// 向JS发送应用版本信息
		@JavascriptInterface
		public void WXphoneData() {
			if (!isOwnPage(pageUrl)) return;
			try {
				// The version is sent only when the network is up, loginok is set and nowurl
				// passes StringCheck.urlOfString; any exception is swallowed, so JS gets no reply.
				if (isNetworkAvailable(CommWeb.this) && loginok
						&& StringCheck.urlOfString(nowurl)) {
					sendInfoToJs(getAppInfo());
				} 
			} catch (Exception e) {

			}
		}

		// JS请求打开链接，需要登录
		@JavascriptInterface
		public void WXFpintuOpen(String urlsopen) {
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(CommWeb.this)) {
				if (loginok) {
					// The URL goes to handler through a field rather than in the message, so
					// handleMessage reads whatever was stored last.
					urlopens = urlsopen;
					Message msg = handler.obtainMessage();
					msg.what = 201;
					handler.sendMessage(msg);
				} else {
					makeTextinfo("请先登录");
					gologins();
				}
			} else {
				makeTextinfo("当前没有可用网络！");
			}
		}

		// JS调用下载
		@JavascriptInterface
		public void WXFpintuOpenDown(String urlsopen) {
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(CommWeb.this)) {
				// Both the current page address and the requested download address must pass
				// StringCheck.urlOfString before the download dialog is queued.
				if (nowurl != null && StringCheck.urlOfString(nowurl)
						&& StringCheck.urlOfString(urlsopen) == true) {
					downurlapk = urlsopen;
					Message msg = handler.obtainMessage();
					msg.what = 1000;
					handler.sendMessage(msg);
				} 
			} else {
				makeTextinfo("当前没有可用网络！");
			}
		}

		// JS调用充值功能
		@JavascriptInterface
		public void WXFpintucz() {
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(CommWeb.this)) {
				if (loginok) {
					// Starts the recharge screen and reports "200" to JS; with no network "404" is
					// reported and nothing else happens.
					jsgochongzhi();
					sendInfoToJs("200");
				} else {
					makeTextinfo("请先登录");
					gologins();
				}
			} else {
				sendInfoToJs("404");
			}
		}

		@JavascriptInterface
		public void DKwenxuitem(int num) {
			if (!isOwnPage(pageUrl)) return;
			if (isNetworkAvailable(CommWeb.this)) {
				// Without a network the call is ignored and no reply is sent.
				gopid = num;
				Message msg = handler.obtainMessage();
				msg.what = 205;
				handler.sendMessage(msg);
			}
		}
	}

	int gopid = 0;

	/**
	 * Runs on the main thread: 1 shows the error asset, 200 sends tname, 201 sends the
	 * baseopenusername result for urlopens, 205 opens item gopid and 1000 shows the install dialog
	 * for downurlapk.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				mWebView.loadUrl("file:///android_asset/errorhtml.html");
				break;
			case 200:
				userBase();
				sendInfoToJs(tname);
				break;
			case 201:
				openuid = baseopenusername(urlopens);
				sendInfoToJs(openuid);
				break;
			case 205:
				goItem(gopid);
				break;
			case 1000:
				downapkzj(downurlapk);
				break;
			}
		}

	};

	// 获取快捷首页地址且验证更新
	String homeurl = "", AdImg = "", AdActivity = "";

	public void gethomeurl() {
		SharedPreferences userpref = CommWeb.this.getSharedPreferences(
				"commwebhome", 0);
		// The saved home address wins over the built-in default; mHandler writes it after a
		// successful fetch.
		text_urlhaosou = userpref.getString("homeurl",
				"http://www.haosou.com/?src=lm&ls=s4fc7293288");

		updatetime = userpref.getString("updatetime", "0");
		try {
			// Whole hours since the last save; s > 2 needs at least three full hours, so 2.5 hours
			// gives 2 and no fetch. The default "0" makes the first run always fetch, and text
			// that cannot be parsed throws into the empty catch and skips the fetch.
			Long s = (System.currentTimeMillis() - Long.parseLong(updatetime)) / 3600000; // 时差
			if (s > 2) {
				userBase();
				if (isNetworkAvailable(CommWeb.this)) {
					showMainHome();
				}
			}
		} catch (Exception e) {

		}
	}

	// 判断更新首页
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: {
				// Runs on the main thread after showMainHome's background callback, then saves the
				// address with the current time so the next three-hour check starts from now.
				text_urlhaosou = homeurl;
				SharedPreferences commwebhome = getSharedPreferences(
						"commwebhome", 0);
				SharedPreferences.Editor commweb = commwebhome.edit();
				commweb.putString("homeurl", homeurl);
				commweb.putString("updatetime", System.currentTimeMillis() + "");
				commweb.commit();
			}
				break;
			}
		}
	};

	// 获取链接
	public void showMainHome() {
		// tokenBase is called first because the token field is posted as the only form value.
		tokenBase();
		String articleurl = webDomain + webPhp + "m=wenxue" + "&c=" + "webhome"
				+ "&appversion=" + getAppInfo();

		OkHttpClient client = new OkHttpClient();
		FormEncodingBuilder builder = new FormEncodingBuilder();
		builder.add("token", token);

		Request request = new Request.Builder().url(articleurl)
				.post(builder.build()).build();

		Call call = client.newCall(request);
		// enqueue runs the callbacks on an OkHttp worker thread, which is why the result is handed
		// to mHandler instead of touching fields used by the UI here.
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onResponse(Response response)
					throws IOException {
				try {
					JSONObject jo1 = new JSONObject(response.body().string());
					String statuserror = jo1.getString("statuserror");
					// Failures, non-ok status and bad JSON leave homeurl and updatetime unchanged,
					// so the next onCreate past the three-hour mark tries again.
					if (statuserror.equals("ok")) {
						homeurl = jo1.getString("homeurl").trim();
						mHandler.obtainMessage(0).sendToTarget();
					}
				} catch (JSONException e) {

				}
			}

			@Override
			public void onFailure(Request failedRequest, IOException e) {
			}
		});
	}

	// ////全屏部分
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
       // Uses the client recorded in onShowCustomView, because each navigation installs a new
       // xWebChromeClient.
       xwebchromeclient.onHideCustomView();
	}
	

	private class xWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			wv_tv_title.setText(" " +title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// The bar shows during a load and hides once progress reaches 100.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			} else {
				pb.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view,newProgress);
		}

		// 视频全屏播放
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (islandport == true) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			mWebView.setVisibility(View.GONE);
			rl_wv_bottom.setVisibility(View.GONE);
			IsFullscreen=true; //全屏
			// A second full-screen request while one is showing is refused by telling its callback
			// the view is already hidden.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			LayoutState.setFullScreen(CommWeb.this);
			videoview.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			// 记录当前客户端，供返回键退出全屏时使用
			xwebchromeclient = xWebChromeClient.this;
			videoview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (xCustomView == null) {
				return;
			} else {
				LayoutState.cancelFullScreen(CommWeb.this);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				// The page is told its custom view is gone before the view is detached, then the
				// normal layout and the IsFullscreen flag are restored.
				xCustomViewCallback.onCustomViewHidden();
				videoview.removeView(xCustomView);
				xCustomView = null;
				videoview.setVisibility(View.GONE);
				rl_wv_bottom.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.VISIBLE);
				IsFullscreen=false;
			}
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// The poster bitmap and progress view are built on first use and cached per client
			// instance.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(
						getResources(), R.drawable.loadbg);
			}
			return xdefaltvideo;
		}

		@Override
		public View getVideoLoadingProgressView() {
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(CommWeb.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}
	}

	// 首页Url
	private String text_urlhaosou = "http://www.haosou.com/?src=lm&ls=s4fc7293288";
	private String nowurl; //网页当前链接地址
	/**
	 * Marked volatile because it is written on the main thread and read on the bridge thread.
	 */
	private volatile String pageUrl; // 正在显示的网页，只有本站网页可调用WuxifuPt

	public class xWebViewClientent extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			islandport = false;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			islandport = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves full screen, then steps back through page history, and only then calls
		// finish and falls through to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (IsFullscreen) {
				hideCustomView();
				return true;
			}
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_UNKNOWN
				|| keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
