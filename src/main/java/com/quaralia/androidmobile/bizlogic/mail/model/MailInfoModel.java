/*
 * Plain holder for one mail's fields, kept as strings, including flag-like values such as
 * HasAttach and haveread.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 邮件信息实体。
 * 
 */

public class MailInfoModel {
	public String MAILGUID;
	public String SENDTIME;
	public String SecretUserDispNameList;
	public String FROMDISPNAME;
	public String ChaoSongUserDispNameList;
	public String Subject;
	public String HasAttach;
	public String IsAllSign;
	public String haveread;
	public String ToUserDispNameList;
	public String MailContent;
}
