package com.briledex.dakewenxue.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own tables: categories, reading history and the cached recommended works. */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dakewenxue.db";

	public DBHelper(Context context, int version) {
		super(context, DB_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS wenxuenav(_id INTEGER PRIMARY KEY AUTOINCREMENT, navid INTEGER, sid INTEGER, title TEXT, classname TEXT, img TEXT, nums TEXT, paixu TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS footpro(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, navid TEXT, userid INTEGER, price TEXT, title TEXT, img TEXT, pv TEXT, isvip INTEGER, time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS wenxueproduct(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, navid TEXT, userid INTEGER, price TEXT, title TEXT, img TEXT, pv INTEGER, isvip INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
