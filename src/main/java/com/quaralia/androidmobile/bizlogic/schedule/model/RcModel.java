/*
 * Holds a date with its day number, month type and two flags, plus a ServerRcModel list that
 * starts empty rather than null.
 */
package com.quaralia.androidmobile.bizlogic.schedule.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RcModel {
	public Date date ;
	public int day;
	public int monthType;
	public boolean hasRc;
	public boolean isToday;
	public List<ServerRcModel> serverRcList = new ArrayList<ServerRcModel>();
}
