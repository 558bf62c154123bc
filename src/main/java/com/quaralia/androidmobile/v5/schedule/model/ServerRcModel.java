/*
 * One server schedule entry with every field kept as a string, codes included; it is Serializable
 * with a fixed serialVersionUID, so serialized copies stay readable while the fields are
 * unchanged.
 */
package com.quaralia.androidmobile.v5.schedule.model;

import java.io.Serializable;

public class ServerRcModel implements Serializable  {
	private static final long serialVersionUID = 1L;

	public String Subject;// 标题
	public String ToDateTime;// 结束时间（有时分）
	public String FromDateTime;//开始时间（有时分）
	public String Importance;// 0 普通，1重要
	public String Location;// 地点
	public String IsRecurrence;// 是否重复0是否，1每天，2每周，3每月
	public String ActivityDescription;// 描述
	public String IFNotice;// 是否提醒0否，1是
	public String TXMobile;// 提醒的手机号码
	public String SendTime;
	public String ActivityID;// 主键
}
