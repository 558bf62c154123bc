package com.quaralia.androidmobile.v5.mail.model;

/**
 * One processing opinion on a mail, with its author and time.
 */
public class Model_MailFeedBack {

	public String BackGUID; // 处理意见Guid
	public String BackTime; // 处理意见时间
	public String DISPNAME; // 处理用户简称
	public String UserGuid; // 处理用户Guid
	public String Content; // 处理意见
}
