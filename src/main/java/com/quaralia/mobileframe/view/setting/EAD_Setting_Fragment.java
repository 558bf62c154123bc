/*
 * The same settings actions as the activity version, hosted in a fragment. onActivityCreated adds
 * the layout and then finds every view through getActivity().findViewById, so the views must be in
 * the host activity's tree by that point. Sync and update tasks receive the fragment itself, while
 * the feedback task receives the host activity cast to EpointActivityBase5. Displayed values are
 * refreshed after setup, on resume and when the sync result arrives in refreshMain.
 */
package com.quaralia.mobileframe.view.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.phoneutil.PhoneHelp;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.frame.Task_CheckUpdate;
import com.quaralia.androidmobile.v5.frame.Task_QuestionFeedback;
import com.quaralia.androidmobile.v5.syn.SynTask;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.service.Utils;
import com.quaralia.mobileframe.view.EpointSuperFragment;
import com.quaralia.mobileframe.view.about.EAD_About_Activity;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.view.login.EpointLoginActivity;

import java.util.HashMap;

public class EAD_Setting_Fragment extends EpointSuperFragment
{
	private TextView tvSjtbInfo, tvZtysInfo, tvHcqlInfo, tvRjsjInfo,tvNotificationInfo;
	private RelativeLayout rlSjtbBlock, rlWtfkBlock, rlAbout, rlHcqlBlock, rlRjgxBlock,rlXxtzBlock,rlChangePassword;
	private Button btQuitApp;
	private static final int synTaskId = 1;
	private static final int QuestionFeedbackTask = 2;


