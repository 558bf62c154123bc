/*
 * Fetches the phone or pad update descriptor from the server, takes its first info entry, and
 * compares that version with the installed version name. Any difference, not only a newer version,
 * posts showNormalDia to the main thread through handler; an equal version calls postRefresh("").
 * A null reply, empty info content or empty parse result ends the task silently. The dialog starts
 * a download through EpointDownloader and offers cancelling only when the update is not mandatory.
 */
package com.quaralia.androidmobile.v5.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaralia.androidmobile.core.net.HttpUtil;
import com.quaralia.androidmobile.core.net.download.EpointDownloader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.string.StringHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.core.xml.XMLUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.frame.model.UpdateInfoModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测更新
 * 
 */
public class Task_CheckUpdate extends EpointWSTask {

	public Task_CheckUpdate(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	public void executeInSubThread(Map<String, Object> params) {
		super.executeInSubThread(params);

		final Context con = (Context) params.get("Context");
		// 地址
		String Epoint_MobileManager_URL = params.get("Epoint_MobileManager_URL").toString();

		String filetype = "update_androidphone.xml";
		// Pads read update_androidpad.xml and phones read update_androidphone.xml from the same
		// updateclient folder.
		if (!ApplicationUtils.isPhone())
			filetype = "update_androidpad.xml";

		String remotexml = HttpUtil.get(Epoint_MobileManager_URL.replace("services/MobileOaManage?wsdl",
				"mobileconfig/updateclient/" + filetype), false);

		if (remotexml != null) {

			String raxml = StringHelp.getAttOut(remotexml, "info");
			if (!raxml.equals("")) {

				// Wrapping the extracted info content in a root element gives the parser a single
				// root, even when that content holds several sibling elements.
				List<UpdateInfoModel> ulist = XMLUtil.DomAnalysis("<root>" + raxml + "</root>", UpdateInfoModel.class);

				if (ulist != null && ulist.size() != 0) {
					UpdateInfoModel m = ulist.get(0);

					final String remoteVersion = m.version;
					String updatetitle = m.updatetitle;// 没用到
					String confirmtitle = m.confirmtitle;// 没用到
					String updatetime = m.updatetime;// 没用到
					final String must = m.must;
					final String updateurl = m.updateurl;
					// The descriptor stores line breaks and tabs as the two-character sequences \n
					// and \t; these become real newline and tab characters for the dialog text.
					final String updateinfo = m.updateinfo.replace("\\n", "\n").replace("\\t", "\t");

					// 不一样则更新
					if (!remoteVersion.equals(PhoneHelp.getVersionName(ApplicationUtils.getAppContext()))) {

						// The dialog must be created on the main thread, so building it is posted
						// through handler instead of running on this worker thread.
						handler.post(new Runnable() {
							public void run() {
								showNormalDia(con, updateinfo, must, remoteVersion, updateurl);
							}
						});

					} else {

						postRefresh("");

					}

				}

			}

		}

	}

	/**
	 * Must run on the main thread. When must is "1", there is no cancel button, the back key
	 * cannot dismiss the dialog, and confirming is the only way out; touching outside never closes
	 * it in either case.
	 */
	private void showNormalDia(final Context con, final String updateinfo, final String must,
			final String remoteVersion, final String updateurl) {

		AlertDialog.Builder normalDia = new AlertDialog.Builder(con);
		normalDia.setTitle("软件更新");
		normalDia.setMessage(updateinfo);
		normalDia.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, Object> fileMap = new HashMap<String, Object>();
				// For example, version "3.2" is saved as <attach storage
				// path>/updateclient/app_V3.2.apk.
				fileMap.put("FileName", "app_V" + remoteVersion + ".apk");
				fileMap.put("FolderGuid", "updateclient");
				fileMap.put("FileUrl", updateurl);
				fileMap.put("isBigFile", "0");
				fileMap.put("FromTitle", "");
				fileMap.put("FromType", "更新");

				String path = ApplicationUtils.getAttachStoragePath() + "/" + fileMap.get("FolderGuid").toString() + "/"
						+ fileMap.get("FileName").toString();
				fileMap.put("FilePath", path);

				new EpointDownloader(con, fileMap).start();
			}
		});
		// 非强制更新时提供取消按钮，须在创建对话框之前设置
		if (!must.equals("1")) {
			normalDia.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					return;

				}
			});
		}
		final Dialog dia = normalDia.create();
		dia.setCancelable(!must.equals("1"));
		dia.setCanceledOnTouchOutside(false);
		dia.show();
		return;
	}
}
