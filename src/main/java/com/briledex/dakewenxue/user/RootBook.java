/*
 * Lists locally stored books from the "bookwenxueproduct" table, ten rows per page, and lets the
 * user open, delete or clear them. onCreate wires up the toolbar and the scroll listener, then
 * calls getFootData. getFootData counts the rows, works out the page count and loads page one
 * through articleListShow, which hands the rows to ListViewShow to rebuild the adapter. When
 * scrolling stops at the last row, the next page loads, until PageNum reaches pagesize. A row
 * click is parsed by getpro, whose dialog calls gostroeid to either start a reader activity or
 * delete the row.
 */
package com.briledex.dakewenxue.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briledex.dakewenxue.Allactivity;
import com.briledex.dakewenxue.R;
import com.briledex.dakewenxue.book.BookDBManager;
import com.briledex.dakewenxue.book.RootBookMusicPg;
import com.briledex.dakewenxue.book.RootBookSDK;
import com.briledex.dakewenxue.book.RootViewBook;
import com.briledex.dakewenxue.item.ItemListImgAdapt;
import com.briledex.dakewenxue.tools.DialogShow;

import java.util.ArrayList;
import java.util.HashMap;

public class RootBook extends Allactivity {
	private ListView am_lv_webshow;
	private TextView bt_loading_text,am_tv_loadmore;
	private TextView tl_tv_title;
	private String pagesize = "";
	private String PageNum = "1";
	int loadnums=0,twoLoadnum = 0;
	Long navId = 0l;
	private ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();
	int scrollheight = 0; long datanums = 0; int reLoadNum=0; String reloadpagenum="";
	private TextView bt_loading_maxtext;
	/**
	 * Message 0 redraws the list; 301 retries loading reloadpagenum while reLoadNum is under 20;
	 * 404 shows a failure toast. Message 500 strikes through and hides the last clicked row, so it
	 * needs a prior item click, because pt_item_list_pid and listViewLi are only set in the item
	 * click listener.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				if(datanums>0){
					bt_loading_maxtext.setVisibility(View.GONE);
				}
				ListViewShow();
				break;
			case 301:if(reLoadNum<20){articleListShow(reloadpagenum);}break;//重新加载连接数据
			case 404:makeTextinfo("获取数据失败");break;
			case 500://图书消失
				pt_item_list_pid.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				listViewLi.setBackgroundResource(R.color.text_dddddd);
				listViewLi.setVisibility(View.GONE);
				break;
			}
		}
	};
	TextView pt_item_list_pid;
	View listViewLi;
	
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.user_mylist);
	userData();
	am_lv_webshow = (ListView)findViewById(R.id.am_lv_webshow);
	bt_loading_text = (TextView)findViewById(R.id.bt_loading_text);
	bt_loading_maxtext = (TextView)findViewById(R.id.bt_loading_maxtext);
	// am_tv_loadmore and bt_loading_text look up the same view id, so showing or hiding one
	// affects the other.
	am_tv_loadmore = (TextView)findViewById(R.id.bt_loading_text);
	LinearLayout um_ll_edit = (LinearLayout)findViewById(R.id.um_ll_edit);
	um_ll_edit.setVisibility(View.VISIBLE);
	tl_tv_title = (TextView)findViewById(R.id.tl_tv_title);
	tl_tv_title.setText("书籍");
	TextView um_et_filepath = (TextView)findViewById(R.id.um_et_filepath);
	um_et_filepath.setText("温馨提示：如果txt文件过大，需要等待几秒加载，请耐心等候【20M的小说打开速度在5秒以上，1M以内0.02秒】");
	um_et_filepath.setBackgroundColor(getResources().getColor(R.color.text_dddddd));
	//监听滚动事件 
	am_lv_webshow.setOnScrollListener(new AbsListView.OnScrollListener(){  
	  @Override  
	  public void onScrollStateChanged(AbsListView view, int scrollState) {  
	   switch (scrollState) {  
	    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:  
	     // This only runs when the list comes to rest with its final row visible; PageNum is
	     // compared with pagesize as strings, and paging stops once they match.
	     if (view.getLastVisiblePosition() == view.getCount()-1) {
	    	 if(!PageNum.equals(pagesize)){
	    		 scrollheight = listViewHeightTen(am_lv_webshow,Integer.parseInt(PageNum)+1);
	    		 am_tv_loadmore.setVisibility(View.VISIBLE);
	    		 twoLoadnum ++;
	    		 // The next page is requested before PageNum is advanced, e.g. PageNum "2" loads
	    		 // page 3 and then becomes "3".
	    		 articleListShow(Long.parseLong(PageNum)+1+ ""); 
		    	 PageNum = Integer.parseInt(PageNum)+1 + "";
	    	 }else{
	    		 am_tv_loadmore.setVisibility(View.GONE);
	    		 }
	     }  
	     break;  
	    default: 
	     break;  
	   }  
	  }  
	  @Override  
	  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {  
	  }  
	}); 
	tl_iv_add = (ImageView)findViewById(R.id.tl_iv_add);
	tl_iv_add.setImageDrawable((BitmapDrawable)getResources().getDrawable(R.drawable.ic_w_clear));
	tl_iv_add.setOnClickListener(new View.OnClickListener() {	
		@Override	
		public void onClick(View v) {
			clearFoot();
	}}); 
	TextView tl_tv_righttitle = (TextView)findViewById(R.id.tl_tv_righttitle);
	tl_tv_righttitle.setText("打开本地图书");
	tl_tv_righttitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.anniu_blue));
	tl_tv_righttitle.setOnClickListener(new View.OnClickListener() {	
		@Override	
		public void onClick(View v) {
			openroottxt();
		}});
	getFootData();
	}
ImageView tl_iv_add;

/**
 * Turns the stored book count into a page count by rounding up: 23 rows give 23/10 = 2 with
 * remainder 3, so pagesize is "3", while 20 rows give "2". With zero rows it only shows the
 * empty-list message and leaves pagesize empty. It also creates dao, which the clear and delete
 * paths use later.
 */
public void getFootData(){
	dao = new BookDBManager(this);
	long datanums = dao.DataNumAllB("bookwenxueproduct");
		if(datanums > 0){
			bt_loading_maxtext.setVisibility(View.GONE);
		//计算页数
		if(datanums %10 > 0){
			pagesize = datanums/10 + 1 + ""; 	
		}else{
			pagesize =datanums/10 + ""; 
		}
	articleListShow("1");
	}else{
		bt_loading_maxtext.setVisibility(View.VISIBLE);
	}
}
public void openroottxt(){
	Intent intent = new Intent();
	intent.putExtra("leimu", "rootbook");
	intent.setClass(this, RootBookSDK.class);
	this.startActivity(intent);
	flyInto();
}
/**
 * After confirmation, deletes every row of the book table and restarts the activity through
 * gomyfoot, so the list is rebuilt from the now empty table.
 */
public void clearFoot(){
		  DialogShow.Builder builder = new DialogShow.Builder(this);
		  builder.setMessage("删除所有本地书籍？");
		  builder.setTitle("温馨提示");
		  builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		      dialog.dismiss();
		      }});
		  builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int which) {
		      dialog.dismiss();
		      dao.deltabData("bookwenxueproduct");
		      makeTextinfo("清理数据成功");
		      gomyfoot();
		      }});
		      builder.create().show();
}
/**
 * Starts a fresh instance of this activity and finishes the current one, which reloads the list
 * from the database.
 */
