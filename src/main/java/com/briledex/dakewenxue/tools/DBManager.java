/*
 * Wraps a local SQLite database from DBHelper with helpers for three tables: wenxuenav,
 * wenxueproduct and footpro. Callers insert rows with addNav, addPro and addFootPro. They read
 * rows back as comma-joined strings or lists of maps, and count, update and delete by a
 * caller-named column. A page number is turned into SQL LIMIT text. The methods share no open
 * handle, since each takes one from helper, while GradesFootList also appends into the shared
 * footList field.
 */
package com.briledex.dakewenxue.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database access over DBHelper. Every method opens its own handle and closes
 * it before returning. Table and column names are joined into the SQL text, so only values are
 * bound.
 */
public class DBManager {
	/**
	 * Source of the per-call handles that each method below opens and closes itself.
	 */
	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * Table names used by the typed methods; the generic count, delete and update methods take the
	 * table name from the caller instead.
	 */
	private String wenxuenav = "wenxuenav";
	private String footpro = "footpro";
	private String wenxueproduct = "wenxueproduct";
	/**
	 * GradesFootList appends here without clearing, so a second call on the same instance returns
	 * the earlier rows followed by the new ones.
	 */
	ArrayList<HashMap<String, Object>> footList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Opens the database at helper version 1 and keeps the handle in db.
	 */
	public DBManager(Context context) {
		helper = new DBHelper(context, 1);
		db = helper.getWritableDatabase();
	}

	/**
	 * A null where clause makes SQLiteDatabase.delete remove every row of the named table.
	 */
	public int deltabData(String tabname) {
		SQLiteDatabase dbb = helper.getReadableDatabase();
		int count = dbb.delete(tabname, null, null);
		dbb.close();
		return count;
	}

	/**
	 * Deletes rows whose biaoduan column equals nid; a null nid throws NullPointerException from
	 * toString before the database is touched.
	 */
	public int deleteOnetab(String tablename, String biaoduan,
			String nid) {
		SQLiteDatabase dbb = helper.getReadableDatabase();
		int count = dbb.delete
		(tablename, biaoduan + "=?",new String[] { nid.toString() + "" });
		dbb.close();
		return count;
	}

	/**
	 * Deletes by _id, then closes the handle.
	 */
	public int deleteOneli(String tablename, String nid) {
		SQLiteDatabase dbb = helper.getReadableDatabase();
		int count = dbb.delete(tablename, "_id=?",
				new String[] { nid.toString() + "" });
		dbb.close();
		return count;
	}
	
	/****************** 查询数据总条数 *************************/

	public long DataNumAll(String tablename, String biaoduan,
			String uid) {
		// Counts rows of tablename whose biaoduan column equals uid; a null uid throws
		// NullPointerException before the query, and datanum stays 0 only if the cursor has no
		// row.
		long datanum = 0;
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor cursor = dbb.rawQuery("Select count(*) from " + tablename
				+ " where " + biaoduan + "=?", new String[] {uid.toString() });
		if (cursor.moveToFirst()) {
			datanum = cursor.getLong(0);
		}
		cursor.close();
		dbb.close();
		return datanum;
	}
	
	/****************** 查询数据总条数 *************************/

	public long DataNumAllB(String tablename) {
		long datanum = 0;
		SQLiteDatabase dbb = helper.getReadableDatabase();
		// Counts every row of the table with no filter and no bound arguments.
		Cursor cursor = dbb.rawQuery("Select count(*) from " + tablename , null);
		if (cursor.moveToFirst()) {
			datanum = cursor.getLong(0);
		}
		cursor.close();
		dbb.close();
		return datanum;
	}
	
	/****************** 更新数据 *****************/
	public long updateData(String tablename, String biaoduan,
			String values,String idbs, String ids) {
		// execSQL reports no affected-row count, so the returned value stays 0 whatever was
		// updated; values and ids are bound, while the three names are spliced into the statement.
		long datanum = 0;
		SQLiteDatabase dbb = helper.getReadableDatabase();
		dbb.execSQL("update  "+tablename+"  set  "+biaoduan+"=?  where "+idbs+"=? ",
				new Object[] { values, ids });
		dbb.close();
		return datanum;
	}
	
