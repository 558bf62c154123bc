/*
 * Plain holder for one mail attachment's guid, name, download URL and flag.
 */
package com.quaralia.androidmobile.bizlogic.mail.model;

/**
 * 附件信息实体。
 * 
 */

public class MailAttachModel {
	public String AttachGuid;
	public String ATTACHFILENAME;
	public String DownLoadUrl;
	public String isBigFile;
}
