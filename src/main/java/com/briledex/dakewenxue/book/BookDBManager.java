/*
 * Wraps the reading-history table behind small helpers that each open the helper's database, run
 * one statement and close it again. addFootPro inserts a row per book with a millisecond
 * timestamp. GradesFootList pages through the top-level rows (pid 0) into display maps, and getPid
 * and getPageNum read the newest matching row. The generic delete, count and update helpers take
 * table and column names as plain strings and splice them into the SQL.
 */
package com.briledex.dakewenxue.book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BookDBManager {
	private BookDBHelper helper;
	private SQLiteDatabase db;


	private String bookwenxueproduct = "bookwenxueproduct";

	
	/**
	 * GradesFootList appends to this list and returns this same instance, so rows from earlier
	 * calls stay in it.
	 */
	ArrayList<HashMap<String, Object>> footList =  new ArrayList<HashMap<String, Object>>();  
	
	
	public BookDBManager(Context context) {
		helper = new BookDBHelper(context,1);
		// Opening the database here runs BookDBHelper.onCreate on first use, so the table exists
		// before any other method runs.
		db = helper.getWritableDatabase();
		
	}
	

	
	/**
	 * 删除整张table表数据
	 * @return
	 */
	public int deltabData(String tabname){
		SQLiteDatabase db = helper.getReadableDatabase();
		int sqldata = db.delete(tabname, null , null);
		 db.close();
		return  sqldata;
	}
	
	
	/**
	 * 删除表中某个条件在表中一条数据
	 * @return
	 */
	public int deleteOnetab(String tablename, String biaoduan, String nid){
		SQLiteDatabase db = helper.getReadableDatabase();
		// Deletes every row whose column biaoduan equals nid and returns how many rows were
		// removed, 0 when none match.
		int sqldata = db.delete(tablename, biaoduan +"=?",  new String[] {nid.toString()});
		db.close();
		return  sqldata;
	}
	
	public int deleteOneli(String tablename, String nid){
		SQLiteDatabase db = helper.getReadableDatabase();
		int sqldata = db.delete(tablename,  "_id=?",  new String[] {nid.toString()});
		db.close();
		return  sqldata;
	}
	
	/**
	 * 统计在表中一条数据
	 * @return
	 */
	public long DataNumAll(String tablename, String biaoduan, String uid){
		long datanum  = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		// Counts rows where column biaoduan equals uid; moveToFirst fails only on an empty cursor,
		// in which case the result stays 0.
		Cursor cursor = db.rawQuery("Select count(*) from " + tablename + " where "+biaoduan+"=?", new String[] { uid.toString() });
		if (cursor.moveToFirst()) { 
			datanum = cursor.getLong(0);
		}
		 cursor.close();
		 db.close();
		return datanum;
	}
	
	/**
	 * 修改数据
	 */
	public long updateData(String tablename,String biaoduan,String values,String ids){
		long datanum  = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		// values is pasted into the SQL as written, so a text value must carry its own quotes,
		// while "5" sets the column to the number 5; the method always returns 0.
		db.execSQL("update  "+tablename+"  set  "+biaoduan+"="+values+"  where _id=? ", new Object[]{ids});
	    db.close();
		return datanum;
	}
	
	/**
	 * 删除table一个id的数据
	 */
	public  boolean  dellData(String tablename,String ids){
	
		SQLiteDatabase db = helper.getReadableDatabase();
		// Returns true whether or not a row with that _id existed.
		db.execSQL("delete from "+tablename+" where _id = ?", new Object[]{ids}); 
		db.close();
		return true;
	}
	/**
	 * 统计table表中数量
	 * @return
	 */
	public long DataNumAllB(String tablename){
		long datanum  = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("Select count(*) from " + tablename, null);
		if (cursor.moveToFirst()) { 
			datanum = cursor.getLong(0);
		}
		 cursor.close();
		 db.close();
		return datanum;
	}
	/**
	 * 返回最后一次pid
	 * @return
	 */
	public long getPid(String tablename,String biaoduan,String uid){
		SQLiteDatabase db = helper.getReadableDatabase();
		Long pid = 0l;
			// Reads the bookwenxueproduct table whatever tablename is passed, newest _id first,
			// and the limit " 0,1 " keeps one row; the result is that row's _id, or 0 when nothing
			// matches.
			Cursor c = db.query(bookwenxueproduct, new String[]{ "_id", "pid", "sid", "title"},   biaoduan + "=?", new String[]{String.valueOf(uid)}, null, null, "_id desc", " 0,1 ");
			if(c != null) { 
				while (c.moveToNext()) {
					pid = Long.parseLong(c.getString(c.getColumnIndex("_id")));
				}
				c.close();
			}
		 db.close();
		return pid;
	}
	
	/**
	* 返回最后一次页码
	* @return
	*/
	public long getPageNum(String tablename,String biaoduan,String uid){
		SQLiteDatabase db = helper.getReadableDatabase();
		Long pid = 0l;
		Cursor c = db.query(bookwenxueproduct, new String[]{ "_id", "pid", "sid", "lastpage"},   biaoduan + "=?", new String[]{String.valueOf(uid)}, null, null, "_id desc", " 0,1 ");
		if(c != null) { 
			while (c.moveToNext()) {
				// Same newest-row query as getPid, but returns lastpage, or 0 when no row matches.
				pid = Long.parseLong(c.getString(c.getColumnIndex("lastpage")));
			}
			c.close();
		}
		db.close();
		return pid;
	}
	
	public ArrayList<HashMap<String, Object>> GradesFootList(int num, String nid){
		String limits = "";
		// Turns a page number into an offset of 10 rows per page: num 0 and num 1 both give
		// "0,10", and num 3 gives "20,10".
		if(num == 0){
			limits = 0 +","+10;
		}else {
			limits = ((num -1)*10) +","+10;
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(bookwenxueproduct, 
				new String[]{ "_id","pid","sid","txt","title","img","isroot","isread","bookpath","lastpage","time"},
				"pid=?", new String[]{"0"}, null, null, "_id desc", limits); 
		
		if(c != null) { 
			while (c.moveToNext()) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();  
				mMap.put("imageUrl", c.getString(c.getColumnIndex("img")));//数据库中查找图片并赋值
				mMap.put("title",c.getString(c.getColumnIndex("title")));//数据库取标题值
				mMap.put("prices","0.00");
				mMap.put("isvip","0");
				mMap.put("oknums","已看"+c.getInt(c.getColumnIndex("lastpage"))+"页");
				//pid+_+最后一页+_+文件位置路径
				mMap.put("pid",c.getInt(c.getColumnIndex("_id"))+"_"+c.getInt(c.getColumnIndex("lastpage"))+"_"+c.getString(c.getColumnIndex("bookpath")));
				// addFootPro stores time as epoch milliseconds text; a non-numeric value makes
				// parseLong throw here.
				long datetime=Long.parseLong(c.getString(c.getColumnIndex("time"))); 
			    //先按照原格式获得一个SimpleDateFormat对象，然后调用format方法对时间对象进行格式化  
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				String time1 = sdf.format(datetime);  
				mMap.put("summary", time1);//格式化后的浏览时间
				footList.add(mMap);  
			}
			c.close();
		}
		db.close();
		return footList;
	}
	/**
	 * 添加浏览历史信息
	 * @param pid
	 * @param sid
	 * @param txt
	 * @param title
	 * @param isroot
	 * @param isread
	 * @param bookpath
	 * @param img
	 * @param lastpage
	 * @return
	 */
	public long addFootPro(int pid,int sid,String txt,String title,int isroot,int isread,String bookpath,String img,int lastpage){
		
		SQLiteDatabase db = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("sid", sid);
		values.put("txt", txt);
		values.put("title", title);
		values.put("img", img);
		values.put("isroot", isroot);
		values.put("isread", isread);
		values.put("bookpath", bookpath);
		values.put("lastpage", lastpage);
		// Stored as a millisecond string so GradesFootList can parse it back and format it as the
		// viewed time.
		long datetime=new Date().getTime();
		values.put("time",String.valueOf(datetime));
		
		// insert returns the new row id, or -1 if the row could not be added.
		long id = db.insert(bookwenxueproduct, null, values);
		db.close();
		return id;
	}
}
