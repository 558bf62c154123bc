package com.quaralia.androidmobile.bizlogic.document.model;

/**
 * 公文附件信息实体。
 * 
 */

public class DocAttchModel {
	// 附件Guid
	public String AttFileGuid;
	// 附件名称（包括后缀名）
	public String AttFileName;
	// 下载文件的Url
	public String DownLoadUrl;
	// 是否是大文件
	public String isBigFile;
}
