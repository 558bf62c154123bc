/*
 * Holds the fields of one feedback record as public strings.
 */
package com.quaralia.androidmobile.v5.webinfo.model;

/**
 * 意见反馈
 */
public class FeedBackModel {
	public String FeedBackGuid;
	public String UserGuid;
	public String DispName;
	public String FeedBackContent;
	public String BackTime;
}
