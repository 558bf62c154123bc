/*
 * A file or folder entry parsed from a ChildFilesList reply. Every field is a String, so readers
 * must parse flags such as IsFolder and sizes such as FileLength themselves.
 */
package com.quaralia.androidmobile.v5.netstore.model;

public class FileInfo
{
	/**
	 * 文件名称
	 */
	public String	Name;
	/**
	 * 是否为文件夹
	 */
	public String	IsFolder;
	/**
	 * 上传日期
	 */
	public String	UpLoadDate;
	/**
	 * 文件大小
	 */
	public String	FileLength;
	/**
	 * 文件Guid
	 */
	public String	Guid;
	/**
	 * 父文件夹Guid
	 */
	public String	parentFolderGuid;
	
	/**
	 * 可否删除该文件/文件夹
	 */
	public String	CanDel;
	
	/**
	 * 是否为大文件
	 */
	public String	isBigFile;
	
	public String DownLoadUrl;
}
