/*
 * Opens the mobileoadb SQLite database and, on first creation, builds its cache tables. These hold
 * resources, configuration, users, departments, mail drafts, login history, code items, notice
 * categories, attachments and contact-use history. Code elsewhere reads and writes them through
 * this helper.
 */
package com.quaralia.androidmobile.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelp extends SQLiteOpenHelper {

	/**
	 * Tables are created only when the file is first made, so a table added to onCreate reaches
	 * existing installs only through onUpgrade after raising this.
	 */
	final static public int VERSION = 1;

	public DBOpenHelp(Context context) {
		super(context, "mobileoadb", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text except res.value, which is a blob. No table has a primary key,
		// index or uniqueness rule, so inserting an existing key adds another row.
		String sql;
		// 资源缓存
		sql = "create table res(key text,value blob)";
		db.execSQL(sql);

		// 配置缓存
		sql = "create table config(key text,value text)";
		db.execSQL(sql);

		// 用户信息缓存
		sql = "create table user(loginid text,userguid text,ouguid text,displayname text,mobile text,telephoneoffice text,title text,description text,fax text,sex text,email text,telephonehome text,shortmobile text,qqnumber text,ntxextnumber text,namepyshou text,PublicShowMobile text)";
		db.execSQL(sql);

		// 部门
		sql = "create table ou(ouguid text,ouname text,parentguid text,namepyshou text)";
		db.execSQL(sql);

		// 邮件草稿箱
		sql = "create table maildraft(draftguid text,mailtitle text,draftsavetime text,sendername text,senderguid text,receivername text,receiveguid text,chaosongrename text,chaosongrenguid text,mailcontent text,hasattach text,attachname text,attachpath text)";
		db.execSQL(sql);

		// 登录历史
		sql = "create table login_history(loginid text,lastlogindate text)";
		db.execSQL(sql);

		// 码表
		sql = "create table code_items(ItemValue text,ItemText text,ItemID text,CodeID text,CodeName text)";
		db.execSQL(sql);

		// 通知与公告
		sql = "create table webinfo_category(CategoryName text,CategoryGuid text,ParentCategoryGuid text,IsTongzhiGongGao text)";
		db.execSQL(sql);
		
		//框架相关缓存
		sql = "create table frame_attach(filename text,savetime text,fromtype text,fromtitle text,filepath text,filelength text,filetype text,url text)";
		db.execSQL(sql);
		
		//通讯录使用历史
		sql = "create table eim_history(userguid text,operatedate text)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
