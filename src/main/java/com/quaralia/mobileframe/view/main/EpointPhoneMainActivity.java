/*
 * Shows the phone home screen: a grid of module icons, the user's head image and a welcome line.
 * It also starts the background work that keeps them current. onCreate first fills the grid from
 * the stored module list, then starts a network reload of that list and a head image download.
 * When the local directory has no users or no departments, it also starts an organisation sync.
 * refreshMain uses the task id to decide whether to rebuild the grid or redisplay the head image,
 * and tapping an icon hands its model to ModuleConfig_Service.
 */
package com.quaralia.mobileframe.view.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ControlsHelp;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.contacts.task.Task_Contacts_GetHeadImg;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.androidmobile.v5.syn.SynTask;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * 
 * 手机主界面：模块九宫格
 * 
 */
public class EpointPhoneMainActivity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener {

	/**
	 * Task ids handed to the task constructors; refreshMain compares results against them, so each
	 * must stay distinct. refreshMain has no branch for synTaskId.
	 */
	public static final int LoadMainConfigTaskID = 1;
	public static final int synTaskId = 2;
	public static final int GetHeadImgTaskId = 3;

	GridView gv;
	/**
	 * Backing list for GVAdapter; it is replaced as a whole rather than changed in place, so
	 * loadIcon must run after each replacement for the grid and its height to follow.
	 */
	List<EpointMainConfigModel> configList = new ArrayList<EpointMainConfigModel>();
	GVAdapter adapter = new GVAdapter();
	FinalBitmap fb;
	ImageView headimg;
	String userguid, path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addSubContentView(R.layout.frame_phonemain);
		this.setTopbarTitle(getString(R.string.app_name));
		this.getIvTopBarBack().setVisibility(View.GONE);

		// Shared image loader that GVAdapter.getView uses to fetch each icon by URL.
		fb = FinalBitmap.create(this);
		gv = (GridView) findViewById(R.id.gv);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(this);
		// Shows the stored module list at once, before the network reload finishes; a null store
		// result becomes an empty list so the adapter and loadIcon can call size().
		configList = LoadMainConfigTask.getPhoneArrByStore();
		if (configList == null) {
			configList = new ArrayList<EpointMainConfigModel>();
		}
		loadIcon();

		// 读取个人头像
		headimg = (ImageView) findViewById(R.id.headimg);
		// The head image is read from cachepath/userguid.jpg. The same two values go into the
		// download task params, and refreshMain reads that path again once the download reports
		// back.
		userguid = DBFrameUtil.getConfigValue("userguid");
		path = DBFrameUtil.getConfigValue("cachepath");
		EAD_Contacts_Detail_Activity.setHeadImg(path + "/" + userguid + ".jpg", headimg);
		((TextView) findViewById(R.id.tvWelcome)).setText(DBFrameUtil.getConfigValue("displayname") + ",欢迎您!");
		Map<String, Object> params = getTaskParams();
		params.put("userguid", userguid);
		params.put("path", path);
		new Task_Contacts_GetHeadImg(this, params, GetHeadImgTaskId, false);

		loadMainConfig();

		// 首次使用同步组织架构
		if (DBFrameUtil.getUserNums() == 0 || DBFrameUtil.getOuCount() == 0) {
			new SynTask(this, getTaskParams(), synTaskId, true);
		}
	}

	public void loadMainConfig() {
		String managerUrl = getString(R.string.Epoint_MobileManager_URL);
		HashMap<String, Object> params = getTaskParams();
		params.put("configurl", managerUrl.replace("services/MobileOaManage?wsdl", "mobileconfig/android.xml"));
		new LoadMainConfigTask(this, params, LoadMainConfigTaskID);
	}

	public void loadIcon() {
		// Notifies first so the grid redraws from the current configList, then gives the GridView
		// an explicit height so every row is shown.
		adapter.notifyDataSetChanged();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv.getLayoutParams();
		// Counts four icons per row at 101 dp each: 9 modules give 9/4 + 1 = 3 rows, so 303 dp
		// converted to pixels. The cast requires the GridView's parent to be a LinearLayout.
		linearParams.height = ControlsHelp.dip2px(this, (configList.size() / 4 + 1) * 101);
		gv.setLayoutParams(linearParams);
	}

	class GVAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return configList.size();
		}

		@Override
		public Object getItem(int position) {
			return configList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled cell is reused as is, so both the icon and the title are bound again
				// on every call to avoid showing another module's data.
				convertView = LayoutInflater.from(EpointPhoneMainActivity.this).inflate(R.layout.iconlayout, null);
			}
			EpointMainConfigModel emc = configList.get(position);
			// Icon images sit beside the config file: the same suffix swap as loadMainConfig, with
			// mobileconfig/mainimg/ plus the model's iconUrl.
			String url = getString(R.string.Epoint_MobileManager_URL).replace("services/MobileOaManage?wsdl",
					"mobileconfig/mainimg/" + emc.iconUrl);
			fb.display((ImageView) convertView.findViewById(R.id.ivIcoImg), url);
			((TextView) convertView.findViewById(R.id.tvIcoTitle)).setText(emc.modulename);
			return convertView;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		if (taskId == LoadMainConfigTaskID) {
			// The task result is taken as the full new module list, replacing the stored one shown
			// at startup.
			configList = (List<EpointMainConfigModel>) obj;
			loadIcon();
		} else if (taskId == GetHeadImgTaskId) {
			// Reads the same path set in onCreate, which the download task was given in its
			// params.
			EAD_Contacts_Detail_Activity.setHeadImg(path + "/" + userguid + ".jpg", headimg);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes configList, the same list the adapter displays.
		new ModuleConfig_Service().clickMainModule(this, configList.get(position));
	}

	@Override
	public void topbar_backAction() {
		// The top bar back arrow is hidden in onCreate, but this action still routes to the exit
		// prompt.
		quitApp(this);
	}

	/**
	 * 退出应用：确认后发送关闭应用广播
	 */
	public static void quitApp(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定退出" + activity.getString(R.string.app_name) + "？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Closing is done by broadcast rather than by finishing this activity, so
						// any receiver registered for that action name can react; cancelling only
						// dismisses the dialog.
						activity.sendBroadcast(new Intent(ApplicationUtils.getCloseAppBroadcastReceiverName()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
