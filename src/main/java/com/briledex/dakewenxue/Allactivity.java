/*
 * Base activity that the app's screens extend, holding the signed-in user's details and shared
 * helpers for server requests, navigation and device queries. userData loads the user's fields
 * from the "userData" preferences, and baocunuserdata writes them back. autoUserData logs in again
 * with remembered credentials and, on success, stores the server's answer through baocunuserdata.
 * postStatus refreshes token and baseUserid before each request, so userid must already be loaded
 * by userData. A static activity stack, shared by every instance, is emptied by finishAllActivity
 * and trimmed by finishActivity.
 */
package com.briledex.dakewenxue;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.briledex.dakewenxue.item.AllItemNav;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.CatchExcep;
import com.briledex.dakewenxue.tools.DBManager;
import com.briledex.dakewenxue.user.Login;
import com.briledex.dakewenxue.user.OpenVip;
import com.briledex.dakewenxue.user.RootBook;
import com.briledex.dakewenxue.user.UserPay;
import com.briledex.dakewenxue.user.Userm;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class Allactivity extends Activity {
	/**
	 * Static, so one stack is shared by every subclass instance in the process.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();//
	// 应用程序的上下文
	public CatchExcep application;
	public long longTime;
	public String username = "";
	public String usernameBase = "";
	public String points = "0.00"; //用户积分
	public String updatetime = "0";
	public String uimg = "";
	public String vipEndTime = "";
	public String isVip= "";
	public String isAuthor= "";
	public String dakewenxueFile = "dakewenxue";// 缓存文件目录：
	/**
	 * Every request URL is built as webDomain + webPhp + query, and isOwnPage matches pages
	 * against webDomain followed by "/".
	 */
	public String webDomain = "http://api.example";//api域名
	// php文件入口
	public String webPhp = "/index.php?";
	public String viptime = "";
	//用户ID 和 经过加密之后的用户ID
	public String userid = "";
	public String nickname = "";
	public String token = "";
	public String baseUserid = "";
	/**
	 * Loaded from preferences by userData; goOpenVip uses it to choose between the Login and
	 * OpenVip screens.
	 */
	public boolean loginok = false;
	
	public boolean isNoImg = false;//是否无图模式
	public static final String broadcastaction = "com.briledex.dakewenxue.broadcast.action";
	
	/**
	 * The cast requires the manifest's application class to be CatchExcep; any other class makes
	 * it throw ClassCastException.
	 */
	public void catchExcep() {
		application = (CatchExcep) getApplication();
		application.init();
		application.addActivity(this);
	}
	//无图模式
	public boolean isNoLoadImg(){
		// Mode 0 is Context.MODE_PRIVATE; the flag is re-read on each call and cached in isNoImg.
		SharedPreferences setting = getSharedPreferences("itemreadsetting",
				0);
		isNoImg   = setting.getBoolean("isNoImg", false);
		return isNoImg;
	}
	
	/**
	 * Reverses the encoding done by baocunuserdata: the username is stored Base64 encoded, and the
	 * key "utime" holds the user ID, Base64 encoded, then encrypted with Basekeyaes and hex
	 * encoded.
	 */
	public void userData() {
		// 载入用户信息
				SharedPreferences userpref = getSharedPreferences(
						"userData", 0);
				String usernames = userpref.getString("username", ""); 
				points = userpref.getString("jine", "0.00");
				username = new String(Base64.decode(usernames.getBytes(), Base64.DEFAULT));
				loginok = userpref.getBoolean("loginok", false);
				updatetime = userpref.getString("updatetime", "0");
				uimg = userpref.getString("uimg", "");
				vipEndTime = userpref.getString("vipendtime", "0");
				String useridbase = userpref.getString("utime", "0");
				nickname = userpref.getString("nickname", "");
				isVip = userpref.getString("isvip", "0");
				isAuthor = userpref.getString("isauthor", "0");
			// With no saved value the default "0" is passed to decrypt; if decrypt or decoding
			// throws, userid keeps its previous value, which starts as "".
			if(useridbase!=null){ //乱码解码
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				String useridbase1 = new String(basekeyaes.decrypt(useridbase));
				byte[] useridbase1bytes = useridbase1.getBytes();
				userid = new String(Base64.decode(useridbase1bytes, Base64.DEFAULT));
			} catch (Exception e) {
				
				
			}
		
		}
			if(userid == null){
				userid = "-1"; 
			}
	}
	
	public void goUserPay(){
		Intent intent = new Intent();
		intent.setClass(Allactivity.this, UserPay.class);
		startActivity(intent);
		flyInto();
	
	}
	
	//用户加密
		public void userBase() {
			// The plaintext joins the current millis and the username, e.g. "1000_amy" at 1000 ms
			// for user amy, so the result differs on every call; on an exception the old value
			// stays.
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				usernameBase = Basekeyaes.bytesToHex(basekeyaes
						.encrypt(System.currentTimeMillis() + "_" + username));
			} catch (Exception e) {
			}
		}
		// 用户ID 经过加密
		public void userIdBase() {
			// Encrypts the plain userid held in the field, so userData must run first for the
			// value to reflect the stored user.
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				baseUserid = Basekeyaes.bytesToHex(basekeyaes
						.encrypt(userid));
			} catch (Exception e) {
			}
		}
		
		//token base
		public void tokenBase() {
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				// Current millis joined to fixed text and encrypted, so each call yields a new
				// token; postStatus calls this before every request.
				token = Basekeyaes.bytesToHex(basekeyaes
						.encrypt(System.currentTimeMillis() + "_"+"briledex.wenxue"));
			} catch (Exception e) {
			}
		}
		
		//如果根据记住我，如果有用户名 则设置默认，重新更新用户信息
		public void UpdateUserData(){
			SharedPreferences pref = getSharedPreferences("userlogindata", 0); 
			boolean isRemember = pref.getBoolean("remember_password", false);
			if(isRemember==true){
			String account = pref.getString("username", "");
			String password = pref.getString("password", "");//基本64
			String oldpaword = new String(Base64.decode(password.getBytes(),
					Base64.DEFAULT));
				 if(!account.equals("")&&account!=null){
					 if(!oldpaword.equals("")&&oldpaword!=null){
						 autoUserData(account,oldpaword);
					 }
				 }
			
			}
		}
		
		//获取用户数据-
		public void autoUserData(final String tusername, final String tpass) {
			Basekeyaes basekeyaes = new Basekeyaes();
			String tname = null;
			String tpwd = null;
			String dakewenxuebase = "";
			try {
				dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis()+"_"+"briledex.wenxue"));
				tname = Basekeyaes.bytesToHex(basekeyaes.encrypt(tusername));
				tpwd = Basekeyaes.bytesToHex(basekeyaes.encrypt(tpass));
			} catch (Exception e) {
			}
			String HTTPURLtj = webDomain + webPhp + "m=user&c=wenxueuser&appversion="+getAppInfo();
			OkHttpClient client = new OkHttpClient();
			FormEncodingBuilder builder = new FormEncodingBuilder();
			builder.add("username", tname);
			builder.add("password", tpwd);
			builder.add("token", dakewenxuebase);
			final Request request = new Request.Builder().url(HTTPURLtj)
					.post(builder.build()).build();
			Call call = client.newCall(request);
			// enqueue runs the callback on an OkHttp worker thread, so baocunuserdata runs off the
			// UI thread; it only writes preferences and touches no views.
			call.enqueue(new Callback() {
				@Override
				public void onResponse(Response response) throws IOException {
					try {
						JSONObject jo1 = new JSONObject(response.body().string());
						int statuserror = jo1.getInt("statuserror");
						// Only statuserror 0 stores data; other codes, JSON errors and network
						// failures leave the saved user data as it was.
						if (statuserror == 0) {
							String userid  =  jo1.getString("userid");
							String nickname =  jo1.getString("nickname");
							String uimg  = jo1.getString("uimg");
							String jine  = jo1.getString("jine");
							String isvip  = jo1.getString("isvip");
							String vipendtime  = jo1.getString("vipendtime");
							String isauthor  = jo1.getString("isauthor");
							// Stores the account name the caller typed, not a name from the
							// response, and marks the user as logged in.
							baocunuserdata(userid,tusername,nickname,uimg,jine,isvip,vipendtime,isauthor,true);
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void onFailure(Request arg0, IOException arg1) {
				}
			});

		}
		
		//保存用户信息
		public void baocunuserdata(String userid,String usernames,String nickname,String uimg,String jine,String isvip,String vipendtime,String isauthor,boolean islogin){
			if(userid==null){
				userid = "-1";
			}
			String namestrBase = new String(Base64.encode(usernames.getBytes(),
					Base64.DEFAULT));
			String useridstrBase = new String(Base64.encode(userid.getBytes(),
					Base64.DEFAULT));
			Basekeyaes basekeyaes = new Basekeyaes();
			try {
				useridstrBase = Basekeyaes.bytesToHex(basekeyaes
						.encrypt(useridstrBase));
			} catch (Exception e) {
			}
				
			SharedPreferences userpref = getSharedPreferences("userData", 0);
			SharedPreferences.Editor edit = userpref.edit();
			edit.putString("username", namestrBase);
			edit.putString("utime", useridstrBase);
			edit.putString("nickname", nickname);
			edit.putString("uimg", uimg);
			edit.putString("jine", jine);
			edit.putString("isvip", isvip);
			// updatetime is reset to the current millis on every save.
			edit.putString("updatetime", System.currentTimeMillis()+"");//每次保存数据都更新时间
			edit.putString("vipendtime",vipendtime);
			edit.putString("isauthor", isauthor);
			edit.putBoolean("loginok", islogin);
			// commit writes synchronously, so the data is on disk before this method returns.
			edit.commit();

		}
		
	/**
	 * Receives the server's statuserror text, or "" when the request fails or the reply is not the
	 * expected JSON.
	 */
	public interface StatusBack {
		void onStatus(String statuserror);
	}

	// POSTs a form (with token and uid) to the server; its statuserror, or "" on a failure, reaches the UI thread.
	public void postStatus(String query, FormEncodingBuilder builder, final StatusBack back) {
		// Order matters: token and baseUserid are regenerated here before they are added to the
		// form, so each request carries a fresh token and the ID of the currently loaded user.
		tokenBase();
		userIdBase();
		builder.add("token", token);
		builder.add("uid", baseUserid);
		Request request = new Request.Builder().url(webDomain + webPhp + query + "&appversion=" + getAppInfo())
				.post(builder.build()).build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			public void onResponse(Response response) throws IOException {
				String status = "";
				try {
					status = new JSONObject(response.body().string()).getString("statuserror");
				} catch (JSONException e) {
				}
				answer(status);
			}

			public void onFailure(Request request, IOException e) {
				answer("");
			}

			// Moves delivery to the UI thread so that StatusBack implementations can update views.
			private void answer(final String status) {
				runOnUiThread(new Runnable() {
					public void run() {
						back.onStatus(status);
					}
				});
			}
		});
	}

	/**
	 * Seeds the navigation table once: when no row has navid "20", it inserts eleven categories,
	 * pairing childNavid[i] with titleListJosn[i]. The two arrays must stay the same length and
	 * aligned. The last entry is "20", so later calls find it and skip the inserts.
	 */
	public void goDBManager() {
		DBManager dbManager = new DBManager(this);
		long aa = dbManager.DataNumAll("wenxuenav", "navid",
				"20");
		if (aa <1) {
			String[] childNavid = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
					"9", "20" };
			String[] titleListJosn = { "推荐", "都市金融", "网络科幻", "神怪医道", "安全探险", "健康养生",
					"教育职能", "古典浪漫", "军事电影", "书籍文摘", "其他" };
			DBManager dbManager1 = new DBManager(this);
			for (int i = 0; i < titleListJosn.length; i++) {
				dbManager1.addNav(childNavid[i], 0, titleListJosn[i], "", "", "",
						"");

			}

		}
		}

	/**
	 * Same exit as onBackPressed: finish, then slide in from the left and out to the right.
	 */
	public void gotofinish(View view) {
		Allactivity.this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	public void goErweima(View view) {
		//二维码
	}
	public void makeTextinfo(String s) {
		// //TEXT信息
		Toast.makeText(Allactivity.this, s, Toast.LENGTH_LONG).show();
	}

	public void makeTextNoNet() {
		// //TEXT信息
		Toast.makeText(Allactivity.this, "当前无可用网络", Toast.LENGTH_LONG).show();
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setTranslucentStatus(boolean is) {
		// Setting is=true ORs in the translucent-status bit; is=false clears only that bit and
		// leaves the other window flags untouched.
		int currentapiVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (currentapiVersion >= 12) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			if (is) {
				winParams.flags |= bits;
			} else {
				winParams.flags &= ~bits;
			}
			win.setAttributes(winParams);
		}
	}
	
	// 获取通知栏高度
	public static int getStatusHeight(Context context) {
		int statusHeight = -1;
		try {
			Class clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
	
	/**
	 * Finishes every non-null entry, then empties the stack so later calls start from nothing.
	 */
	public static void finishAllActivity(){
		for (Activity activity : activityStack) {
			if (activity != null) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
	
	//判断当前activity是否原是activity  mainactivity
	public boolean isTopActivity(Activity acta,String mainactivity){
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		if (cn.getClassName().equals(mainactivity)) {
		return false ;
		}else{
		//不是主Activity
			return true;
		}
	}
	
	/**
	 * Removes the activity from the stack and finishes it unless it is already finishing, so a
	 * repeated call does no harm.
	 */
	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
	
	
	
	// 网页打开文章 DKwenxuitem
	public void goItem(int gopid){
		// Only positive ids open Item, passed as the "pid" extra string; 0 or a negative id does
		// nothing.
		if(gopid>0){
			goActivity(this, Item.class, gopid+"");
		}
	}

	// 网页打开链接时交给页面的加密身份：时间_链接_用户名
	/** Only pages of the app's own server, and its bundled pages, may call a page's bridge. */
	public boolean isOwnPage(String url) {
		// The trailing "/" is required, so a URL that only starts with the domain text, such as
		// webDomain + ".other.net", does not match.
		return url != null && (url.startsWith(webDomain + "/") || url.startsWith("file:///android_asset/"));
	}

	/**
	 * The plaintext is "<millis>_<url>_<username>", encrypted and hex encoded; "" is returned if
	 * encryption throws.
	 */
	public String baseopenusername(String urlopens){
		try {
			return Basekeyaes.bytesToHex(new Basekeyaes().encrypt(System.currentTimeMillis()+"_"+urlopens+"_"+username));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Adds "pid" only when it is non-empty, so targets must cope with the extra being absent; the
	 * intent is started from this activity.
	 */
	public void goActivity(Activity acta,Class<?> actb,String pid){
		Intent intent = new Intent();
		if (pid!= null&&!pid.equals("")) {
			intent.putExtra("pid", pid);
		}
		intent.setClass(acta, actb);
		startActivity(intent);
		flyInto();
	}

	//
	// 创建文件夹dakewenxue
	// num=1 提示文件创建失败的信息
	public void makefilesdcard(int num) {
		// The parent folder is created before "image" because mkdir does not create missing
		// parents; with num 1 the toast is shown only when an exception is thrown.
		try {
			File sd = Environment.getExternalStorageDirectory();
			String path = sd.getPath() + "/dakewenxue"; // 缓存文件目录
			File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			String pathimg = sd.getPath() + "/dakewenxue/image"; // 缓存文件图片目录
			File imgfile = new File(pathimg);
			if (!imgfile.exists()) {
				imgfile.mkdir();
			}
		} catch (Exception e) {
			if (num == 1) {
				makeTextinfo("SD卡不可写或不存在");
			}
		}

	}

	// 获取系统时间
	public String gettime(int num) {
		// num=0 毫秒 num=1 格式yyyy-MM-dd HH:mm:ss
		String time;
		// Any num other than 0 produces the formatted date, so 1, 2 and -1 all give "yyyy-MM-dd
		// HH:mm:ss".
		if (num == 0) {
			// 获取毫秒
			time = System.currentTimeMillis() + "";
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date curDate = Calendar.getInstance().getTime();
			time = formatter.format(curDate);
		}
		return time;
	}

	/**
	 * 应用中使用的方法。 跳转到首页处理方法
	 */
	public void gotomaina(View view) {
		Intent intent = new Intent();
		intent.setClass(Allactivity.this, MainActivity.class);
		startActivity(intent);
		finish();
		flyInto();
	}

	/**
	 * 得到应用程序版本号
	 */
	public String getAppInfo() {
		// Returns null when the package lookup fails; concatenated into a request URL, null
		// becomes the text "null".
		String versionName=null;
		try {
			String pkName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	} 
	
	/**
	 * 获取渠道标示
	 */
	public String InstallChannel() {
		// Returns the "dakewenxueapk_down_qd" meta-data value, or "" when the package is not
		// found.
		String dakewenxueapk_down_qd = "";
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
			dakewenxueapk_down_qd = appInfo.metaData.getString("dakewenxueapk_down_qd");

		} catch (PackageManager.NameNotFoundException e) {
		}
		return dakewenxueapk_down_qd;
	}
	
	// androidManifest.xml -Metadata 标签获取渠道号
	/**
	 * 手机登录唯一码
	 */
	public String phoneCode() {
		// Prefers the telephony device id and falls back to ANDROID_ID when that id is null or
		// reading it throws SecurityException.
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String szImei = null;
		try {
			szImei = TelephonyMgr.getDeviceId();
		} catch (SecurityException e) {// 新系统不再向应用提供 IMEI
		}
		if (szImei == null) {
			szImei = android.provider.Settings.Secure.getString(getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		return szImei;
	}

	/**
	 * 判断网络是否可用设置
	 */
	public boolean isNetworkAvailable(Activity activity) {
		// Returns true as soon as any network reports CONNECTED, and false when there is no
		// connectivity service or no network is connected.
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理） 
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象 
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 动态设置listview的高度
	 * 
	 * @param listView
	 */
	public static void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(1, 1);// 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1))
					+ listView.getPaddingTop() + listView.getPaddingBottom();

			listView.setLayoutParams(params);

		}
	}

	/**
	 * Page 1 or below gives 0; a later page gives (pagenum − 1) × 10 − 2, e.g. page 3 gives 18.
	 */
	public static int  listViewHeightTen(ListView listView,int pagenum){
		int srcollnum = 0;
		int prenum = 0;
		if (pagenum<=1) {
			pagenum = 1;
		}else{
			prenum = 2;
		}
		srcollnum = (pagenum-1) *10-prenum;
		return srcollnum;
	}
	
	
	// 点击代课vip
	public void goOpenVip(View view) {
		// Users who are not logged in are sent to Login instead of OpenVip.
		if(!loginok){
			startActivity(new Intent(this, Login.class));
			flyInto();
		}else{
			startActivity(new Intent(this, OpenVip.class));
			flyInto();
		}
	}
	
	
	// 底部 首页 点击事件
	public void goFootTomain(View v) {
		// Finishes this screen only when MainActivity is not in front, per isTopActivity's
		// inverted result.
		if(isTopActivity(this, "com.briledex.dakewenxue.MainActivity")){
			finish();
			flyOut();
		}
		}

	// 底部-分类 点击事件
	public void goFootToAll(View v) {
		// Starts the target first, then finishes this screen unless MainActivity is in front, then
		// applies the forward slide; goFootToUser and goFootToRoot follow the same order.
		Intent intent = new Intent();
		intent.setClass(this, AllItemNav.class);
		startActivity(intent);
		if(isTopActivity(this, "com.briledex.dakewenxue.MainActivity")){
			finish();
		}
		flyInto();
		}

	// 底部-我的 点击事件
	public void goFootToUser(View v) {
		Intent intent = new Intent();
		intent.setClass(this, Userm.class);
		startActivity(intent);
		if(isTopActivity(this, "com.briledex.dakewenxue.MainActivity")){
			finish();
		}
		flyInto();
		}

	// 底部-书架 点击事件
	public void goFootToRoot(View v) {
		Intent intent = new Intent();
		intent.setClass(this, RootBook.class);
		startActivity(intent);
		if(isTopActivity(this, "com.briledex.dakewenxue.MainActivity")){
			finish();
		}
		flyInto();
		}
	
	// 判断指定的Activity是否在前台运行 Activity activity 上下文 className 类的全称
	// 返回 true：是在前台 false：没在前台
	public boolean isForeground(Activity activity,String className) {

   // Returns false for a missing context or an empty name, and true only when the front task's top
   // activity has exactly this class name.
   Context context = activity.getApplicationContext();	
		if (context == null || TextUtils.isEmpty(className)) {
			return false;
		}

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (className.equals(cpn.getClassName())) {
				return true;
			}
		}

		return false;
	}
	
	
	// 判断手机是否安装某个应用
	// Context context,String packageName 上下文，安装包
	// isAvailable true 已经安装 false 没有安装
		public boolean isAvilible(Context context, String packageName) {
		// Compares package names ignoring case and scans the full installed list.
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			String pn = pinfo.get(i).packageName;
			if (pn.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}
	
//右进左出
	public void flyInto() {
		// Must be called right after startActivity or finish for the slide animation to apply.
		this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

//左进右出
	public void flyOut(){
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	// 点击物理键关闭页面
	@Override
	public void onBackPressed() {
		// Overrides the default Back handling without calling super, finishing with the reverse
		// slide.
		Allactivity.this.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right); 
		
	}
}
