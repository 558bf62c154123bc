/*
 * Backs the extension-app grid and holds the click behaviour that the activity and fragment
 * screens share. getView reuses rows through a ViewHolder, derives each icon URL from the
 * mobile-manager service URL, loads it with FinalBitmap and shows a download marker when the
 * package is not installed. ItemClickAction starts an installed app by explicit component, or asks
 * to download its APK into an appextend folder under attachment storage after checking that the
 * target stays inside that storage.
 */
package com.quaralia.mobileframe.view.appextend;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.net.download.EpointDownloader;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.R;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class EAD_AppExtend_GridView_Adapter extends BaseAdapter {
	Context con;
	FinalBitmap fb;
	/**
	 * Held by reference; callers later pass this same list to ItemClickAction, so positions agree.
	 */
	List<EpointMainConfigModel> extendAppList;

	public EAD_AppExtend_GridView_Adapter(Context con, List<EpointMainConfigModel> extendAppList) {
		this.extendAppList = extendAppList;
		this.con = con;
		// One FinalBitmap loader per adapter serves every icon shown by getView.
		fb = FinalBitmap.create(con);
	}

	@Override
	public int getCount() {
		return extendAppList.size();
	}

	/**
	 * No lookup by position is offered here; the screens index extendAppList directly instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflation and the three view lookups run only for a new row; recycled rows take the
		// holder kept in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(con).inflate(R.layout.ead_appext_adapter, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.ivIcoImg);
			holder.tv = (TextView) convertView.findViewById(R.id.tvIcoTitle);
			holder.ivDown = (ImageView) convertView.findViewById(R.id.ivDown);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EpointMainConfigModel app = extendAppList.get(position);
		String mobile_manage_url = con.getString(R.string.Epoint_MobileManager_URL);
		// Example: a service URL ending in services/MobileOaManage?wsdl with iconUrl a.png becomes
		// the same prefix ending in mobileconfig/mainimg/a.png; if the resource lacks that suffix,
		// replace changes nothing and the service URL itself is requested.
		mobile_manage_url=mobile_manage_url.replace("services/MobileOaManage?wsdl", "mobileconfig/mainimg/"+app.iconUrl);
		fb.display(holder.iv, mobile_manage_url);
		holder.tv.setText(app.modulename);
		// Visibility is set on both branches because a recycled row still carries the previous
		// app's marker state.
		if (!PhoneHelp.ExistAppInSystem(con, app.packagename)) {
			holder.ivDown.setVisibility(View.VISIBLE);
		} else {
			holder.ivDown.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView tv;
		public ImageView ivDown;
	}

	/**
	 * 启动应用扩展，未安装时提示下载
	 * 
	 * @param con
	 * @param extendAppList
	 * @param position
	 */
	public static void ItemClickAction(final Context con, final List<EpointMainConfigModel> extendAppList, int position) {
		// The position must be valid for the list; get throws otherwise.
		final EpointMainConfigModel app = extendAppList.get(position);
		if (PhoneHelp.ExistAppInSystem(con, app.packagename)) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// packagename and launchclass come from the config entry; startActivity throws if no
			// such activity can be resolved.
			ComponentName cn = new ComponentName(app.packagename, app.launchclass);
			intent.setComponent(cn);
			con.startActivity(intent);
		} else {
			AlertDialog ad = new AlertDialog.Builder(con).setTitle("提示").setMessage("尚未安装" + app.modulename + "，需要下载并安装吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The download is described as a string-keyed map; FilePath is added
							// only after the path check below passes.
							Map<String, Object> fileMap = new HashMap<String, Object>();
							fileMap.put("FileName", app.modulename + ".apk");
							fileMap.put("FolderGuid", "appextend");
							fileMap.put("FileUrl", app.apkUrl);
                            fileMap.put("isBigFile", "0");
							fileMap.put("FromTitle", "");
							fileMap.put("FromType", "APP扩展");
							// Example: with storage root /s and modulename Mail the target is
							// /s/appextend/Mail.apk; modulename comes from config, so separators
							// or .. in it could move the path.
							String path = ApplicationUtils.getAttachStoragePath() + "/" + fileMap.get("FolderGuid").toString() + "/" + fileMap.get("FileName").toString();
							// If the resolved path falls outside attachment storage, the confirm
							// tap silently does nothing and no download starts.
							if (!isInsideFolder(ApplicationUtils.getAttachStoragePath(), path)) {
								return;
							}
							fileMap.put("FilePath", path);
							EpointDownloader down = new EpointDownloader(con, fileMap);
							down.start();
						}
					}).setNegativeButton("取消", null).create();
			ad.show();
		}
	}

	/**
	 * Resolves both paths canonically, so .. segments are removed, and requires the file path to
	 * start with the base plus a separator, so /s2/x is not taken as inside /s; a resolution
	 * failure counts as outside.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
}
