/*
 * Holds one attachment of a portal information record as string fields.
 */
package com.quaralia.androidmobile.v5.webinfo.model;

/**
 * 门户信息附件的model
 */

public class WebInfoAttachFilesModel {
	public String AttFileName;
	
	public String isBigFile;
	
	public String AttachGuid;
	
	public String DownLoadUrl;
}
