/*
 * Static and instance helpers that read and write local SQLite tables: config, login_history, user
 * and ou through DatabaseManager, and framecache through EpointFrameCacheDatabaseManager. Each
 * method opens the database from its manager, runs its SQL and then calls closeDatabase on that
 * same manager, so no handle is held between calls. Single-value lookups that find no row return
 * "" or 0, and when several rows match, the last one read wins. Contact lists come back as maps
 * keyed title, name, guid, info, dp and others.
 */
package com.quaralia.androidmobile.bizlogic.dbservice;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.db.DatabaseManager;
import com.quaralia.androidmobile.core.db.EpointFrameCacheDatabaseManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DBFrameUtil {

	/**
	 * 用于存储config内容
	 * 
	 * @param key
	 * @param value
	 */
	public static void setConfigValue(String key, String value) {
		// Delete then insert acts as an upsert and leaves one row per key, as long as all writes
		// go through here. The insert fills config's columns in table order: key, then value.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("delete from config where key = ?",
				new String[] { String.valueOf(key) });
		db.execSQL("insert into config values(?,?)",
				new String[] { key, value });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 用于获取联系人的相关配置，如loginid loginpwd 登陆最后页面等 如果获取不到该内容，返回String ""
	 * 
	 * @param key
	 * @return
	 */
	public static String getConfigValue(String key) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select value from config where key=?",
				new String[] { String.valueOf(key) });
		String value = "";
		// Keeps the last matching row. With no row the result stays "", so a missing key and an
		// empty stored value look the same.
		while (cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return value;
	}

	/**
	 * 更新登陆历史上
	 * 
	 * @param loginid
	 */
	public void updateLoginHistory(String loginid) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Removing the old row first keeps one entry per loginid, stamped with the latest login
		// time.
		db.execSQL("delete from login_history where loginid=?",
				new String[] { loginid });
		db.execSQL(
				"insert into login_history values(?,?)",
				new String[] {
						loginid,
						DateUtil.convertDate(new Date(),
								"yyyy-MM-dd hh:mm:ss") });
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 获取历史登录信息（返回String[]）
	 * 
	 * @return
	 */
	public String[] getLoginHistoryInfo() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select loginid from login_history", null);
		int nums = cursor.getCount();
		int i = 0;
		// Sized from getCount so each cursor row has a slot. With no ORDER BY, the array follows
		// SQLite's row order, and an empty table gives a zero-length array.
		String[] res = new String[nums];
		while (cursor.moveToNext()) {
			res[i] = cursor.getString(0);
			i++;
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return res;
	}

	/**
	 * 得到当前用户的guid
	 * 
	 * @return
	 */
	public static String getUserGuid() {
		return getConfigValue(ConfigKey.userguid);
	}

	/**
	 * 获取用户显示名displayname
	 * 
	 * @return
	 */
	public static String getDisplayName() {
		return getConfigValue(ConfigKey.displayname);
	}

	/**
	 * 获取当前用户的手机号
	 * 
	 * @return
	 */
	public static String getUserTelephoneNum() {
		String telenum = "";
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// getUserGuid opens and closes the database itself while this handle is open. Here the
		// userguid must match exactly, unlike the LOWER comparison in getNameByGuid.
		Cursor cursor = db.rawQuery("select mobile  from  user where userguid = ?",
				new String[] { String.valueOf(getUserGuid()) });
		while (cursor.moveToNext()) {
			telenum = cursor.getString(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return telenum;

	}
	
	// 获得全部用户数量
	public static int getUserNums() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("select count(*) from user", null);
		int nums = 0;
		// count(*) always yields one row, so the loop runs once and 0 is only a starting value;
		// the same holds in getOuCount.
		while (cursor.moveToNext()) {
			nums = cursor.getInt(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return nums;
	}
	
	/**
	 * 获取全部ou数量
	 * @return
	 */
	public static int getOuCount(){
		Cursor cursor=DatabaseManager.getInstance().openDatabase().rawQuery("select count(*) from ou", null);
		int nums = 0;
		while (cursor.moveToNext()) {
			nums = cursor.getInt(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return nums;
	}

	// 根据用户的Guid返回用户姓名
	public static String getNameByGuid(String guid) {
		String name = "";
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();
		db.setLocale(Locale.CHINA);
		// LOWER on both sides makes the guid match case-insensitive, so ABC and abc find the same
		// user; no match returns "".
		Cursor cursor = db
				.rawQuery("select displayname from user where  LOWER(userguid) = LOWER(?)",
						new String[] { guid });
		while (cursor.moveToNext()) {
			name = cursor.getString(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return name;
	}

	/**
	 * 获得指定上级部门下的部门和人员 并封装成Map
	 * 
	 * @param isOrderByPY
	 *            1:需要根据拼音排序 其他:不需要
	 * @return 部门和人员的Map列表
	 */
	public static List<Map<String, Object>> getRootDeptMapReturn(int isOrderByPY, String parentguid) {
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();
		db.setLocale(Locale.CHINA);
		Cursor cursor = null;
		// A value of 1 sorts both departments and users by namepyshou ascending; any other value
		// leaves SQLite's order.
		if (isOrderByPY == 1) {
			cursor = db.rawQuery(
					"select ouname ,ouguid,namepyshou from ou where parentguid = ? order by namepyshou asc",
					new String[] { parentguid });
		} else {
			cursor = db.rawQuery(
					"select ouname,ouguid,namepyshou from ou where parentguid = ?",
					new String[] { parentguid });

		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		// Department rows come first in the list. Both title and name hold ouname, and info and dp
		// hold the department label, while user rows below get the person label.
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", cursor.getString(0));
			map.put("guid", cursor.getString(1));
			map.put("info", "部门");
			map.put("dp", "部门");
			map.put("namepyshou", cursor.getString(2));
			map.put("name", cursor.getString(0));
			list.add(map);
		}
		if (isOrderByPY == 1) {
			// Selects users whose ouguid equals parentguid ignoring case, joined to ou for the
			// ouname. Columns 0 to 9 are displayname, userguid, loginid, sex, ouname, title,
			// mobile, telephoneoffice, namepyshou and PublicShowMobile.
			cursor = db
					.rawQuery(
							"select displayname,userguid,loginid,sex,ouname,title,mobile,telephoneoffice,user.namepyshou,PublicShowMobile  from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) and LOWER(user.ouguid) =LOWER(?) order by user.namepyshou asc",
							new String[] { parentguid });
		} else {
			cursor = db
					.rawQuery(
							"select displayname,userguid,loginid,sex,ouname,title,mobile,telephoneoffice,user.namepyshou,PublicShowMobile   from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) and LOWER(user.ouguid) =LOWER(?)",
							new String[] { parentguid });
		}
		String title = "";
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			title = cursor.getString(0);
			String PublicShowMobile = cursor.getString(9) == null ? ""
					: cursor.getString(9);
			String mobile = cursor.getString(6) == null ? "" : cursor
					.getString(6);
			// The mobile is appended to the title only when it is non-empty and PublicShowMobile
			// is "1". Displayname A with mobile 123 gives A:123, while a flag of 0 leaves A.
			if (!mobile.equals("") && PublicShowMobile.equals("1")) {
				title += ":" + mobile;
			}
			map.put("title", title);
			map.put("name", cursor.getString(0));
			map.put("guid", cursor.getString(1));
			map.put("username", cursor.getString(2));
			map.put("info", "人员");
			map.put("namepyshou", cursor.getString(8));
			String dp = cursor.getString(4);
			// dp is the ouname, plus ":" and the title column when that column is non-empty, for
			// example Office:Clerk.
			if (cursor.getString(5) != null && !cursor.getString(5).equals("")) {
				dp += ":" + cursor.getString(5);
			}
			map.put("mobile", mobile);
			map.put("telephoneoffice", cursor.getString(7) == null ? "" : cursor.getString(7));
			map.put("dp", dp);
			list.add(map);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	public static List<Map<String, Object>> getUserOnPy(String py) {
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();

		// 搜索词作为参数绑定，五个字段共用同一模糊匹配
		String pattern = "%" + py + "%";
		Cursor cursor = db
				.rawQuery(
						"select displayname ,userguid ,loginid,sex,ou.ouname,title,mobile,telephoneoffice,PublicShowMobile   from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) and (user.namepyshou like ?"
								+ " or user.displayname like ?"
								+ " or user.mobile like ?"
								+ " or user.telephoneoffice like ?"
								+ " or user.telephonehome like ?"
								+ ")order by user.namepyshou asc",
						new String[] { pattern, pattern, pattern, pattern, pattern });
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String title = "";
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			title = cursor.getString(0);
			String mobile = cursor.getString(6) == null ? "" : cursor
					.getString(6);
			// The column order differs from getRootDeptMapReturn: PublicShowMobile is at index 8
			// here, and these maps carry no namepyshou key.
			String PublicShowMobile = cursor.getString(8) == null ? ""
					: cursor.getString(8);
			if (!mobile.equals("") && PublicShowMobile.equals("1")) {
				title += ":" + mobile;
			}
			map.put("title", title);
			map.put("name", cursor.getString(0));
			map.put("mobile", mobile);
			map.put("guid", cursor.getString(1));
			map.put("username", cursor.getString(2));
			map.put("info", "人员");
			String dp = cursor.getString(4);
			if (cursor.getString(5) != null && !cursor.getString(5).equals("")) {
				dp += ":" + cursor.getString(5);
			}
			map.put("telephoneoffice",  cursor.getString(7) == null ? "" : cursor.getString(7));
			map.put("dp", dp);
			list.add(map);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * 返回全部用户，用于获取手机号通讯录的拼音姓名
	 * 
	 * @return
	 */
	public static List<Map<String, Object>> getAllUser() {
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();

		// There is no join with ou, so users are listed whatever their ouguid; a null mobile or
		// namepyshou becomes "" in the maps.
		Cursor cursor = db
				.rawQuery(
						"select displayname ,userguid ,mobile,namepyshou from user Order by namepyshou",
						null);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String title = "";
		while (cursor.moveToNext()) {
			Map<String, Object> map = new HashMap<String, Object>();
			title = cursor.getString(0);
			String mobile = cursor.getString(2) == null ? "" : cursor
					.getString(2);
			map.put("title", title);
			map.put("mobile", mobile);
			map.put("guid", cursor.getString(1));
			map.put("namepyshou", cursor.getString(3) == null ? "" : cursor
					.getString(3));
			list.add(map);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return list;
	}

	/**
	 * 根据userguid获取用户的详细信息
	 * 
	 * @param userguid
	 * @return displayname sex ouname title mobile teleoffice telehome mail
	 *         ouguid PublicShowMobile
	 */
	public static Map<String, String> getUserDetailByUserguid(String userguid) {
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();
		Cursor cursor = db
				.rawQuery(
						"select displayname ,sex,ou.ouname,title,mobile,telephoneoffice,telephonehome,email,ou.ouguid,PublicShowMobile"
								+ " from user ,ou where  LOWER(user.ouguid) = LOWER(ou.ouguid) and userguid = ?",
						new String[] { userguid });
		Map<String, String> map = new HashMap<String, String>();

		// The keys teleoffice, telehome and mail differ from the column names. Values are not
		// null-checked, no match gives an empty map, and with several rows the last one wins.
		while (cursor.moveToNext()) {
			map.put("displayname", cursor.getString(0));
			map.put("sex", cursor.getString(1));
			map.put("ouname", cursor.getString(2));
			map.put("title", cursor.getString(3));
			map.put("mobile", cursor.getString(4));
			map.put("teleoffice", cursor.getString(5));
			map.put("telehome", cursor.getString(6));
			map.put("mail", cursor.getString(7));
			map.put("ouguid", cursor.getString(8));
			map.put("PublicShowMobile", cursor.getString(9));
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return map;
	}

	/**
	 * 根据loginid查询userguid
	 * 
	 * @param loginid
	 * @return
	 */
	public static String getUserguidByLoginId(String loginid) {
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();
		Cursor cursor = db.rawQuery(
				"select userguid from user where loginid = ?",
				new String[] { loginid });
		// Stays "" when no user has this loginid.
		String userguid = "";
		while (cursor.moveToNext()) {
			userguid = cursor.getString(0);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return userguid;
	}

	public static void updateUserByUserguid(String userguid, String mobile,
			String teleoffice, String telehome, String email) {
		SQLiteDatabase db = DatabaseManager.getInstance()
				.openDatabase();
		String updateSQL = "update user set mobile=?,telephoneoffice=?,telephonehome=?,email=? where userguid=?";
		// String.valueOf turns a null argument into the text "null", which is then written, or
		// matched in the case of userguid.
		db.execSQL(updateSQL, new String[] { String.valueOf(mobile),
				String.valueOf(teleoffice), String.valueOf(telehome),
				String.valueOf(email), String.valueOf(userguid) });
		DatabaseManager.getInstance().closeDatabase();
	}
	/**
	 * 用于存储framecache内容
	 * 
	 * @param key
	 * @param value
	 */
	public static void setFrameCache(String key, String value) {
		SQLiteDatabase db = EpointFrameCacheDatabaseManager.getInstance().openDatabase();
		// Same delete-then-insert upsert as setConfigValue, but on framecache through the second
		// manager.
		db.execSQL("delete from framecache where key = ?",
				new String[] { String.valueOf(key) });
		db.execSQL("insert into framecache values(?,?)",
				new String[] { key, value });
		EpointFrameCacheDatabaseManager.getInstance().closeDatabase();
	}
	public static String getFrameCacheErrorLog(){
		SQLiteDatabase db = EpointFrameCacheDatabaseManager.getInstance().openDatabase();
		// Reads the value of at most one row whose key starts with ERROR, and since this is a LIKE
		// match, ASCII case is ignored. With no ORDER BY, SQLite decides which row is picked.
		Cursor cursor = db.rawQuery("select value from framecache where key like 'ERROR%' limit 1 offset 0",null);
		String log="";
		while (cursor.moveToNext()) {
			log=cursor.getString(0);
		}
		// Clears every framecache row, not just the error entry, whether or not one was found.
		// Later getFrameCacheValue calls then return "" until setFrameCache runs again.
		db.execSQL("delete from framecache");
        EpointFrameCacheDatabaseManager.getInstance().closeDatabase();
		return log;
	}
	public static String getFrameCacheValue(String key){
		SQLiteDatabase db = EpointFrameCacheDatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery(
				"select value from framecache where key=?",
				new String[] { String.valueOf(key) });
		// Same lookup rule as getConfigValue: the last matching row wins and a missing key gives
		// "".
		String value = "";
		while (cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		cursor.close();
		EpointFrameCacheDatabaseManager.getInstance().closeDatabase();
		return value;
	}
}
