/*
 * A serializable record of one schedule entry. All of its fields, the times and the recurrence
 * flag included, are Strings, so any parsing happens outside this class.
 */
package com.quaralia.androidmobile.bizlogic.schedule.model;

import java.io.Serializable;

public class ServerRcModel implements Serializable{
	/**
	 * 日程ID
	 */
	public String ActivityID ;
	
	/**
	 * 主题
	 */
	public String Subject ;
	
	/**
	 * 地点
	 */
	public String Location;
	
	/**
	 * 重要程度
	 */
	public String Importance ;
	
	/**
	 * 日程内容
	 */
	public String ActivityDescription ;
	
	/**
	 * 开始时间
	 */
	public String FromDateTime ;
	
	/**
	 * 结束时间
	 */
	public String ToDateTime ;
	
	/**
	 * 是否重复
	 */
	public String IsRecurrence ;
}
