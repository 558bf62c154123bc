/*
 * A folder entry holding a name, an id and a child-folder flag, all as strings.
 */
package com.quaralia.androidmobile.v5.netstore.model;

public class FolderInfo
{
	/**
	 * 文件夹名
	 */
	public String	FolderName;
	/**
	 * 文件夹id
	 */
	public String	FolderID;
	/**
	 * 是否含有下级文件夹
	 */
	public String HasChildFolder;
}
