/*
 * Downloads a URL to a path while showing a non-cancelable horizontal progress dialog, then opens
 * the file on success or shows a toast on failure. start posts to the main thread to build the
 * dialog. A worker thread then runs HttpUtil.download, which posts progress to the same handler,
 * and the result is posted back to the main thread. There, onDownloaded runs, and subclasses may
 * override it.
 */
package com.quaralia.androidmobile.core.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.io.IOHelp;

/**
 * 文件下载（显示下载进度），下载完成后打开文件（apk则安装），失败提示并删除未完成的文件
 */
public class EpointDownloader {

	protected Context context;
	protected String url;
	protected String savePath;
	/**
	 * Bound to the main looper, so the dialog work and onDownloaded run on the UI thread even when
	 * start is called from a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog dialog;

	public EpointDownloader(Context context, String url, String savePath) {
		this.context = context;
		this.url = url;
		this.savePath = savePath;
	}

	/**
	 * 开始异步下载
	 */
	public void start() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				dialog = new ProgressDialog(context);
				dialog.setMessage("正在下载，请稍候...");
				dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				dialog.setMax(100);
				dialog.setCancelable(false);
				dialog.show();
				// The network work runs off the main thread because HttpUtil blocks.
				new Thread() {
					@Override
					public void run() {
						final boolean ok = HttpUtil.download(url, savePath, handler, dialog);
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Dismisses the dialog only if it is still showing.
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								if (ok) {
									onDownloaded();
								} else {
									ToastUtil.toastShort(context, "文件下载失败！");
								}
							}
						});
					}
				}.start();
			}
		});
	}

	/**
	 * 下载成功后执行（主线程）：打开文件
	 */
	protected void onDownloaded() {
		IOHelp.doOpenFile(context, savePath);
	}
}
