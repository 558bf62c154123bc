/*
 * Refreshes local data from a web service in one pass. executeInSubThread first pulls the web-info
 * category tree and saves it through WebInfoDb, then fetches the OU list and the user list and
 * replaces tables ou and user wholesale. Each call sends the same ValidateData plus a gb2312 XML
 * parameter block built from UserGuid and, for the OU and user calls, ParentOUGuid. Progress and
 * outcome are shown as toasts posted through one shared Handler, and the sync time is stored only
 * after the user list is saved.
 */
package com.quaralia.androidmobile.bizlogic.syn.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.bizlogic.syn.model.OuListModel;
import com.quaralia.androidmobile.bizlogic.syn.model.UserListModel;
import com.quaralia.androidmobile.bizlogic.webinfo.db.WebInfoDb;
import com.quaralia.androidmobile.bizlogic.webinfo.model.WebInfo_GetCateGory_Model;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.core.db.DatabaseManager;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.HanzhisToPinYin;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;
import com.quaralia.androidmobile.core.xml.XMLUtil;

import java.util.List;
import java.util.Map;

/**
 * @ClassName: SynTask
 * @Description:数据同步类
 */
public class SynTask extends EpointTask {

	/**
	 * Bound to the looper of the thread that constructs the task; every toast in this class is
	 * posted through it.
	 */
	Handler handler = new Handler();

	public SynTask(EpointActivityBase eab, Map<String, Object> params) {
		super(eab, params);
	}

	@Override
	public Object executeInSubThread() {
		// 网上资讯栏目的同步
		synWebInfoCategory();

		String ParentOUGuid = getParams().get("ParentOUGuid").toString();
		final Context con = (Context) getParams().get("context");
		final String url = getParams().get("url").toString();
		final String UserGuid = getParams().get("UserGuid").toString();

		// Posted before any network call, so this notice appears even when a later step fails.
		handler.post(new Runnable() {
			public void run() {
				ToastUtil.toastLong(con, "正在同步数据...");
			}
		});

		boolean result = false;

		try {
			String namespace = getParams().get("namespace").toString();

			String method = "Address_GetAllOUList";
			WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
					namespace);

			// The two %s slots take UserGuid then ParentOUGuid; for example a1 and b2 give
			// <UserGuid>a1</UserGuid><ParentOUGuid>b2</ParentOUGuid>.
			String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><ParentOUGuid>%s</ParentOUGuid></paras>";
			ParasXml = String.format(ParasXml, UserGuid, ParentOUGuid);
			webservice.addProperty("ValidateData",
					getParams().get("ValidateData").toString());
			webservice.addProperty("ParasXml", ParasXml);
			String bs = webservice.start();
			// Unlike the user reply below, this reply goes straight to parsing with no Status
			// test, and table ou is rewritten before the user list is requested.
			String OuListXML = StringHelp.getAttOut(bs, "OuList");
			List<OuListModel> oulist = XMLUtil.DomAnalysisCommon(OuListXML,
					OuListModel.class);
			setOuList(con, oulist);

			final String method_synuser = "Address_GetAllUserList";
			WebServiceUtilDAL webservice1 = new WebServiceUtilDAL(url,
					method_synuser, namespace);

			String ParasXmlUser = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><KeyWord></KeyWord><ParentOUGuid>%s</ParentOUGuid></paras>";
			ParasXmlUser = String.format(ParasXmlUser, UserGuid, ParentOUGuid);
			webservice1.addProperty("ValidateData",
					getParams().get("ValidateData").toString());
			webservice1.addProperty("ParasXml", ParasXmlUser);
			final String bsUser = webservice1.start();

			final String xml = bsUser.toString();
			String ReturnInfo = StringHelp.getXMLAtt(xml, "ReturnInfo");

			final String Status = StringHelp.getXMLAtt(ReturnInfo, "Status");

			// Only when the user reply's ReturnInfo Status is True, in any case, is table user
			// replaced and the sync time saved; otherwise the reply's Description text is toasted.
			if (Status.equalsIgnoreCase("True")) {
				String UserListXML = StringHelp.getAttOut(bsUser, "UserList");

				List<UserListModel> userlist = XMLUtil.DomAnalysisCommon(
						UserListXML, UserListModel.class);

				setUserListPaging(con, userlist);
				handler.post(new Runnable() {
					public void run() {
						ToastUtil.toastLong(con, "数据同步成功");
					}
				});
				// 数据同步的时候,设定保存数据同步的时间
				DBFrameUtil.setConfigValue("dsTime", DateUtil.getCurrentTime());
				result = true;
			} else {
				handler.post(new Runnable() {
					public void run() {
						ToastUtil.toastWorning(con,
								StringHelp.getXMLAtt(xml, "Description"));
					}
				});
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.post(new Runnable() {
				public void run() {
					ToastUtil.toastWorning(con, "同步失败");
				}
			});
			result = false;
		}

		// True only when the user list was stored and the sync time recorded.
		return result;
	}

