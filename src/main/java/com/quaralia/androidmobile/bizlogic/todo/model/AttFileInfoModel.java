/*
 * One attachment entry: guid, file name, big-file flag as text, download URL.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

public class AttFileInfoModel {
	public String AttachGuid;
	public String AttFileName;
	public String isBigFile;
	public String DownLoadUrl;
}