	/**
	 * Called for every row registered in onActivityCreated; rows are matched by reference, and
	 * unmatched views only reach super.onClick.
	 */
	public void onClick(View v)
	{
		super.onClick(v);
		if (v == btQuitApp)
		{
			// getActivity() supplies the Context, so the host's broadcasts and the login screen
			// start from the activity.
			quitLogin(getActivity());
		}
		else if (v == rlSjtbBlock)
		{
			// Unlike the feedback task below, this task is given the fragment rather than its host
			// activity.
			new SynTask(this, getTaskParams(), synTaskId, true);
		}
		else if (v == rlWtfkBlock)
		{
			UIUtils.showInputDialog(getActivity(), "反馈", "提交", new UIUtils.IEpointInputDialog()
			{

				public void submit(String text)
				{
					if (text.equals(""))
					{
						ToastUtil.toastShort(getActivity(), "反馈内容不能为空!");

					}
					else
					{
						HashMap<String, Object> params = getTaskParams();
						params.put("feedbackcontent", text);
						// The cast throws ClassCastException if the host activity is not an
						// EpointActivityBase5.
						new Task_QuestionFeedback((EpointActivityBase5)getActivity(), params, QuestionFeedbackTask, false);
					}
				}

			});
		}
		else if (v == rlRjgxBlock)
		{
			// Id 5556 is the one refreshMain checks before showing the up-to-date toast.
			new Task_CheckUpdate(this, getTaskParams(), 5556, false);

		}
		else if (v == rlHcqlBlock)
		{
			Toast.makeText(getActivity(), "清理完成！", Toast.LENGTH_SHORT).show();
		}
		else if (v == rlAbout)
		{
			Intent intent = new Intent(getActivity(), EAD_About_Activity.class);
			startActivity(intent);
		}
		else if (v==rlXxtzBlock)
		{
			Intent intent = new Intent(getActivity(), EAD_NotificationSetting_Activity.class);
			startActivity(intent);
		}
		else if (v == rlChangePassword) {
			Intent mintent = new Intent(getActivity(), EAD_ChangePassword_Activity.class);
			startActivity(mintent);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Must come before the lookups below; those search the host activity's whole view tree,
		// not only this fragment's layout.
		addSubContentView(R.layout.ead_setting_activity);
		btQuitApp = (Button) getActivity().findViewById(R.id.btQuitApp);
		btQuitApp.setOnClickListener(this);
		tvSjtbInfo = (TextView) getActivity().findViewById(R.id.tvSjtbInfo);
		tvZtysInfo = (TextView) getActivity().findViewById(R.id.tvZtysInfo);
		tvHcqlInfo = (TextView) getActivity().findViewById(R.id.tvHcqlInfo);
		tvRjsjInfo = (TextView) getActivity().findViewById(R.id.tvRjsjInfo);
		rlChangePassword = (RelativeLayout) getActivity().findViewById(R.id.rlchangpassword);
		rlChangePassword.setOnClickListener(this);
		rlSjtbBlock = (RelativeLayout) getActivity().findViewById(R.id.rlSjtbBlock);
		rlSjtbBlock.setOnClickListener(this);
		rlWtfkBlock = (RelativeLayout) getActivity().findViewById(R.id.rlWtfkBlock);
		rlWtfkBlock.setOnClickListener(this);
		rlRjgxBlock = (RelativeLayout) getActivity().findViewById(R.id.rlRjgxBlock);
		rlRjgxBlock.setOnClickListener(this);
		rlHcqlBlock = (RelativeLayout) getActivity().findViewById(R.id.rlHcqlBlock);
		rlHcqlBlock.setOnClickListener(this);
		rlAbout = (RelativeLayout) getActivity().findViewById(R.id.rlAbout);
		rlAbout.setOnClickListener(this);
		// refreshInfoData needs these views
		tvNotificationInfo = (TextView) getActivity().findViewById(R.id.tvNotificationInfo);
		rlXxtzBlock = (RelativeLayout) getActivity().findViewById(R.id.rlXxtzBlock);
		rlXxtzBlock.setOnClickListener(this);
		// onResume follows onActivityCreated in the fragment lifecycle, so on first display the
		// data is loaded twice.
		refreshInfoData();
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		refreshInfoData();
	}
	
	private void refreshInfoData()
	{
		tvSjtbInfo.setText(DBFrameUtil.getConfigValue("dsTime"));
		tvRjsjInfo.setText(PhoneHelp.getVersionName(getActivity()));
		String AndroidPushType = DBFrameUtil.getConfigValue("AndroidPushType");
		// Any value containing "1" or "2" keeps the notification row. Otherwise the row and ivXXTS
		// are hidden, and nothing here shows them again.
		if (AndroidPushType.contains("1") || AndroidPushType.contains("2"))
		{
			String notificationEnable = DBFrameUtil.getConfigValue("messageNotification");
			tvNotificationInfo.setText(notificationEnable.equals("1") ? "开启" : "关闭");
		}
		else
		{
			rlXxtzBlock.setVisibility(View.GONE);
			getActivity().findViewById(R.id.ivXXTS).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Follows the same steps in the same order as EAD_Setting_Activity.quitLogin: close broadcast,
	 * clear "psw_md5" and "loginid", start login, then stop push for an exact "1" or "2".
	 */
	public static void quitLogin(Context con)
	{
		con.sendBroadcast(new Intent(ApplicationUtils.getCloseAppBroadcastReceiverName()));
		Intent intent = new Intent(con, EpointLoginActivity.class);
		DBFrameUtil.setConfigValue("psw_md5", "");
		DBFrameUtil.setConfigValue("loginid", "");
		con.startActivity(intent);
		String AndroidPushType = DBFrameUtil.getConfigValue("AndroidPushType");
		if (AndroidPushType.equals("1"))
		{
			con.sendBroadcast(new Intent(ApplicationUtils.getStopMqttServiceReceiver()));
		}
		else if (AndroidPushType.equals("2"))
		{
			PushManager.stopWork(con);
			Utils.setBind(con, false);
		}

	}

	/**
	 * Only the sync id and 5556 are handled here; the feedback task's id has no branch, so its
	 * result reaches only super.refreshMain.
	 */
	public void refreshMain(int taskId, Object obj)
	{
		super.refreshMain(taskId, obj);
		if (taskId == synTaskId)
		{
			refreshInfoData();
		}
		else if(taskId == 5556)
		{
			// A non-empty update result shows nothing here; only "" produces the toast.
			if(obj.equals(""))
			{
				Toast.makeText(getActivity(), "已经是最新版本！", Toast.LENGTH_LONG).show();
			}
		}

	}
}