	/**
	 * @return void
	 * @Title: setOuList
	 * @Description:将组织范围的记录保存到数据库中
	 */
	public void setOuList(Context con, List<OuListModel> oulist) {
		// All deletes and inserts share one transaction, so endTransaction in finally rolls back
		// unless setTransactionSuccessful was reached, leaving the old rows if any insert throws.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			db.beginTransaction();
			db.execSQL("delete from ou");
			for (OuListModel o : oulist) {
				// Takes the cn2FirstSpell result of OUName; if that call throws, an empty string
				// is stored instead of stopping the sync.
				String szm = "";
				try {
					szm = HanzhisToPinYin.cn2FirstSpell(o.OUName);
				} catch (Exception e) {
				}

				// Values are positional, in the order guid, name, parent, spelled name, so the
				// column order of table ou must match.
				db.execSQL("insert into ou values(?,?,?,?)", new String[] {
						o.OUGuid, o.OUName, o.ParentOUGuid, szm });
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * @return void
	 * @Title: setUserListPaging
	 * @Description:将用户列表保存到本地user表中
	 */
	public void setUserListPaging(Context con, List<UserListModel> ulist) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			db.beginTransaction();
			// Every row is removed first, so an empty parsed list leaves the table empty.
			db.execSQL("delete from user");
			for (UserListModel u : ulist) {

				String szm = "";
				try {
					szm = HanzhisToPinYin.cn2FirstSpell(u.DisplayName);
				} catch (Exception e) {
				}
				// Sixteen positional values: slots 8, 13, 14 and 15 are null and the cn2FirstSpell
				// result of DisplayName is last, so any change to the user table's columns must
				// keep this order.
				db.execSQL("insert into user values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
						new String[] { u.LoginID, u.UserGuid, u.OUGuid,
								u.DisplayName, u.Mobile, u.TelephoneOffice,
								u.Title, null, u.Fax, u.Sex, u.Email,
								u.TelephoneHome, null, null, null, szm });

			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * @return void
	 * @Title: synWebInfoCategory
	 * @Description:同步网上资讯栏目信息
	 */
	public void synWebInfoCategory() {
		// Reads the same url, namespace, ValidateData and UserGuid parameters as the main sync,
		// but its XML carries only UserGuid.
		String UserGuid = getParams().get("UserGuid").toString();
		final String url_nohttp = getParams().get("url").toString();

		String namespace = getParams().get("namespace").toString();

		String ValidateData = getParams().get("ValidateData").toString();

		String method = "WebInfo_GetCateGoryTree";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url_nohttp,
				method, namespace);

		webservice.addProperty("ValidateData", ValidateData);

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid);

		webservice.addProperty("ParasXml", ParasXml);

		String s_cate = webservice.start();
		// No Status check is made; whatever CateGoryList section comes back is parsed and handed
		// to WebInfoDb with the task's context.
		String listxml = StringHelp.getXMLAttOut(s_cate, "CateGoryList");
		List<WebInfo_GetCateGory_Model> list = XMLUtil.DomAnalysisCommon(
				listxml, WebInfo_GetCateGory_Model.class);
		WebInfoDb.saveWebInfoCategoryList(
				(Context) getParams().get("context"), list);
	}
}
