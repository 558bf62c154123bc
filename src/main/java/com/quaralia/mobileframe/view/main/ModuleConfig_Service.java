/*
 * Launches the module a user taps on the main screen, choosing how by the model's type code. The
 * model is first stripped of newlines and tabs. An Intent then carries the login id, user guid and
 * display name, plus each key of the JSON paData as a string extra. Type "1" and "2" open an
 * activity named by launchclass; type "3" starts an installed app's launcher component or offers
 * to download its APK.
 */
package com.quaralia.mobileframe.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.net.EpointDownloader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ModuleConfig_Service {

	/**
	 * Any exception, such as an unknown launchclass or malformed paData JSON, is caught and
	 * printed, so a failed click shows nothing. Type codes other than "1", "2" and "3" start
	 * nothing.
	 */
	public void clickMainModule(final Activity base, EpointMainConfigModel m) {
		try {
			// 过滤一些字段的样式代码
			EpointMainConfigModel model = filterModule(m);

			Intent intent = new Intent();
			intent.putExtra("loginid", DBFrameUtil.getConfigValue("loginid"));
			intent.putExtra("userguid", DBFrameUtil.getUserGuid());
			intent.putExtra("displayname", DBFrameUtil.getDisplayName());
			@SuppressWarnings("unchecked")
			Map<String, String>[] arrmap = new HashMap[] { new HashMap<String, String>() };
			// 类型2的paData是网址，不是JSON
			if (!TextUtils.isEmpty(model.paData) && !model.type.equals("2")) {
				// JSON values are converted with toString, so a number 5 arrives as the extra "5".
				JSONObject jsonObj = new JSONObject(model.paData);
				for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
					String key = it.next();
					String value = jsonObj.get(key).toString();
					System.out.println(key);
					System.out.println(value);
					intent.putExtra(key, value);
					arrmap[0].put(key, value);
				}
			}
			if (model.type.equals("1")) {
				Class<?> cls = Class.forName(model.launchclass);
				intent.setClass(base, cls);
				intent.putExtra("viewtitle", model.modulename);
				base.startActivity(intent);
			} else if (model.type.equals("2")) {
				Class<?> cls = Class.forName(model.launchclass);
				intent.setClass(base, cls);
				intent.putExtra("viewtitle", model.modulename);
				// For type 2 the raw paData URL is passed under "URL" instead of being parsed.
				intent.putExtra("URL", model.paData);
				base.startActivity(intent);
			} else if (model.type.equals("3")) {
				// Launching needs both packagename and launchclass, and uses ACTION_MAIN with the
				// launcher category, as when opening the app from the home screen.
				if (PhoneHelp.ExistAppInSystem(base, model.packagename)) {
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName(model.packagename, model.launchclass);
					intent.setComponent(cn);
					base.startActivity(intent);
				} else {
					final String appUrl = model.apkUrl;
					AlertDialog ad = new AlertDialog.Builder(base).setTitle("提示").setMessage("将安装“" + model.modulename + "”应用")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The file name is the last path segment of apkUrl, so a URL
									// ending in /files/app.apk is saved as app.apk in the
									// attachment storage directory.
									String[] splitStr = appUrl.split("/");
									EpointDownloader downloader = new EpointDownloader(base, appUrl, ApplicationUtils
											.getAttachStoragePath() + "/" + splitStr[splitStr.length - 1]);
									downloader.start();
								}
							}).setNegativeButton("取消", null).create();
					ad.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 过滤一些字段的样式代码
	public EpointMainConfigModel filterModule(EpointMainConfigModel m) {
		// Fields are cleaned in place, so the caller's model is changed too and the same object is
		// returned.
		m.moduleID = fileter(m.moduleID);
		m.modulename = fileter(m.modulename);
		m.type = fileter(m.type);
		m.launchclass = fileter(m.launchclass);
		m.packagename = fileter(m.packagename);
		m.iconUrl = fileter(m.iconUrl);
		m.dyUrl = fileter(m.dyUrl);
		m.apkUrl = fileter(m.apkUrl);
		m.paData = fileter(m.paData);
		return m;
	}

	// 根据\n \t一些字段的样式代码
	public String fileter(String s) {
		// Only newline and tab characters are removed; spaces and other whitespace are kept.
		return s.replace("\n", "").replace("\t", "");
	}

}
