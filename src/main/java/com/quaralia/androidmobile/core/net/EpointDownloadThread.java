/*
 * Runs HttpUtil.download on its own thread without a progress dialog. It then calls the callback
 * with the save path, on that same thread, whether the download succeeded or not.
 */
package com.quaralia.androidmobile.core.net;

import android.content.Context;

/**
 * 文件下载线程，下载结束（无论成功与否）后回调doAfterDownloaded(savePath)
 */
public class EpointDownloadThread extends Thread {

	private String url;
	private String savePath;
	private EpointDownloadNofify notify;

	public EpointDownloadThread(Context context, String url, String savePath, EpointDownloadNofify notify) {
		this.url = url;
		this.savePath = savePath;
		this.notify = notify;
	}

	@Override
	public void run() {
		// The boolean result is not passed on, so the callback has to check the file itself.
		HttpUtil.download(url, savePath, null, null);
		notify.doAfterDownloaded(savePath);
	}

	/**
	 * 下载结束回调（在下载线程中执行）
	 */
	public interface EpointDownloadNofify {
		void doAfterDownloaded(String path);
	}
}
