/*
 * Shows an author's profile screen: it fetches the author's details, pages through the author's
 * item list, and opens an item's detail screen when a row is tapped. Network work runs on
 * background threads and OkHttp callbacks. These store results in fields and post numbered
 * messages to mHandler, so view updates happen on the main thread. The order is fixed: the profile
 * response fills authorUid and the other author fields, message 101 renders them and requests page
 * 1, and each page's rows arrive through message 0 and are appended to chatList. Message 301
 * retries a page whose JSON could not be read, and 404 shows a failure toast.
 */
package com.briledex.dakewenxue.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.NetImageShow;
import com.briledex.dakewenxue.tools.SystemBarTintManager;
import com.briledex.dakewenxue.tools.ToRundImg;
import com.briledex.dakewenxue.user.OpenAuthorItemList;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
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

public class ItemAuthor extends Allactivity{
	
	private ScrollView aa_sl_txt;

	
	
	private Context mContext;
	
	private ImageView  tl_ib_close,tl_iv_add;

	
	/**aa_ 专栏 开始**/
	private ImageView     aa_iv_authorlogo;//作者头像
	private TextView   aa_iv_authorname; //作者昵称
	private TextView   aa_iv_authortxt,aa_tv_sctitle;//签名 ，收藏标题
	private RelativeLayout aa_fl_onclick;//收藏点击
	private TextView   aa_iv_authortime;//签约时间
	private TextView au_tv_jine;//收益
	private TextView   am_tv_chapter;//专栏章节
	private ListView am_lv_webshow;
	private TextView   am_tv_loadmore;
	
	/**
	 * Filled by the profile response on the OkHttp callback thread and read on the main thread
	 * only after message 101 is handled; authorUid stays null until then and is used both in the
	 * page URL and when opening the author's list.
	 */
	private String authornickname,authorareward,authoruimg,authorvips,authorbonds,authortimes,authortxt,totalsnum,authorUid;