	/****************** 快捷查询一条数据 ******************/
	public String getPid(String tablename, String biaoduan,
			String uid){
		SQLiteDatabase dbb = helper.getReadableDatabase();
		String titles = "";
		// Ordering by pid desc then _id desc with limit " 0,1 " yields at most the row with the
		// largest pid, newest _id on ties; pid 7 with title A gives "7_@#@_A", and no match leaves
		// the empty string.
		Cursor c = dbb.query(tablename, new String[] { "_id", "pid" , "title" },
				biaoduan+ "=?", new String[] {  uid+""}, null, null,
				"pid desc,_id desc", " 0,1 ");
		if (c != null) {
			while (c.moveToNext()) {
				 titles = c.getInt(c.getColumnIndex("pid"))+"_@#@_"+c.getString(c.getColumnIndex("title"));
			}
			c.close();
		}
		dbb.close();
		return titles;
	}
	
	/**
	 * Reads footpro rows with pid above 0, newest _id first, twenty per page; each map holds
	 * title, fufei (from isvip), price and pid, all as strings.
	 */
	public ArrayList<HashMap<String, Object>> GradesFootList(int num, String nid) {
		String limits = "";
		if (num == 0) {
			limits = "0,20";
		} else {
			// Page 3 gives "40,20", and iNum below becomes 41, so the first title reads "41、…".
			limits = (num - 1) * 20 + ",20";
		}
		int iNum = (num - 1) * 20+1;
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor c = dbb.query(footpro, new String[] { "_id", "img", "title",
				"pv", "price", "isvip","pid","time" }, "pid>?", new String[] { "0" }, null, null,
				"_id desc", limits + "");
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("title", iNum+"、"+c.getString(c.getColumnIndex("title")));
				mMap.put("fufei", c.getInt(c.getColumnIndex("isvip"))+"");
				mMap.put("price", c.getString(c.getColumnIndex("price")));
				mMap.put("pid", c.getInt(c.getColumnIndex("pid"))+"");
				footList.add(mMap);
				iNum++;
			}
			c.close();
		}
		dbb.close();
		return footList;
	}
	
	public long addFootPro(String pid, String navid, int userid, String price,
			String title, String img,String pv, String isvip,String txt) {
		SQLiteDatabase dbb = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("navid", navid);
		values.put("userid", userid);
		values.put("price", price);
		values.put("title", title);
		values.put("img", img);
		values.put("pv", pv);
		values.put("isvip", isvip);
		// The insert time is stored as epoch milliseconds in text form.
		Date date_time = new Date();
		long datetime = date_time.getTime();
		values.put("time", datetime+"");
		// Returns the new row id, or -1 when SQLite rejects the insert.
		long id = dbb.insert(footpro, null, values);
		dbb.close();
		return id;
	}
	
	/**
	 * Reads wenxueproduct rows whose userid is 0, newest first, ten per page: num 0 and 1 both
	 * give "0,10", num 3 gives "20,10". Unlike GradesFootList, pv, isvip and pid come back as
	 * Integer values.
	 */
	public ArrayList<HashMap<String, Object>> GradesProList(int num) {
		String limits = "";
		if (num == 0) {
			limits = "0,10";
		} else {
			limits = (num - 1) * 10 + ",10";
		}
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor c = dbb.query(wenxueproduct, new String[] { "_id", "img", "title",
				"pv", "price", "isvip","pid" }, "userid=?", new String[] { "0" }, null, null,
				"_id desc", limits + "");
		if (c != null) {
			while (c.moveToNext()) {
				HashMap<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("img", c.getString(c.getColumnIndex("img")));
				mMap.put("title", c.getString(c.getColumnIndex("title")));
				mMap.put("pv", c.getInt(c.getColumnIndex("pv")));
				mMap.put("price", c.getString(c.getColumnIndex("price")));
				mMap.put("isvip", c.getInt(c.getColumnIndex("isvip")));
				mMap.put("pid", c.getInt(c.getColumnIndex("pid")));
				list.add(mMap);
			}
			c.close();
		}
		dbb.close();
		return list;
	}
	
	public long addPro(String pid, String navid, int userid, String price,
			String title, String img,String pv, String isvip) {
		// A null img is stored as an empty string rather than NULL.
		if(img == null){
			img = "";
		}
		SQLiteDatabase dbb = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("navid", navid);
		values.put("userid", userid);
		values.put("price", price);
		values.put("title", title);
		values.put("img", img);
		values.put("pv", pv);
		values.put("isvip", isvip);
		long id = dbb.insert(wenxueproduct, null, values);
		dbb.close();
		return id;
	}
	
	/**
	 * Returns navid under key id plus title for up to 50 wenxuenav rows in _id order; the offset
	 * moves by 10 per page while the window stays 50, so num 2 gives "10,50".
	 */
	public List<Map<String, Object>> GradesNavList(int num, String nid) {
		String limits = "";
		if (num == 0) {
			limits = "0,50";
		} else {
			limits = (num - 1) * 10 + ",50";
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor c = dbb.query(wenxuenav, new String[] { "_id", "navid", "sid",
				"title", "classname", "img", "nums", "paixu" }, null, null,
				null, null, "_id asc", limits + "");
		if (c != null) {
			while (c.moveToNext()) {
				Map<String, Object> mMap = new HashMap<String, Object>();
				mMap.put("id", c.getInt(c.getColumnIndex("navid")));
				mMap.put("title", c.getString(c.getColumnIndex("title")));
				list.add(mMap);
			}
			c.close();
		}
		dbb.close();
		return list;
	}

	/**
	 * Joins titles of rows whose navid is above 0 with commas; navids 0, 3, 5 titled X, Y, Z give
	 * "Y,Z". Paging matches GradesNavList.
	 */
	public String GradesNavListTitle(int num, String nid) {
		String limits = "";
		if (num == 0) {
			limits = "0,50";
		} else {
			limits = (num - 1) * 10 + ",50";
		}
		String titles = "";
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor c = dbb.query(wenxuenav, new String[] { "_id", "navid",
				"title"}, null, null,
				null, null, "_id asc", limits + "");
		if (c != null) {
			while (c.moveToNext()) {
				if(c.getInt(c.getColumnIndex("navid"))>0){
					titles = titles+c.getString(c.getColumnIndex("title"))+",";
				}
			}
			c.close();
		}
		dbb.close();
		// drop the trailing comma
		return titles.isEmpty() ? titles : titles.substring(0,titles.length()-1);
	}
	
	/**
	 * Same rows and filter as GradesNavListTitle but joins the navids, so the same example gives
	 * "3,5"; with no qualifying row the result is empty.
	 */
	public String GradesNavListId(int num, String nid) {
		String limits = "";
		if (num == 0) {
			limits = "0,50";
		} else {
			limits = (num - 1) * 10 + ",50";
		}
		String titles = "";
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor c = dbb.query(wenxuenav, new String[] { "_id", "navid",
				"title"}, null, null,
				null, null, "_id asc", limits + "");
		if (c != null) {
			while (c.moveToNext()) {
				if(c.getInt(c.getColumnIndex("navid"))>0){
					titles = titles+c.getInt(c.getColumnIndex("navid"))+",";
				}
			}
			c.close();
		}
		dbb.close();
		return titles.isEmpty() ? titles : titles.substring(0,titles.length()-1);
	}

	/**
	 * Joins every navid without the above-zero filter, so the same example gives "0,3,5".
	 */
	public String GradesNavListAllId(int num, String nid) {
		String limits = "";
		if (num == 0) {
			limits = "0,50";
		} else {
			limits = (num - 1) * 10 + ",50";
		}
		String titles = "";
		SQLiteDatabase dbb = helper.getReadableDatabase();
		Cursor c = dbb.query(wenxuenav, new String[] { "_id", "navid",
				"title"}, null, null,
				null, null, "_id asc", limits + "");
		if (c != null) {
			while (c.moveToNext()) {
				titles = titles+c.getInt(c.getColumnIndex("navid"))+",";
			}
			c.close();
		}
		dbb.close();
		return titles.isEmpty() ? titles : titles.substring(0,titles.length()-1);
	}

	/**
	 * Inserts one wenxuenav row and returns its row id, or -1 if the insert fails.
	 */
	public long addNav(String navid, int sid, String title, String classname,
			String img, String nums, String paixu) {
		SQLiteDatabase dbb = helper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("navid", navid);
		values.put("sid", sid);
		values.put("title", title);
		values.put("classname", classname);
		values.put("img", img);
		values.put("nums", nums);
		values.put("paixu", paixu);
		long id = dbb.insert(wenxuenav, null, values);
		dbb.close();
		return id;
	}

	/**
	 * Formats a count of seconds. Minutes appear only from 60 seconds on, and minutes and seconds
	 * are zero-padded: 3725 gives "1小时02分05秒", 45 gives "45秒", and zero or less gives "00:00".
	 */
	private String totalstime(int howTime) {
		int h = 0;
		int m = 0;
		int s = 0;

		// Hours wrap at 24, so 90000 seconds yields h = 1.
		h = howTime / 3600 % 24;
		m = howTime / 60 % 60;
		s = howTime % 60;

		String timeStr = "";

		if (howTime <= 0) {
			timeStr = "00:00";
		} else {
			if (h > 0) {
				timeStr += h + "小时";
			}
			if (howTime > 59) {
				if (m > 9) {
					timeStr += m + "分";
				} else {
					timeStr += "0" + m + "分";
				}
			}
			if (s > 9) {
				timeStr += s + "秒";
			} else {
				timeStr += "0" + s + "秒";
			}
		}
		return timeStr;
	}
}
