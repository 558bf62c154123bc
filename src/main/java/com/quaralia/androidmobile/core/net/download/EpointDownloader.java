/*
 * Extends the progress downloader with an attachment map. The URL and path come from FileUrl and
 * FilePath, and on success the map is recorded in frame_attach before the file is opened.
 */
package com.quaralia.androidmobile.core.net.download;

import java.util.Map;

import android.content.Context;

/**
 * 附件下载：下载fileMap中FileUrl到FilePath（显示下载进度），成功后记录到附件管理并打开文件
 */
public class EpointDownloader extends com.quaralia.androidmobile.core.net.EpointDownloader {

	private Map<String, Object> fileMap;

	public EpointDownloader(Context context, Map<String, Object> fileMap) {
		// Both keys must be present and non-null, because toString is called on them.
		super(context, fileMap.get("FileUrl").toString(), fileMap.get("FilePath").toString());
		this.fileMap = fileMap;
	}

	@Override
	protected void onDownloaded() {
		EpointDownloadUtils.saveFileInfo(fileMap);
		super.onDownloaded();
	}
}