	private List<ArticleJson> list;
	/**
	 * Holds every row loaded so far, across pages; the adapter is rebuilt over this list on each
	 * page.
	 */
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	// 网络线程解析出的本页作品，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	// 下一页的请求还没有结果时为true
	boolean loadingMore = false;
	private ItemListImgAdapt adapter = null;
	private String pid=null;
	/**
	 * Current and last page numbers as strings from the server; both start empty, so they compare
	 * equal before any page has loaded.
	 */
	private String PageNum="",pagesize="";
	private String itemShow = "no";
	String[] from = {"title","fufei","price","pid"};
	/**
	 * Stays 0 when the "pid" extra is missing or not a number, and is then sent as id "0".
	 */
	private long proid =0;
	/**
	 * Counts every feed row parsed across all pages; itemListViewHeight uses it for the divider
	 * count.
	 */
	int loadnums =0;
	int tuijiannums =0;
	int twoLoadnum=0;
	/**
	 * Counts every call to netArticle since creation, successful or not, and caps the 301 retries
	 * at 20.
	 */
	int reLoadNum=0;
	/**
	 * Page number of the most recent request, so a 301 retry asks for the same page again.
	 */
	String reloadpagenum="";
	    @Override
		    protected void onCreate(Bundle savedInstanceState) {
		        super.onCreate(savedInstanceState);
		        
		        // A tinted status bar is only set up on API 19 and above.
		        if (Build.VERSION.SDK_INT >= 19) {
		        	setTranslucentStatus(true);
		            SystemBarTintManager tintManager = new SystemBarTintManager(this);
		            tintManager.setStatusBarTintEnabled(true);
		            tintManager.setStatusBarTintResource(R.color.text_b25459);//通知栏所需颜色
		        }
		        setContentView(R.layout.article_author);
		        aa_sl_txt =(ScrollView)findViewById(R.id.aa_sl_txt);
		        // The scroll panel starts hidden; scrollShow later fades it in or out.
		        aa_sl_txt.setVisibility(View.GONE);
		        
		        aa_iv_authorlogo=(ImageView)findViewById(R.id.aa_iv_authorlogo);//作者头像
		        aa_iv_authorname=(TextView)findViewById(R.id.aa_iv_authorname);//作者昵称
		        aa_iv_authortxt=(TextView)findViewById(R.id.aa_iv_authortxt);//签名

		        aa_fl_onclick =(RelativeLayout)findViewById(R.id.aa_fl_onclick);//收藏点击

		        
		        aa_tv_sctitle=(TextView) findViewById(R.id.aa_tv_sctitle);
		        aa_iv_authortime=(TextView)findViewById(R.id.aa_iv_authortime);//签约时间
		        au_tv_jine=(TextView)findViewById(R.id.au_tv_jine);
		        am_tv_chapter=(TextView)findViewById(R.id.am_tv_chapter);//专栏章节
		       
		        tl_ib_close=(ImageView)findViewById(R.id.tl_ib_close);
		        tl_iv_add =(ImageView)findViewById(R.id.tl_iv_add);
		        am_lv_webshow	=(ListView) findViewById(R.id.am_lv_webshow);
		        
		        am_tv_loadmore=(TextView)findViewById(R.id.am_tv_loadmore);
		        am_tv_loadmore.setOnClickListener(new View.OnClickListener(){
			       		@Override
			    		public void onClick(View arg0) {
							// A click while a page request is pending is ignored, so the same next
							// page is not requested twice.
							if (loadingMore) { // 这一页正在加载，等它的回答
							} else if (!PageNum.equals(pagesize)) {
								loadingMore = true;
								twoLoadnum += 1;
								articleListShow( String.valueOf((Long.parseLong(PageNum)+1)));
							}else{
								am_tv_loadmore.setVisibility(View.GONE);
							}
			    		}});
		        
		        // A rounded default avatar is shown until the author's own image, if any, is
		        // loaded by logoBitMap.
		        Bitmap bmpxt = ((BitmapDrawable) getResources().getDrawable(R.drawable.user_logo)).getBitmap();
		        aa_iv_authorlogo.setImageBitmap(ToRundImg.toRoundCornerw(bmpxt,100));
		      
		        aa_fl_onclick.setOnClickListener(new View.OnClickListener(){
		       		@Override
		    		public void onClick(View arg0) {
		    			goOpenAuthorList();
		    		}});
		        
		        // A missing or non-numeric extra is swallowed here, leaving pid null or unparsed
		        // and proid at 0.
		        try {
					pid=getIntent().getStringExtra("pid");
					proid = Long.parseLong(getIntent().getStringExtra("pid"));
				} catch (Exception e) {
				}
		        
		        
		        // Fades the scroll panel out over the full screen height; scrollShow hides it when
		        // the animation ends.
		        tl_ib_close.setOnClickListener(new View.OnClickListener(){
		       		@Override
		    		public void onClick(View arg0) {
		       			DisplayMetrics dm = new DisplayMetrics();  
		       			getWindowManager().getDefaultDisplay().getMetrics(dm);    
		       			int screenHeight = dm.heightPixels;  
		       			scrollShow(0,aa_sl_txt,screenHeight);
		    		}});
		        

		        
				// Without a network the screen finishes at once, but the code below still runs, so
				// the receiver is registered and onDestroy has one to unregister.
				if(isNetworkAvailable(this)){
			     	 netauthorth();
			    }else{
			    	finish();
			    	makeTextinfo("当前没有可用网络");
			    }
				
				// Any broadcast with this action finishes this screen through MyReceiver.
				myReceiver = new MyReceiver(); 
				IntentFilter filter = new IntentFilter(); 
				filter.addAction("com.briledex.dakewenxue");    //只有持有相同的action的接受者才能接收此广播 
				registerReceiver(myReceiver, filter); 


		    }
		   

