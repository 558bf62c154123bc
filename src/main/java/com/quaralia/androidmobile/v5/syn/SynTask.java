/*
 * Refreshes local directory data from the mobile OA web service. It first fetches and stores the
 * information category tree, then fetches all organisation units and all users and replaces the ou
 * and user tables. Each call posts the validation data plus a gb2312 XML parameter block filled
 * with String.format. The steps run in that order inside one try. The sync time is saved only
 * after both downloads succeed, and any exception clears both tables and reports failure.
 */
package com.quaralia.androidmobile.v5.syn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.syn.model.OuListModel;
import com.quaralia.androidmobile.bizlogic.syn.model.UserListModel;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.db.DatabaseManager;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.HanzhisToPinYin;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class SynTask extends EpointWSTask {

	public SynTask(EpointActivityBase5 eab, Map<String, Object> params,
			int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * params must hold Context, userguid, Epoint_MobileOAWebService_URL, namespace and validata; a
	 * missing string key throws NullPointerException inside the try and so takes the failure path.
	 */
	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);

		try {
			// 同步信息分类
			synWebinfoCategory(params);
			// 同步组织和人员
			synOUAndUser(params);
			// 设置同步时间
			DBFrameUtil.setConfigValue("dsTime", DateUtil.convertDate(
					new Date(), "yyyy/MM/dd HH:mm"));
			if("1".equals("1")){
			IMSYN();
			}
			executeSuccess("");
			this.toastInTaskLong("数据同步成功！");

		} catch (Exception e) {
			// setOuList commits the ou table before users are requested, so a later failure could
			// leave new units beside old users; deleting both tables here leaves them empty rather
			// than mixed.
			Context con = (Context) params.get("Context");
			deleteOuAndUser(con);
			executeFailure("数据同步失败，请重新同步！");
		}

	}

	public void IMSYN() {
	}

	private void synWebinfoCategory(Map<String, Object> params) {

		Context con = (Context) params.get("Context");
		String UserGuid = params.get("userguid").toString();
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();

		String method = "WebInfo_GetCateGoryTree";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";

		ParasXml = String.format(ParasXml, UserGuid);

		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();

		// The reply is cut at the CateGoryList tag, parsed into category models and handed to
		// WebInfoDb to store.
		String listxml = StringHelp.getXMLAttOut(bs, "CateGoryList");

		List<WebInfo_GetCateGory_Model> list = XMLUtil.DomAnalysisCommon(listxml, WebInfo_GetCateGory_Model.class);

		WebInfoDb.saveWebInfoCategoryList(con, list);
	}

	/**
	 * 同步组织和人员
	 */
	private void synOUAndUser(Map<String, Object> params) {
		Context con = (Context) params.get("Context");
		String namespace = params.get("namespace").toString();
		String validata = params.get("validata").toString();
		String UserGuid = params.get("userguid").toString();
		String WSURL = params.get("Epoint_MobileOAWebService_URL").toString();
		String method = "Address_GetAllOUList";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(WSURL, method,
				namespace);

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ParentOUGuid>%s</ParentOUGuid></paras>";

		// ParentOUGuid is filled with an empty value; the user request below does the same, with
		// an empty KeyWord too.
		ParasXml = String.format(ParasXml, UserGuid, "");
		webservice.addProperty("ValidateData", validata);
		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		String OuListXML = StringHelp.getAttOut(bs, "OuList");
		List<OuListModel> oulist = XMLUtil.DomAnalysisCommon(OuListXML, OuListModel.class);

		setOuList(con, oulist);

		String method_synuser = "Address_GetAllUserList";
		WebServiceUtilDAL webservice1 = new WebServiceUtilDAL(WSURL,
				method_synuser, namespace);
		String ParasXmlUser = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><KeyWord></KeyWord><ParentOUGuid>%s</ParentOUGuid></paras>";

		ParasXmlUser = String.format(ParasXmlUser, UserGuid, "");
		webservice1.addProperty("ValidateData", validata);
		webservice1.addProperty("ParasXml", ParasXmlUser);
		String bsUser = webservice1.start();

		String UserListXML = StringHelp.getAttOut(bsUser, "UserList");
		List<UserListModel> userlist = XMLUtil.DomAnalysisCommon(UserListXML, UserListModel.class);
		setUserListPaging(con, userlist);

	}

	public void deleteOuAndUser(Context con) {
		// The two deletes run without a transaction, each taking effect on its own.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		db.execSQL("delete from ou");
		db.execSQL("delete from user");
	}

	/**
	 * Replaces all rows of the user table in one transaction. If any insert throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows return
	 * along with the delete. The exception then reaches the catch in executeInSubThread.
	 */
	public void setUserListPaging(Context con, List<UserListModel> ulist) {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		try {
			db.beginTransaction();
			db.execSQL("delete from user");
			for (UserListModel u : ulist) {
				// The szm value is cn2FirstSpell's result for the display name; if that call
				// throws, an empty string is stored instead of failing the row.
				String szm = "";
				try {
					szm = HanzhisToPinYin.cn2FirstSpell(u.DisplayName);
				} catch (Exception e) {
				}
				// Values bind by position to 17 columns, so the array must follow the user table's
				// column order; slots 8, 13, 14 and 15 are always null and slot 16 holds szm.
				db.execSQL(
						"insert into user values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { u.LoginID, u.UserGuid, u.OUGuid,
								u.DisplayName, u.Mobile, u.TelephoneOffice,
								u.Title, null, u.Fax, u.Sex, u.Email,
								u.TelephoneHome, null, null, null, szm, u.PublicShowMobile });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public void setOuList(Context con, List<OuListModel> oulist) {

		// Uses the same replace-in-one-transaction pattern as setUserListPaging, writing unit
		// guid, name, parent guid and szm into the ou table.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from ou");
			for (OuListModel o : oulist) {
				String szm = "";
				try {
					szm = HanzhisToPinYin.cn2FirstSpell(o.OUName);
				} catch (Exception e) {
				}
				db.execSQL("insert into ou values(?,?,?,?)", new String[] {
						o.OUGuid, o.OUName, o.ParentOUGuid, szm });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

}
