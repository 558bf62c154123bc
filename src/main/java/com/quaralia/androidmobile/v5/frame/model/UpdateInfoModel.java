/*
 * Public string fields with no behaviour, filled and read elsewhere; even the forced-update flag
 * is held as a string, not a boolean.
 */
package com.quaralia.androidmobile.v5.frame.model;

public class UpdateInfoModel {
	/**
	 * 更新的版本
	 */
	public String version;
	/**
	 * 更新时间
	 */
	public String updatetime;
	/**
	 * 更新内容
	 */
	public String updateinfo;
	/**
	 * 是否强制更新
	 */
	public String must;
	/**
	 * 更新弹出框标题
	 */
	public String updatetitle;
	/**
	 * 更新确认弹出框标题
	 */
	public String confirmtitle;
	/**
	 * 下载地址
	 */
	public String updateurl;
}