		   /**
		      * Handler:跳转到不同界面
		      */
		     private Handler mHandler = new Handler() {
		         // Runs on the thread that created the Handler, the main thread here, so view
		         // updates from network callbacks are safe to make in it.
		         @Override
		         public void handleMessage(Message msg) {
		             super.handleMessage(msg);
		             // Every message except 301 ends the pending page request; 301 leaves the flag
		             // set because it starts a retry of the same page.
		             if (msg.what != 301) {
		                 loadingMore = false;
		             }
		             switch (msg.what) {
		                 case 0:
		                	 // msg.obj is the fresh per-response list built in netArticle, so it
		                	 // is copied into chatList here on the main thread.
		                	 chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
		                	 ListViewShow();
		                	 loadnums += 1;
		                	
		                     break;
		                 case 101://作者信息
		                	 // The author fields are all set before 101 is posted, and the page
		                	 // request is started only here so authorUid is available for its URL.
		                	 wAuthorData(authornickname,authortxt,totalsnum,authoruimg,authortimes,authorareward);
		                	 articleListShow("1");
		                	 
		                     break;
		                     
		                 case 301: //第二次请求
		                 	// Retries stop once 20 page requests in total have been made; the
		                 	// pending flag then stays set.
		                 	if(reLoadNum < 20){
		                 		articleListShow(reloadpagenum);
		                 	}
		                     break; 	 
		                     
		                 case 404:
		                	 makeTextinfo("获取数据失败");
		                	 break;
		             }   
		     } 
		 };
		 
		 /**
		  * authorUid is null if the profile has not loaded yet.
		  */
		 public void goOpenAuthorList(){
		 	Intent intent = new Intent();//获取下一个类
		    intent.putExtra("leimu", "yournav");
		    intent.putExtra("userid", authorUid);
		    intent.setClass(this, OpenAuthorItemList.class);       
		    startActivity(intent);
		    flyInto();
		  }
		 
		 /**
		  * Passes proid as text, which is "0" when the pid extra could not be parsed.
		  */
		 public void goareward(View view){
		 	goActivity(this,Areward.class,String.valueOf(proid));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		 }
		 

		 /**
	      * 初始化作者头像
	      */
		 public void logoBitMap(String urlimg){
				// Loads the image asynchronously into the avatar view; the boolean is passed
				// through to NetImageShow as given.
				NetImageShow it= new  NetImageShow(aa_iv_authorlogo,true);
				it.execute(new String[]{urlimg});
			}
		 

