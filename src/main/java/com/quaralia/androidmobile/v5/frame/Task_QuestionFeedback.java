/*
 * Sends the feedback text in one "uploadQuestionFeedBack" call, putting the stored loginid into
 * the userguid field. The user is thanked only when the reply's Status is exactly "True". Neither
 * executeSuccess nor executeFailure is called, so the caller receives no result.
 */
package com.quaralia.androidmobile.v5.frame;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;

import java.util.Map;

/**
 * 意见反馈
 * 
 */
public class Task_QuestionFeedback extends EpointWSTask {

	public Task_QuestionFeedback(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);
		// 方法所需变量
		String feedbackcontent = params.get("feedbackcontent").toString();
		String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();
		String manageNS = "http://server.service.axis2";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(Epoint_MobileManager_URL, "uploadQuestionFeedBack",
				manageNS);
		webservice.addProperty("userguid", DBFrameUtil.getConfigValue("loginid"));
		webservice.addProperty("feedbackcontent", feedbackcontent);
		String bs = webservice.start();
		// A null reply or any other Status ends the task without a message.
		if (bs != null) {
			String Status = StringHelp.getXMLAtt(bs, "Status");
			if ("True".equals(Status)) {
				toastInTaskShort("感谢您的反馈！");
			}

		}
	}

}
