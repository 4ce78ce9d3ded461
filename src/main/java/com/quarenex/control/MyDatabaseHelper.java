/*
 * Creates the SQLite schema: two tables keyed by an autoincrement id, each holding an app label in
 * a name column with no uniqueness rule on it.
 */
package com.quarenex.control;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Flags are stored as the text "true" or "false"; is1 to is5 with s1 to s5 and e1 to e5
	 * describe five time windows, written by ChoiceActivity2 as "00:00" strings.
	 */
	public static final String App_Choice = "create table app_choice("
			+ "id integer primary key autoincrement,"
			+ "name text,"
			+ "isChoice text,"
			+ "isLimit text,"
			+ "hourClick integer,"
			+ "hint text,"
			+ "is1 text,is2 text,is3 text,is4 text,is5 text,"
			+ "s1 text,s2 text,s3 text,s4 text,s5 text,"
			+ "e1 text,e2 text,e3 text,e4 text,e5 text,"
			+ "hour integer,"
			+ "todayClick integer,"
			+ "monthClick integer)";
	/**
	 * Besides name it holds 24 integer columns t0 to t23 and seven w1 to w7; ChoiceActivity2
	 * inserts rows with only name set.
	 */
	public static final String App_Click = "create table app_click("
			+ "id integer primary key autoincrement,"
			+ "name text,"
			+ "t0 integer,t1 integer,t2 integer,t3 integer,t4 integer,t5 integer,t6 integer,t7 integer,"
			+ "t8 integer,t9 integer,t10 integer,t11 integer,t12 integer,t13 integer,"
			+ "t14 integer,t15 integer,t16 integer,t17 integer,t18 integer,t19 integer,"
			+ "t20 integer,t21 integer,t22 integer,t23 integer,"
			+ "w1 integer,w2 integer,w3 integer,w4 integer,w5 integer,w6 integer,w7 integer)";

	public MyDatabaseHelper(Context context, String name,
			CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this only when the database does not yet exist, so schema edits
		// here don't reach databases already created.
		db.execSQL(App_Choice);
		db.execSQL(App_Click);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
