/*
 * Adds a feedback entry to a mail by calling Mail_AddFeedBack. It sends ValidateData and a
 * ParasXml holding the user, the mail, the notify flag and the content, and returns the raw reply
 * string.
 */
package com.quaralia.androidmobile.bizlogic.mail.task;

import com.quaralia.androidmobile.core.net.WebServiceUtilDAL;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase;
import com.quaralia.androidmobile.core.task.EpointTask;

import java.util.Map;

public class Mail_AddFeedBackTask extends EpointTask {

	/**
	 * 发送邮件是否通知其它人员，是
	 */
	public final static String YES = "1";

	/**
	 * 发送邮件是否通知其它人员，否
	 */
	public final static String NO = "0";

	public Mail_AddFeedBackTask(EpointActivityBase baseactivity,
			Map<String, Object> params) {
		super(baseactivity, params);
	}

	@Override
	public Object executeInSubThread() {
		String MailGuid = getParams().get("MailGuid").toString();
		String url = getParams().get("url").toString();
		String UserGuid = getParams().get("UserGuid").toString();
		// This is sent as given; YES and NO above hold "1" and "0", but nothing here checks that
		// the value is one of them.
		String NotcieOtherUser = getParams().get("NotcieOtherUser").toString();
		// Only the feedback content goes through StringHelp.XMLSwitched; the guids and the flag
		// are inserted unchanged.
		String FeedBackContent = StringHelp.XMLSwitched(getParams().get("FeedBackContent").toString());
		String namespace = getParams().get("namespace").toString();

		String method = "Mail_AddFeedBack";
		WebServiceUtilDAL webservice = new WebServiceUtilDAL(url, method,
				namespace);
		webservice.addProperty("ValidateData", getParams()
				.get("ValidateData").toString());

		String ParasXml = "<?xml version=\"1.0\" encoding=\"gb2312\"?><paras><UserGuid>%s</UserGuid><MailGuid>%s</MailGuid><NotcieOtherUser>%s</NotcieOtherUser><FeedBackContent>%s</FeedBackContent></paras>";
		// The argument order follows the template: UserGuid, MailGuid, NotcieOtherUser, then
		// FeedBackContent.
		ParasXml = String.format(ParasXml, UserGuid, MailGuid,
				NotcieOtherUser, FeedBackContent);

		webservice.addProperty("ParasXml", ParasXml);
		String bs = webservice.start();
		return bs;
	}
}
