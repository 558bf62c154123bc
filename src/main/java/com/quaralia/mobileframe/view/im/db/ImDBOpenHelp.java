/*
 * Creates the local SQLite database "mobileoaimdb" and its four tables, each with an autoincrement
 * integer Id: chat messages, friends, connection status and user head images. Every other column
 * is stored as text.
 */
package com.quaralia.mobileframe.view.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ImDBOpenHelp extends SQLiteOpenHelper {
	/**
	 * Passed to SQLiteOpenHelper as the schema version; raising it makes the framework call
	 * onUpgrade on databases created with a lower number.
	 */
	public static final int VERSION = 1;

	public ImDBOpenHelp(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, "mobileoaimdb", null, VERSION);
	}

	/**
	 * Called by SQLiteOpenHelper only when the database file does not exist yet, so changes here
	 * reach only fresh installs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 聊天信息表
		db.execSQL("create table t_imessage(Id integer PRIMARY KEY autoincrement,"
				+ "MsgId text,Sender_UserId text,SendTime text,Receiver_UserId text,Content text,Duration text,MsgType text,IsSend text,IsShow text)");
		// 联系人表
		db.execSQL("create table t_friends(Id integer PRIMARY KEY autoincrement," + "UserId text,OwnerId text)");

		// 联接状态记录表
		db.execSQL("create table t_connectstatus(Id integer PRIMARY KEY autoincrement,"
				+ "LoginId text,SequenceId text,LoginType text)");

		// 头像记录表
		db.execSQL("create table t_userhead(Id integer PRIMARY KEY autoincrement,"
				+ "SequenceId text,PhotoName text,IsNew text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
