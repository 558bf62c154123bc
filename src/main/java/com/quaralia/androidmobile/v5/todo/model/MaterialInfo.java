/*
 * Plain record of one material: its name, type, GUID, download URL and big-file marker.
 */
package com.quaralia.androidmobile.v5.todo.model;

public class MaterialInfo {
	public String isBigFile;
	public String MaterialInstanceName;
	public String MaterialType;
	public String DownLoadUrl;
	public String MaterialInstanceGuid;
}
