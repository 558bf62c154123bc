/*
 * Inherits the progress download unchanged. An apk that is opened afterwards is offered to the
 * installer through its package-archive type.
 */
package com.quaralia.androidmobile.core.net.download;

import android.content.Context;

import com.quaralia.androidmobile.core.net.EpointDownloader;

/**
 * 升级包下载（显示下载进度），下载完成后安装
 */
public class ThinkAndroidDownLoader extends EpointDownloader {

	public ThinkAndroidDownLoader(Context context, String url, String savePath) {
		super(context, url, savePath);
	}
}