		 /**
	      * 获取作者数据
	      */
		 public void netauthorth(){
			 // goAuthorData itself only enqueues the call; this thread turns any exception thrown
			 // while building the request into a 404 message.
			 Thread netgoAuthorData = new Thread(new Runnable() {
		            public void run() {
			         	 try {
			         		goAuthorData();
			 			 } catch (Exception e) {
			 				 
			 				mHandler.obtainMessage(404).sendToTarget();
			 			 }
		            }
		            
		        });
			 netgoAuthorData.start();
		 }
		 

		 
		 /*
	      * 加载作者信息
	      */
	     public void goAuthorData(){
	     	Basekeyaes basekeyaes = new Basekeyaes();
	     	String dakewenxuebase = "";
	     	try {
	     		// The token is the hex of the encrypted "<millis>_briledex.wenxue", so each request
	     		// carries a fresh timestamp. If encryption throws, the token stays empty and this
	     		// request is still sent, while netArticle reports 404 and stops instead.
	     		dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(String.valueOf(System.currentTimeMillis())+"_briledex.wenxue"));
			 } catch (Exception e) {
			 }
	    	// The profile request is a form POST carrying the item id and the token.
	    	String HTTPURLtj =webDomain+webPhp+"m=wenxue&c=author";
	        OkHttpClient client = new OkHttpClient();
	        FormEncodingBuilder builder = new FormEncodingBuilder();  
	    	builder.add("id",String.valueOf(proid));
	    	builder.add("token",dakewenxuebase);
	    	Request request = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();
			 Call call = client.newCall(request);
			 call.enqueue(new Callback() {
			 @Override
			 public void onResponse(Response response) throws IOException {
			 JSONObject jo1;
			 try {
			   jo1 = new JSONObject(response.body().string());
			   // Only the status "ok" stores the author fields and moves on to message 101; any
			   // other status posts 404.
			   if(jo1.getString("statuserror").equals("ok")){
						authornickname=jo1.getString("nickname");
						authorareward=jo1.getString("areward");
						authoruimg=jo1.getString("uimg");
						authorvips=jo1.getString("vips");
						authorbonds=jo1.getString("bonds");
						authortimes=jo1.getString("times");
						authortxt =jo1.getString("txt");
						totalsnum =jo1.getString("totalsnum");
						authorUid=jo1.getString("uid");
					 	mHandler.obtainMessage(101).sendToTarget();
	                 }else{
	                	 mHandler.obtainMessage(404).sendToTarget();
	                }

			 } catch (JSONException e) {
			 }
			 }
			 @Override
			 public void onFailure(Request request, IOException exception) {
				 // A transport failure shows the same toast as a server error.
				 mHandler.obtainMessage(404).sendToTarget();
			 }
			 });
		 }
		 
		 /**
		  * Runs on the main thread from message 101 with the stored author fields.
		  */
		 public void wAuthorData(String nicknames,String txt,String nums,String uimg,String intime,String jiangjin){
				aa_iv_authorname.setText(nicknames);
				aa_iv_authortxt.setText(txt);
				
				am_tv_chapter.setText("共"+nums+"篇");
			
				aa_iv_authortime.setText("签约时间："+intime);
				// An empty reward leaves the reward label as it was in the layout.
				if(!jiangjin.equals("")){
					au_tv_jine.setText("共获得打赏：￥"+jiangjin+"元");
				}
			
				// An empty image URL keeps the rounded default avatar set in onCreate.
				if(!uimg.equals("")){
					try{//为了这图出问题也不影响其它文件执行
						logoBitMap(uimg);
					}catch (Exception err){}
				}
			}
		 
		 /*
	      * 作者文章列表
	      */
	     private void articleListShow(String loadpagenums) {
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
	     
	 	 /**
	     * @param loadpagenums 页号
	     */
	     private void netArticle(String loadpagenums) {
	    	 // Counted before the token is built, so failed attempts also count toward the retry
	    	 // cap.
	    	 reLoadNum += 1;
	    	 reloadpagenum = loadpagenums;
	    	 Basekeyaes basekeyaes = new Basekeyaes();
		     String dakewenxuebase = "";
		     try {
		     	 	dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(String.valueOf(System.currentTimeMillis())+"_briledex.wenxue"));
			     } catch (Exception e) {
			    	 mHandler.obtainMessage(404).sendToTarget();
			    	 return;
			   }
	    	
	    	// The page request is a GET with all parameters in the query string, including
	    	// authorUid from the profile response.
	    	final String articleurl =webDomain+webPhp+"m=wenxue&c=author&f=itemli&token="+dakewenxuebase+"&page="+loadpagenums+"&id="+authorUid+"&appversion="+getAppInfo();
	    	list = new ArrayList<ArticleJson>();

	 		OkHttpClient client = new OkHttpClient(); 
	 		Request request = new Request.Builder().url(articleurl).build();  
	 		Call call = client.newCall(request); 
	  	
	 		call.enqueue(new Callback()
	     	{ 
	     		@Override
	     		public void onResponse(Response response) throws IOException { 
	     		// A new list per response, handed to the main thread through message 0, so rows
	     		// are never added to chatList from this thread.
	     		pageRows = new ArrayList<HashMap<String, Object>>();
	     		JSONObject jo1; 
	     		try {
		     			jo1 = new JSONObject(response.body().string());
		     			
		     			
		     			if(jo1.getString("statuserror").equals("ok")){
		     			// Both page fields are set here on the callback thread before message 0 is
		     			// posted and read on the main thread.
		     			PageNum=jo1.getString("PageNum").trim();  //当前页码
		     			pagesize=jo1.getString("PageSize").trim(); //结束页码
		     			
		     			JSONObject paramz = jo1.getJSONObject("paramz");
		     			JSONArray ja = paramz.getJSONArray("feeds");
		     			for(int i=0;i<ja.length();i++){
				     			// 逐项读取字段，缺少字段时按解析失败处理
				     			JSONObject data = ja.getJSONObject(i).getJSONObject("data");
				     			// Reads subject, isvip, price and pid for each feed; getString
				     			// throws on a missing key, which sends the whole page to the 301
				     			// retry path.
				     			addTextToList(data.getString("subject").trim(), data.getString("isvip").trim(),//是否vip文章 2是vip文章
				     					data.getString("price").trim(), ja.getJSONObject(i).getString("pid").trim());
				     			tuijiannums +=1;
	     		        	}
		     			
	     		        }else{
	     		        	mHandler.obtainMessage(404).sendToTarget();
	     		        	return;
	     		        }
	     		} catch (JSONException e) {
						// Rows already parsed for this page are dropped, since pageRows is rebuilt
						// when the retry's response arrives.
						mHandler.obtainMessage(301).sendToTarget();//改成第二次请求article数据
					 return;
	     		}
	     		
			    // Reached only when the status was "ok" and every row parsed.
			    mHandler.obtainMessage(0, pageRows).sendToTarget();

	     		
	     		} 
	     		@Override 
	     		public void onFailure(Request request, IOException exception) { 
	     				mHandler.obtainMessage(404).sendToTarget();//判断所有判断都失败时提示
	     		} 
	     		}); 
	     }
	     
	     
	     /**
	      * Each row map uses the same keys as the from array, which the adapter reads.
	      */
	     protected void addTextToList(String title,String fufei,String price,String listProId) {  
	         HashMap<String,Object> map = new HashMap<String,Object>();  
	         map.put("title", title);  
	         map.put("fufei", fufei);  
	         map.put("price", price);  
	        map.put("pid", listProId); 
	        
	         pageRows.add(map);  
	     }  
	     
	     private void ListViewShow() {
	    		// Hides the load-more button once the last page has arrived.
	    		if(PageNum.equals(pagesize)){
	    			am_tv_loadmore.setVisibility(View.GONE);
	    		}
	    		
	    		// The adapter is recreated over the whole chatList on every page, not only the new
	    		// rows.
	    		adapter =new ItemListImgAdapt(this, chatList, from, 1,isNoLoadImg());
	    		am_lv_webshow.setAdapter(adapter);
	    		 am_lv_webshow.setOnItemClickListener(new AdapterView.OnItemClickListener(){  
	    	            @Override  
	    	            public void onItemClick(AdapterView<?> adapterView, View view,  int position, long rowid) { 
	    	            	view.setBackgroundResource(R.color.text_fcefe4);
	    	            	TextView pt_item_list_pid=(TextView)view.findViewById(R.id.pt_item_list_pid);
	    	            	// The item id is read from the row's hidden pid text view rather than
	    	            	// from chatList by position.
	    	            	String ids = pt_item_list_pid.getText().toString().trim();
			       			getpro(ids);
	    	            }} );   
	    	}
	     
	     /**
	      * 打开文章详情
	      */
	    private void getpro(String ids){
	    	Intent intentBroad=new Intent();  
			intentBroad.setAction("com.briledex.dakewenxue");  
			intentBroad.putExtra("itemFinish", "itemFinishok");   
	        // Opens the item detail screen with the tapped row's pid and isList set to 1.
	        Intent intent2 =new Intent();
	        intent2.putExtra("pid", ids);
	        intent2.putExtra("isList", 1);
	        intent2.setClass(this, Item.class);       
	        startActivity(intent2);
	        
	        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    }
	    
	   
	    /**
	      *把文章转为可滚动
	      */
	    private void showArticle(){
	    	// Uses the screen height as the panel's height after the fade-in.
	    	DisplayMetrics dm = new DisplayMetrics();  
   			getWindowManager().getDefaultDisplay().getMetrics(dm);    
   			int screenHeight = dm.heightPixels;  
   			
	    	scrollShow(1,aa_sl_txt,screenHeight);
	    }
	    
	    /**
	      *透明度效果
	      */
	    private void scrollShow(final int num,final View view,final int screenHeight){
    		Animation aa;
    		// 0 fades from opaque to transparent; any other value fades in.
    		if(num==0){
    		 aa = new AlphaAnimation(1,0);
    		}else{
    			aa = new AlphaAnimation(0,1);
    		}
    		// Each fade starts after 300 ms and lasts 2000 ms.
    		aa.setDuration(2000);
    		aa.setStartOffset(300); 
    		aa.setAnimationListener(new Animation.AnimationListener() {  
                      
                    // 补间动画开始执行时调用  
                    @Override  
                    public void onAnimationStart(Animation arg0) {
                    	
                    }  
                      
                    // 补间动画重复时执行  
                    @Override  
                    public void onAnimationRepeat(Animation arg0) {  
                        
                    }  
                      
                    // 补间动画结束时执行  
                    @Override  
                    public void onAnimationEnd(Animation arg0) {  
                  	  	//主要代码在这
                    	int left = view.getLeft();  
                    	int top = view.getTop();  
                    	int width =  view.getWidth();  
                    	int heights =  screenHeight;  
                    	  
                    	view.clearAnimation();   
                    	// The animation is cleared first, then the view is laid out at its current
                    	// left, top and width with the screen height as its height.
                    	view.layout(left, top, left + width, top + heights);
                    	// Only a fade-out hides the view; a fade-in leaves it in whatever
                    	// visibility it already had.
                    	if(num==0){
                    		view.setVisibility(View.GONE);
                    	}
                    }  	
            }); 
    		view.startAnimation(aa);
    	}
	    

	    
	    /**
	      *动态改变ListView高度
	      */
	    private void itemListViewHeight(){
	    	// Without an adapter there are no rows to measure, so the height is left unchanged.
	    	ListAdapter listAdapter = am_lv_webshow.getAdapter();
	    	if (listAdapter == null) {
	    	    return;
	    	}
	    	// Each row is inflated and measured unconstrained; example: three rows of 100 px with
	    	// a 2 px divider and tuijiannums 3 gives 300 + 2 × 2 = 304 px.
	    	int totalHeight = 0;
	    	for (int i = 0; i < listAdapter.getCount(); i++) {
	    	    View listItem = listAdapter.getView(i, null, am_lv_webshow);
	    	    listItem.measure(0, 0);
	    	    totalHeight += listItem.getMeasuredHeight();
	    	}

	    	ViewGroup.LayoutParams params = am_lv_webshow.getLayoutParams();
	    	params.height = totalHeight
	    	          + (am_lv_webshow.getDividerHeight() * (tuijiannums - 1));
	    	
	    	// The cast assumes the ListView's parent supplies margin layout params.
	    	ViewGroup.MarginLayoutParams  mp = (ViewGroup.MarginLayoutParams) params;  
	        mp.setMargins(10, 10, 10, 10);//根据需要增大margin就行了。把原来距离设大一点  
	    	am_lv_webshow.setLayoutParams(params);
	    }
	    
	    MyReceiver myReceiver; 
	    @Override
	    protected void onDestroy() { 
	        super.onDestroy(); 
	        // Pairs with the registration in onCreate, which runs even when the screen finishes
	        // for lack of network.
	        unregisterReceiver(myReceiver); 
	    } 
	    
	    public class MyReceiver extends BroadcastReceiver 
	    { 
	      @Override 
	      public void onReceive(Context context, Intent intent) { 
	    	  // Any matching broadcast closes this screen; the intent's extras are not read.
	    	  finish();
	      } 
	     
	    }
}
