/*
 * Opens the app's SQLite database under the name the caller passes and, the first time the file is
 * created, builds six tables: lost, rank, friends, sleep, sport and GPS trip records.
 */
package com.veltedor.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 本地数据库（"xrz-btlinker-library"）的各张表 */
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * SQLiteOpenHelper stores this number in the file; raising it sends an existing database
	 * through onUpgrade instead of onCreate.
	 */
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is declared text, so counts and distances are kept as strings that readers
		// must parse.
		db.execSQL("create table lostinfolibrary(lostaddress text, losttime text)");
		db.execSQL("create table ranklibrary(nickname text, kilometer text, username text, registdate text, userimage text, time text)");
		db.execSQL("create table friendslibrary(name text, kilometer text, loginname text, registdate text, userimage text)");
		db.execSQL("create table sleeplibrary(username text, date text, data text, time text)");
		db.execSQL("create table sportlibrary(username text, date text, calories text, steps text, kilometer text, office text, sleep text, jog text, run text, walk text, time text)");
		// GPS 行程，XrzUtils.getGpsHistoryList 读取
		db.execSQL("create table gpslibrary(starttime text, endtime text, startlocation text, endlocation text, type text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