public void gomyfoot(){
	Intent intent = new Intent(this, RootBook.class);
	startActivity(intent);
	finish();
	flyInto(); 
}
/**
 * Fetches the requested page with a new BookDBManager and assigns it to chatList, replacing the
 * earlier rows rather than adding to them, then redraws.
 */
public void articleListShow(String loadpagenums) {
	dao = new BookDBManager(this);
	chatList = dao.GradesFootList(Integer.parseInt(loadpagenums), "");
	ListViewShow();
}

/**
 * A new adapter is built on every call; the list then jumps to scrollheight, which the scroll
 * listener sets before each page load.
 */
public void ListViewShow() {
	am_tv_loadmore.setVisibility(View.GONE);
	 adapter = new ItemListImgAdapt(this, chatList,
		 from, 2,true);
		am_lv_webshow.setAdapter(adapter);
		am_lv_webshow.setSelected(true);
		am_lv_webshow.setSelection(scrollheight);
		am_lv_webshow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				am_lv_webshow.setSelection(position);
				TextView pt_item_list_textView1 = null;
				// The clicked view and position are kept so that gostroeid can remove the row and
				// handler message 500 can hide it.
				listViewLi = view;
				listnum = position;
				pt_item_list_pid = (TextView)view.findViewById(R.id.pt_item_list_pid);
				pt_item_list_textView1 = (TextView)view.findViewById(R.id.pt_item_list_textView1);
				getpro(pt_item_list_pid.getText().toString().trim(),pt_item_list_textView1.getText().toString().trim());
	}});
	}
