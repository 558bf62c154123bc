/*
 * Reuses the progress downloader unchanged. start shows a progress dialog, downloads the file,
 * then opens it or shows a toast on failure.
 */
package com.quaralia.androidmobile.core.tools;

import android.content.Context;

import com.quaralia.androidmobile.core.net.EpointDownloader;

/**
 * 附件下载（显示下载进度），下载完成后打开文件，失败提示
 */
public class DownloadThread extends EpointDownloader {

	public DownloadThread(Context context, String url, String savePath) {
		super(context, url, savePath);
	}
}
