/*
 * One material entry: instance guid and name, type, download URL and big-file flag as text.
 */
package com.quaralia.androidmobile.bizlogic.todo.model;

public class MaterialInfoModel {
	public String MaterialInstanceGuid;
	public String MaterialInstanceName;
	public String MaterialType;
	public String DownLoadUrl;
	public String isBigFile;

}
