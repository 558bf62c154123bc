/*
 * Keeps the web info categories in the local webinfo_category table, opened through
 * DatabaseManager. saveWebInfoCategoryList replaces the whole table with a fresh list, and the two
 * readers query it by parent guid or by the notice flag.
 */
package com.quaralia.androidmobile.bizlogic.webinfo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.db.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：政务信息数据库操作模块
 */
public class WebInfoDb {

    public static void saveWebInfoCategoryList(Context con, List<WebInfo_GetCateGory_Model> list) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The delete and the inserts share one transaction. If any insert throws, endTransaction
        // runs without the success mark and the old rows come back, so this method never leaves
        // the table half replaced.
        try {
            db.beginTransaction();
            db.execSQL("delete from webinfo_category");
            for (WebInfo_GetCateGory_Model u : list) {
                // Values are bound by position, so their order must match the table's column
                // order: name, guid, parent guid, flag.
                String sql = "insert into webinfo_category values(?,?,?,?)";
                db.execSQL(sql, new String[]{u.CategoryName, u.CategoryGuid, u.ParentCategoryGuid, u.IsTongzhiGongGao});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<WebInfo_GetCateGory_Model> getCategoryListByParentGuid(Context con, String parentguid) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select CategoryName,CategoryGuid,ParentCategoryGuid,IsTongzhiGongGao from webinfo_category where ParentCategoryGuid=?",
                        new String[]{parentguid});
        List<WebInfo_GetCateGory_Model> list = new ArrayList<WebInfo_GetCateGory_Model>();
        while (cursor.moveToNext()) {
            WebInfo_GetCateGory_Model w = new WebInfo_GetCateGory_Model();
            // Column indexes follow the order of the select list above.
            w.CategoryName = cursor.getString(0);
            w.CategoryGuid = cursor.getString(1);
            w.ParentCategoryGuid = cursor.getString(2);
            w.IsTongzhiGongGao = cursor.getString(3);
            list.add(w);
        }
        cursor.close();
        return list;
    }

    public static String getNoticeCategoryguid(Context con) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("select CategoryGuid from webinfo_category where IsTongzhiGongGao='1'", null);
        String categoryguid = "";
        // If several rows carry the flag '1', the last row the cursor returns wins; if no row has
        // it, the empty string is returned.
        while (cursor.moveToNext()) {
            categoryguid = cursor.getString(0);
        }
        cursor.close();
        return categoryguid;
    }
}
