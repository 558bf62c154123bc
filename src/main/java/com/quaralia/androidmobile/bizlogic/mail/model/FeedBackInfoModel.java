/*
 * Plain holder for one feedback entry's fields, all kept as strings.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 回馈信息实体。
 * 
 */

public class FeedBackInfoModel {
	public String DISPNAME;
	public String BackGUID;
	public String UserGuid;
	public String Content;
	public String BackTime;
}
