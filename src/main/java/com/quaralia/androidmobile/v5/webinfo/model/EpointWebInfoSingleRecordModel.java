/*
 * Holds one portal information record parsed from XML, with its attachments kept as a list in
 * attachList.
 */
package com.quaralia.androidmobile.v5.webinfo.model;

import java.util.List;

/**
 * 功能描述：xml解析的model
 */
public class EpointWebInfoSingleRecordModel {

	public String title;

	public String postUserName;
	
	public String infoDate;
	
	public String content;
	
	public String LinkUrl;
	
	public String infoProperty;
	
	public List<WebInfoAttachFilesModel> attachList;
}
