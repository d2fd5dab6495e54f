/*
 * Shows either the reading history kept in the local footpro table or the user's favorites, which
 * are fetched page by page from the server. The leimu intent extra chooses the mode: "stroes"
 * means favorites, and any other value or none means history. Both modes fill the same chatList
 * through one ItemListImgAdapt. History pages are read synchronously from DBManager, while
 * favorites arrive on an OkHttp callback thread and are handed to mHandler, which appends them on
 * the main thread. Tapping a row offers to open the article in Item or to delete the entry, either
 * locally or through a server request.
 */
package com.briledex.dakewenxue.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.index.ArticleJson;
import com.briledex.dakewenxue.item.Item;
import com.briledex.dakewenxue.item.ItemListImgAdapt;
import com.briledex.dakewenxue.tools.Basekeyaes;
import com.briledex.dakewenxue.tools.DBManager;
import com.briledex.dakewenxue.tools.DialogShow;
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

public class MyFootList extends Allactivity{
	private ListView am_lv_webshow;
	private TextView am_tv_loadmore;
	private TextView bt_loading_maxtext;
	private TextView bt_loading_text;
	private List<ArticleJson> list;
	/**
	 * Total page count as a decimal string, compared as text with PageNum to decide whether
	 * another page exists. getFootData sets it in history mode; in favorites mode it comes from
	 * the server's PageSize.
	 */
	private String pagesize = "";
	/**
	 * Last page loaded, as a string. It is advanced locally after each history page and
	 * overwritten by the server's PageNum for favorites.
	 */
	private String PageNum = "1";
	String[]  articleArr;
	int loadnums = 0;
	int twoLoadnum = 0;
	Long navId = 0L;
	/**
	 * Rows shown by the list, each map holding the keys named in from. The adapter is bound to
	 * this list object, so replacing the list requires ListViewShow to rebuild the adapter.
	 */
	private ArrayList<HashMap<String,Object>> chatList = new ArrayList<HashMap<String,Object>>();
	// 网络线程解析出的本页收藏，交给主线程加入chatList
	private ArrayList<HashMap<String, Object>> pageRows;
	int scrollheight = 0;
	View listViewLi;
	TextView pt_item_list_pid;
	int islist = 0;
	/**
	 * Counts favorites rows parsed from server replies. getFootData declares a local of the same
	 * name, so history rows never change this field.
	 */
	long datanums = 0;
	/**
	 * Incremented on every netArticle call and never reset here, so the retry cap in mHandler
	 * counts normal page loads as well as retries.
	 */
	int reLoadNum = 0;
	String reloadpagenum = "";
	private TextView  tl_tv_title;
	ImageView tl_iv_add;
	String  leimuSetting;
	@SuppressWarnings("deprecation")
	@Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mylist);		 
        TextView  tl_tv_righttitle = (TextView)findViewById(R.id.tl_tv_righttitle);
        tl_tv_righttitle.setVisibility(View.GONE);
        userData();
        am_lv_webshow = (ListView)findViewById(R.id.am_lv_webshow);
        // Builds the adapter over the still-empty chatList first, so mHandler's
        // notifyDataSetChanged has an adapter when the first favorites page arrives.
        ListViewShow();
        bt_loading_text = (TextView)findViewById(R.id.bt_loading_text);
        bt_loading_maxtext = (TextView)findViewById(R.id.bt_loading_maxtext);
        LinearLayout  um_ll_edit = (LinearLayout)findViewById(R.id.um_ll_edit);
        um_ll_edit.setVisibility(View.GONE);
        // Same view as bt_loading_text, used as the load-more indicator.
        am_tv_loadmore = (TextView)findViewById(R.id.bt_loading_text);
        am_lv_webshow.setOnScrollListener(new OnScrollListener() { 
            public void onScrollStateChanged(AbsListView view,int scrollState) {    
                switch (scrollState) {    
                case OnScrollListener.SCROLL_STATE_IDLE:    //当停止滚动时
                    if(view.getLastVisiblePosition() == (view.getCount() - 1)){    
                    // 滚动到底部    
                	if(!PageNum.equals(pagesize)){
                		scrollheight = listViewHeightTen(am_lv_webshow,Integer.parseInt(PageNum)+1);
	                	am_tv_loadmore.setVisibility(View.VISIBLE);
	                	twoLoadnum++;
	                	if(islist==0){
	                		// History pages load synchronously, so PageNum is advanced right
	                		// after. In favorites mode PageNum is left for the server reply to
	                		// set.
	                		articleListShow(String.valueOf(Long.parseLong(PageNum) + 1));
	                		PageNum = String.valueOf(Integer.parseInt(PageNum) + 1);
	                	}else{
	                		netArticle(String.valueOf(Long.parseLong(PageNum) + 1));	
	                	}
                	}else{
                		am_tv_loadmore.setVisibility(View.GONE);
                	}
                }    
                break;    
            }                
        }    
        public void onScroll(AbsListView view, int firstVisibleItem,    
            int visibleItemCount, int totalItemCount) {    
        }
        }); 
        tl_tv_title = (TextView)findViewById(R.id.tl_tv_title); 
        tl_iv_add = (ImageView)findViewById(R.id.tl_iv_add);    
       
        try{
        	leimuSetting  = getIntent().getStringExtra("leimu");
        }catch(Exception e){
        	 
        }
        // If the extra is missing or reading it fails, the screen falls back to history mode.
        if(leimuSetting==null){ 
        	leimuSetting = "zuji";
        }
        if(leimuSetting.equals("stroes")){//收藏
        	islist = 1;
        	tl_tv_title.setText("我的收藏"); 
        	netArticle("1");
        }else{
        	islist = 0;
        	tl_iv_add.setImageDrawable((BitmapDrawable)getResources().getDrawable(R.drawable.ic_w_clear)); 
        	tl_tv_title.setText("我的足迹");  
        	getFootData();
        }
        // The clear-all action is attached in both modes.
        tl_iv_add.setOnClickListener(new  OnClickListener(){
			@Override
			public void onClick(View v) {
				clearFoot();
			}
        });
	}
	
	DBManager dao;
	/**
	 * Counts the rows in footpro, derives pagesize from that count, and shows page 1, or shows the
	 * empty-state text when there are no rows.
	 */
	public void getFootData(){
        dao = new DBManager(this);
        long  datanums = dao.DataNumAllB("footpro"); 
        if(datanums>0){ 
        	bt_loading_maxtext.setVisibility(View.GONE); 
        	// Rounds the page count up at the 20 rows a page of DBManager.GradesFootList: 45 rows give 3
        	// pages and 40 rows give 2.
        	if(datanums%20>0){
        		pagesize = String.valueOf(datanums/20+1);
        	}else{
        		pagesize = String.valueOf(datanums/20);
        	}
        	articleListShow("1"); 
        }else{
        	bt_loading_maxtext.setVisibility(View.VISIBLE);
        } 
	}
	
	public void clearFoot(){ 
        DialogShow.Builder builder = new DialogShow.Builder(MyFootList.this);
        builder.setMessage("删除阅读记录？");
        builder.setTitle("温馨提示");
        builder.setNegativeButton("取消", 
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss(); 
                    }
                });
 
        builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss(); 
                                   new DBManager(MyFootList.this).deltabData("footpro");
                                   makeTextinfo("清理数据成功");
                                   gomyfoot();
                             }
              }); 
        builder.create().show();
	}
	
	public void gomyfoot(){
		// The new intent carries no leimu extra, so the restarted screen always opens in history
		// mode and shows the now-empty table.
		Intent  intent = new Intent(MyFootList.this,MyFootList.class);
		startActivity(intent);
		MyFootList.this.finish();
		flyInto();
	}
	 
	public void articleListShow(String loadpagenums){ 
		// Replaces chatList with what GradesFootList returns for that page, which is why
		// ListViewShow must rebind the adapter.
		chatList = dao.GradesFootList(Integer.parseInt(loadpagenums),"");
		ListViewShow();
		am_tv_loadmore.setVisibility(View.GONE);
	}
	public ItemListImgAdapt adapter = null;
	
	public void ListViewShow(){ 
		adapter = new ItemListImgAdapt(this, chatList, from, 1,isNoLoadImg());
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setSelected(true);
		// Restores the position that the scroll listener computed with listViewHeightTen. It stays
		// 0 until a page has been loaded by scrolling.
		am_lv_webshow.setSelection(scrollheight);
		setListViewHeight(am_lv_webshow);
		am_lv_webshow.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Stores the tapped row's view and position. The later delete paths act on these
				// fields rather than looking the row up by pid.
				listViewLi = view;
				listviewonId = position;
				pt_item_list_pid = (TextView)view.findViewById(R.id.pt_item_list_pid); 
				getpro(pt_item_list_pid.getText().toString().trim());
			}
		});
	}
	/**
	 * Keys bound by ItemListImgAdapt; addTextToList writes exactly these keys for favorites rows.
	 */
	String[] from = { "title","fufei","price","pid"};   
	
	public void gofootpro(String ids,int num){
		// A num of 0 deletes the history row by pid and drops position listviewonId from chatList.
		// Any other value opens the article in Item.
		if(num==0){ 
            dao.deleteOnetab("footpro", "pid", ids);
            chatList.remove(listviewonId);
            adapter.notifyDataSetChanged(); 
		}else{
			Intent  intent  = new Intent();   
			intent.putExtra("pid", ids);
			intent.setClass(MyFootList.this, Item.class);
			startActivity(intent);
			flyInto();
		}
	}
	String  storePid = "";
	String  storeId = "";
	public void getpro(final String ids){
		// Both modes require a connection before showing the dialog, even though deleting history
		// only touches the local database.
		if(isNetworkAvailable(MyFootList.this)){ 
			if(islist==0){
		        DialogShow.Builder builder = new DialogShow.Builder(MyFootList.this);
		        builder.setMessage("查看文章or删除足记？");
		        builder.setTitle("浏览过的文章");
		        builder.setNegativeButton("删除足记", 
		                new android.content.DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss();
		                        gofootpro(ids,0);
		                    }
		                });
		        builder.setPositiveButton("查看文章",new android.content.DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss(); 
                               gofootpro(ids,1);
                         }
                      }); 
		        builder.create().show();
			}else{
				// 收藏条目的 pid 形如 "收藏id_文章id"
				String[] goUrlarr = ids.split("\\_");
				// Only the first two segments of the split are used. They are kept in fields so
				// the dialog listeners read them when a button is pressed.
				storePid = goUrlarr[1];
				storeId = goUrlarr[0];
		        DialogShow.Builder builder = new DialogShow.Builder(MyFootList.this);
		        builder.setMessage("查看文章or删除收藏？");
		        builder.setTitle("收藏的文章");
		        builder.setNegativeButton("删除收藏", 
		                new android.content.DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        dialog.dismiss(); 
		                        gostroeid(storeId, storePid, 0);
		                    }
		                });
		        builder.setPositiveButton("查看文章",new android.content.DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                               gostroeid(storeId, storePid, 1);
                         }
                      }); 
		        builder.create().show();
			}
		}else{
			makeTextNoNet();
		}
	} 
	/**
	 * An ispo of 1 opens the article by its pid. Any other value deletes the favorite on the
	 * server by its favorites id.
	 */
	public void gostroeid(String id,String pid,int ispo){
		if(ispo==1){
			Intent  intent  = new Intent();   
			intent.putExtra("pid", pid);
			intent.setClass(MyFootList.this, Item.class);
			startActivity(intent);
			flyInto();
		}else{
	        netDellStroe(id);
		}
	}
	/**
	 * Posts the user id and a timestamp-based token, each encrypted with Basekeyaes and
	 * hex-encoded, and parses the reply on OkHttp's thread. Encryption exceptions are swallowed
	 * and the request is still sent.
	 */
	public void netArticle(String loadpagenums){
		reLoadNum++;
		reloadpagenum = loadpagenums;
		
		Basekeyaes  basekeyaes = new Basekeyaes();
		String  baseuid = "";
		String  dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
		} catch (Exception e1) {
		}
		String  HTTPURLtj = webDomain + webPhp + "m=wenxue&c=wxstore&f=storelist&page="
				+ reloadpagenum + "&appversion=" + getAppInfo();
	    OkHttpClient  client  = new OkHttpClient();  
	    FormEncodingBuilder   builder  = new FormEncodingBuilder();
	    builder.add("userid", baseuid);
	    builder.add("token", dakewenxuebase);
	    Request  request  = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();   
	    Call  call = client.newCall(request); 
	    call.enqueue(new Callback(){
	    	@Override
	 		public void onResponse(Response response) throws IOException { 
	    		// Each response gets a fresh list, which is passed as msg.obj. This way the main
	    		// thread appends this page's rows and not a list that a later callback is filling.
	    		pageRows = new ArrayList<HashMap<String, Object>>();
	    		try{
	    			JSONObject  jo1 = new JSONObject(response.body().string());
	    			String newsOne = jo1.getString("statuserror");
					// A status other than ok ends the callback without posting any message,
					// leaving the list and the indicator as they were.
					if(!newsOne.equals("ok")){
						return;
					}else{
					   // These server values drive the next bottom-of-list check in the scroll
					   // listener.
					   PageNum = jo1.getString("PageNum").trim();
					   pagesize = jo1.getString("PageSize").trim();
					   JSONArray  ja1  = jo1.getJSONObject("paramz").getJSONArray("feeds");
					   for(int i=0; i<ja1.length(); i++){ 
						   datanums++;
						   String  title  = ja1.getJSONObject(i).getString("subject").trim(); 
						   String  oid  = ja1.getJSONObject(i).getString("oid").trim();
						   String  pid  = ja1.getJSONObject(i).getString("pid").trim();
						   // Joins the favorites id and the article id with an underscore; getpro
						   // splits them apart again.
						   addTextToList(title,"0","",oid+"_"+pid);
					    }  
				    }
	    		}catch(JSONException e){
	    			// Malformed JSON requests a retry of the same page through mHandler case 301.
	    			Message n = mHandler.obtainMessage(301);
					n.sendToTarget();
					return;
	    		} 
	    		Message n = mHandler.obtainMessage(0, pageRows);
				n.sendToTarget(); 
	    	}
	    	@Override
			public void onFailure(Request request, IOException throwable) {
				Message n = mHandler.obtainMessage(404);
				n.sendToTarget(); 
			}
	    });   
	}
	
	/**
	 * Callers must create pageRows for the current response before calling this.
	 */
	protected void addTextToList(String title,String fufei,String price,String listProId) { 
		HashMap<String,Object> map = new HashMap<String,Object>();
        map.put("title", title);
        map.put("fufei", fufei); 
        map.put("price", price); 
        map.put("pid", listProId); 
        pageRows.add(map); 
	}
	
	/**
	 * Sends the delete request for one favorites id. Every outcome posts message 500 with
	 * delstrotxt set to the result text.
	 */
	public void netDellStroe(String ids ){  
		Basekeyaes  basekeyaes = new Basekeyaes();
		String  baseuid = "";
		String  dakewenxuebase = "";
		try {
			dakewenxuebase = Basekeyaes.bytesToHex(basekeyaes.encrypt(System.currentTimeMillis() + "_briledex.wenxue"));
			baseuid = Basekeyaes.bytesToHex(basekeyaes.encrypt(userid));
		} catch (Exception e1) {
		}
		String  HTTPURLtj = webDomain + webPhp + "m=wenxue&c=wxstore&f=storedel&appversion="
				+ getAppInfo();
	    OkHttpClient  client  = new OkHttpClient();  
	    FormEncodingBuilder   builder  = new FormEncodingBuilder();
	    builder.add("userid", baseuid);
	    builder.add("token", dakewenxuebase);
	    builder.add("id", ids); 
	    Request  request  = new Request.Builder().url(HTTPURLtj).post(builder.build()).build();   
	    Call  call = client.newCall(request); 
	    call.enqueue(new Callback(){
	    	@Override
	 		public void onResponse(Response response) throws IOException { 
	    		try{
	    			JSONObject  jo1 = new JSONObject(response.body().string());
	    			String newsOne = jo1.getString("statuserror");
					// The status value no is treated as success here.
					if(newsOne.equals("no")){
						delstrotxt = "删除成功";
					}else{
						delstrotxt = "删除失败";
					} 
	    		}catch(JSONException e){
	    			delstrotxt = "删除失败";
	    		} 
	    		Message n = mHandler.obtainMessage(500);
				n.sendToTarget();
	    	}
	    	@Override
			public void onFailure(Request request, IOException throwable) { 
				delstrotxt = "删除失败";
				Message n = mHandler.obtainMessage(500);
				n.sendToTarget();
			}
	    });   
	}
	int listviewonId = 0 ;	
	/**
	 * Runs on the main thread and applies results posted by the network callbacks. Code 0 appends
	 * a favorites page, 500 finishes a delete, 301 retries a failed parse, and 404 reports a
	 * network failure.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:	
				chatList.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
				// datanums accumulates across pages, so the empty-state text is hidden once any
				// favorite has been parsed.
				if(datanums>0){ 
		        	bt_loading_maxtext.setVisibility(View.GONE); 
		        } 
		    	adapter.notifyDataSetChanged();
				am_tv_loadmore.setVisibility(View.GONE);
				break;
			case 500:
				// Acts on the row stored by the last item click and removes that position from
				// chatList whatever delstrotxt says. This relies on no other row having been
				// tapped while the request ran.
				pt_item_list_pid.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				listViewLi.setBackgroundResource(R.color.text_dddddd);
				listViewLi.setVisibility(View.GONE);
				chatList.remove(listviewonId);
				adapter.notifyDataSetChanged();
				makeTextinfo(delstrotxt);
				break;
			case 301:
				// Retrying stops once netArticle has been called 20 times in total.
				if(reLoadNum<20){
				   netArticle(reloadpagenum);
				}
				break;
			case 404: 
				makeTextinfo("获取数据失败");
				break;
			}
		}
	};
	/**
	 * Result text written by the netDellStroe callback and shown as a toast by mHandler case 500.
	 */
	String  delstrotxt = "";
	
}
