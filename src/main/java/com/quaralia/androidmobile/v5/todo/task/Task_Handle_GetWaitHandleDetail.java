/*
 * Requests the detail of one item for a user from the mobile OA web service, and provides two
 * static pull-parser routines that turn XML text into transition and operation models.
 * executeInSubThread reads the URL from stored config, wraps UserGuid and MessageItemGuid in a
 * ParasXml document, and sends the raw response to executeSuccess or the validator's message to
 * executeFailure. The two parsers share no state with the request or with each other. Each walks
 * its input once, keeping the object being filled and a flag that sends each Transactor element
 * into either the default list or the filter list.
 */
package com.quaralia.androidmobile.v5.todo.task;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLManager;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.todo.model.OperationInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TargetActivityInfoModel;
import com.quaralia.androidmobile.v5.todo.model.TransactorModel;
import com.quaralia.androidmobile.v5.todo.model.TransitionInfoModel;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 我的待办-待办详情
 * 
 */
public class Task_Handle_GetWaitHandleDetail extends EpointWSTask {
	public Task_Handle_GetWaitHandleDetail(EpointActivityBase5 eab,
			Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	/**
	 * Unlike the list tasks, this method does not parse the response: on success the whole
	 * response string is passed on.
	 */
	@Override
	public void executeInSubThread(Map<String, Object> params) {
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		String validata = (String) params.get("validata");
		String namespace = (String) params.get("namespace");
		String UserGuid = (String) params.get("userguid");
		String MessageItemGuid = (String) params.get("MessageItemGuid");
		String method = "Handle_GetWaitHandleDetail";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", validata);
		// String.format inserts both values as given; a null value becomes the text "null".
		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><MessageItemGuid>%s</MessageItemGuid></paras>";
		ParasXml = String.format(ParasXml, UserGuid, MessageItemGuid);
		webservice.addProperty("ParasXml", ParasXml);
		String bsDnet = webservice.start();
		List<?> list = EpointBizTools.validateXMLWS(bsDnet);
		boolean isSuccess = (Boolean) list.get(0);
		if (isSuccess)
			executeSuccess(bsDnet);
		else
			executeFailure(list.get(1).toString());
	}
	/**
	 * Builds one TransitionInfoModel for each TransitionInfo element, in document order. Fields
	 * are matched by element name alone, so each field element must sit inside a TransitionInfo
	 * element, or gm is still null. Example:
	 * <TransitionInfo><TransitionGuid>a</TransitionGuid><DefaultTransactorList><Transactor
	 * UserGuid="u1">n1</Transactor></DefaultTransactorList></TransitionInfo> gives one model with
	 * TransitionGuid "a", a DefaultTransactorList holding u1/n1, and a null TransactorFilterList.
	 */
	public static List<TransitionInfoModel> getTransitionInfoList(String xml)
			throws XmlPullParserException, IOException {
		XmlPullParser xrp = XMLManager.getInstance();
		StringReader reader = new StringReader(xml);
		xrp.setInput(reader);

		List<TransitionInfoModel> list = new ArrayList<TransitionInfoModel>();
		TransitionInfoModel gm = null;

		// DefaultTransactorList 与 TransactorFilterList 添加的标记flag, 对应元素名
		String flag = "";

		// nextText leaves the parser on the field's END_TAG, so the single xrp.next() at the
		// bottom moves past it without skipping a sibling.
		while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {

			if (xrp.getEventType() == XmlPullParser.START_TAG) {
				String name = xrp.getName();

				// 创建对象
				if (name.equals("TransitionInfo")) {
					// gm is added to the list only at the matching END_TAG, so a TransitionInfo
					// that never closes is left out.
					gm = new TransitionInfoModel();
				}
				// 属性
				else if (name.equals("TransitionDispName"))
					gm.TransitionDispName = xrp.nextText();
				else if (name.equals("TransitionGuid"))
					gm.TransitionGuid = xrp.nextText();
				else if (name.equals("Is_TargetTransactor_Editable"))
					gm.Is_TargetTransactor_Editable = xrp.nextText();
				else if (name.equals("TransactorAllowMaxCount"))
					gm.TransactorAllowMaxCount = xrp.nextText();
				else if (name.equals("ToActivityGuid"))
					gm.ToActivityGuid = xrp.nextText();
				// 缺省办理人 flag="DefaultTransactorList"
				else if (name.equals("DefaultTransactorList")) {
					gm.DefaultTransactorList = new ArrayList<TransactorModel>();
					// flag keeps its value until the other list tag appears, so each Transactor
					// goes to whichever list tag came last.
					flag = "DefaultTransactorList";
				}
				// 办理人
				else if (name.equals("Transactor")) {
					TransactorModel u = new TransactorModel();
					u.UserGuid = xrp.getAttributeValue(null, "UserGuid");
					u.DisplayName = xrp.nextText();
					// If no list tag has been seen yet, flag is empty and the Transactor is read
					// but dropped.
					if ("DefaultTransactorList".equals(flag))
						gm.DefaultTransactorList.add(u);
					else if ("TransactorFilterList".equals(flag))
						gm.TransactorFilterList.add(u);
				}
				// 备选办理人 flag="TransactorFilterList"
				else if (name.equals("TransactorFilterList")) {
					gm.TransactorFilterList = new ArrayList<TransactorModel>();
					flag = "TransactorFilterList";
				}
			}
			// TRANSITIONINFO 	添加
			else if (xrp.getEventType() == XmlPullParser.END_TAG) {
				if (xrp.getName().equals("TransitionInfo"))
					list.add(gm);
			}
			xrp.next();
		}
		return list;
	}
	/**
	 * Builds OperationInfoModel objects with nested TargetActivityInfoModel lists, tracking the
	 * current operation o and the current target activity t. The element name decides which object
	 * a value goes to: operation fields go to o, while ActivityGuid, ActivityName and the
	 * transactor settings go to t. Those elements must therefore come after a TargetActivityInfo
	 * start tag. TargetActivityList must open before its first TargetActivityInfo closes, because
	 * the END_TAG branch adds t to o.TargetActivityList.
	 */
	public static List<OperationInfoModel> getOperationInfoModelList(String xml)
			throws XmlPullParserException, IOException {
		XmlPullParser xrp = XMLManager.getInstance();
		StringReader reader = new StringReader(xml);
		xrp.setInput(reader);
		List<OperationInfoModel> list = new ArrayList<OperationInfoModel>();
		TargetActivityInfoModel t =null;
		OperationInfoModel o = null;
		// DefaultTransactorList 与 TransactorFilterList 添加的标记flag, 对应元素名
		String flag = "";
		while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
			if (xrp.getEventType() == XmlPullParser.START_TAG) {
				String name = xrp.getName();
				// 创建对象
				if (name.equals("OperationInfo")) {
					o = new OperationInfoModel();
				}
				//Operation
				else if(name.equals("OperationGuid"))
					o.OperationGuid = xrp.nextText();
				else if(name.equals("OperationName"))
					o.OperationName = xrp.nextText() ;
				else if(name.equals("Is_RequireOpinion"))
					o.Is_RequireOpinion = xrp.nextText() ;
				else if(name.equals("DefaultOpinion"))
					o.DefaultOpinion = xrp.nextText();
				else if(name.equals("Is_ShowOperationPage"))
					o.Is_ShowOperationPage = xrp.nextText();
				else if(name.equals("OperationType"))
					o.OperationType = xrp.nextText();
				else if(name.equals("IsSongPY"))
					o.IsSongPY = xrp.nextText();

				else if(name.equals("PYNeedUsers"))
					o.PYNeedUsers = xrp.nextText();
				//targetAction
				else if(name.equals("TargetActivityList")){
					o.TargetActivityList = new ArrayList<TargetActivityInfoModel>();
				}else if(name.equals("TargetActivityInfo"))
					t = new TargetActivityInfoModel();
				else if(name.equals("ActivityGuid"))
					t.ActivityGuid = xrp.nextText() ;
				else if(name.equals("ActivityName"))
					t.ActivityName = xrp.nextText();
				else if(name.equals("Is_TargetTransactor_Editable"))
					t.Is_TargetTransactor_Editable = xrp.nextText();
				else if(name.equals("TransactorAllowMaxCount"))
					t.TransactorAllowMaxCount = xrp.nextText();
				else if(name.equals("Is_ShowSelectUser"))
					t.Is_ShowSelectUser = xrp.nextText();
				else if (name.equals("DefaultTransactorList")) {
					t.DefaultTransactorList = new ArrayList<TransactorModel>();
					flag = "DefaultTransactorList";
				} else if (name.equals("TransactorFilterList")) {
					t.TransactorFilterList = new ArrayList<TransactorModel>();
					flag = "TransactorFilterList";
				} else if (name.equals("Transactor")) {
					TransactorModel tr = new TransactorModel();
					tr.UserGuid = xrp.getAttributeValue(null, "UserGuid");
					tr.DisplayName = xrp.nextText();
					if (flag.equals("DefaultTransactorList"))
						t.DefaultTransactorList.add(tr);
					else if (flag.equals("TransactorFilterList"))
						t.TransactorFilterList.add(tr);
				}
			}else if(xrp.getEventType() == XmlPullParser.END_TAG){
				// A target activity is attached to its operation only when it closes, and an
				// operation is listed only when OperationInfo closes, after all its target
				// activities.
				String name = xrp.getName();
				if(name.equals("OperationInfo"))
					list.add(o);
				else if(name.equals("TargetActivityInfo"))
					o.TargetActivityList.add(t);
			}
			xrp.next();
		}
		return list;
	}
}
