/*
 * Creates the local SQLite file and its single reading-history table. BookDBManager builds this
 * helper, and the platform calls onCreate the first time the database is opened.
 */
package com.briledex.dakewenxue.book;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dakewenxuebook.db";
	
	private static final int DB_VERSION = 1;
	
	// 建表sql
	public static final String bookwenxueproduct = "create table bookwenxueproduct (_id integer primary key autoincrement, pid integer,sid integer,txt text,title text,img text,isroot integer,isread integer,bookpath text,lastpage integer,time text)";
	
	
	BookDBHelper(Context context, int version) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(bookwenxueproduct);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an old version of 1 runs the create statement again; any other version leaves the
		// schema as it is.
		switch (oldVersion) {
		case 1:
			db.execSQL(bookwenxueproduct);
			break;
		default:
			break;
		}
	}

}
