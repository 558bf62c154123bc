/*
 * One day in a calendar month view, with its date, day number, today flag, month relation and
 * server schedule entries.
 */
package com.quaralia.androidmobile.v5.schedule.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RcModel {
	public Date date;// 日期
	public boolean hasRc;// 是否有日程
	public boolean isToday;// 是否是当天
	public List<ServerRcModel> serverRcList = new ArrayList<ServerRcModel>();
	public int day;
	public int monthType;// 0:本月，1:上个月，2:下个月
}