public ItemListImgAdapt adapter = null;
/**
 * Row map keys passed to ItemListImgAdapt together with each row.
 */
String[] from = new String[]{"imageUrl","title","summary", "prices","isvip","oknums","pid"};
int listnum = 0;
String lastpage = "";
String storeId = "";
String txtpath = "";
/**
 * The pid text holds an id, a page and a file path joined by underscores. The path is cut out
 * after the first two parts, so it may contain underscores itself: "12_3_/sdcard/my_book.txt"
 * gives storeId "12", lastpage "3", and txtpath from index 5, "/sdcard/my_book.txt". Text with
 * fewer than two underscores makes the array index or the substring throw.
 */
public void getpro(String ids,final String titles){
	String[] goUrlarr = ids.split("\\_"); lastpage = goUrlarr[1];
	storeId = goUrlarr[0]; 	txtpath = ids.substring(storeId.length()+lastpage.length()+2, ids.length());
	  DialogShow.Builder builder = new DialogShow.Builder(this);
	  builder.setMessage("查看书籍or删除书籍？");
	  builder.setTitle("我的书籍");
	  // The negative button deletes the book (ispo 0); the positive button opens it (ispo 1).
	  builder.setNegativeButton("删除书籍", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	           dialog.dismiss();
	           gostroeid(storeId,lastpage,titles,txtpath,0);
	       }});
	  builder.setPositiveButton("继续阅读",new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	           dialog.dismiss();
	          gostroeid(storeId,lastpage,titles,txtpath,1);
			  }});
	       builder.create().show();
}
/**
 * ispo 1 opens the book; any other value deletes its row.
 */
public void gostroeid(String oid,String pagenum,String titles,String txtfilepath,int ispo){
	if(ispo==1){
		// The auto page play setting chooses RootBookMusicPg over RootViewBook, and the saved
		// reading page is looked up by title rather than by id.
		SharedPreferences sp = getSharedPreferences("itemreadsetting", MODE_PRIVATE);
		Boolean isAutoPagePlay = sp.getBoolean("isautopageplay", false);
		long getPageNum = dao.getPageNum("bookwenxueproduct", "title", titles);
		Intent intent = new Intent();
		intent.putExtra("nextid","");
		intent.putExtra("titles",titles);
		intent.putExtra("preid","");
		intent.putExtra("pid",oid+"");
		intent.putExtra("pagereadnum",getPageNum+"");
		intent.putExtra("txtfilepath", txtfilepath);
		if(isAutoPagePlay){
			intent.setClass(this, RootBookMusicPg.class);
		}else{
		intent.setClass(this, RootViewBook.class);}
		this.startActivity(intent);
		flyInto();
	}else{
		// After a successful database delete, only the in-memory row at listnum is removed and the
		// adapter notified. Any exception there, such as a stale index, is ignored.
		boolean bool = dao.dellData("bookwenxueproduct",oid);
		if(bool){
			try {
				chatList.remove(listnum);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}
}
/**
 * Replaced in getFootData and in every articleListShow call, so the dialogs and gostroeid use
 * whichever instance was created last.
 */
BookDBManager dao;
}
