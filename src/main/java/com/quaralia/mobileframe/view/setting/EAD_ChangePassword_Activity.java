/*
 * Collects the old password and the new one typed twice, rejects the form if any field is blank,
 * passes each value through MDUtil.authPassword and sends all three with the base task parameters
 * through Task_User_ChangePassWord. The result is matched in refreshMain by ChangPasswordTaskId.
 * On success the stored "psw_md5" config value is cleared and the screen closes. The three values
 * go from onClick to ChangPassword through static fields, so onClick must fill them before
 * ChangPassword reads them.
 */
package com.quaralia.mobileframe.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.tools.MDUtil;
import com.quaralia.androidmobile.v5.syn.Task_User_ChangePassWord;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.util.HashMap;

public class EAD_ChangePassword_Activity extends EpointPhoneActivity5 {

	/**
	 * Id handed to the task and compared in refreshMain to pick out this task's result.
	 */
	final int ChangPasswordTaskId = 1;

	EditText et_old;
	EditText et_new1;
	EditText et_new2;
	Button btn_sure;
	/**
	 * Written in onClick and read in ChangPassword; because they are static, the last values stay
	 * set after this activity instance ends.
	 */
	private static String Oldpw = "";
	private static String Newpw = "";
	private static String Repeatpw = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_changepassword_activity);
		InitUI();
	}

	public void InitUI() {
		et_old = (EditText) findViewById(R.id.et_changepassword_old);
		et_new1 = (EditText) findViewById(R.id.et_changepassword_new1);
		et_new2 = (EditText) findViewById(R.id.et_changepassword_new2);
		btn_sure = (Button) findViewById(R.id.btn_changepassword_sure);
		// The activity is its own listener, and onClick tells the button apart by reference.
		btn_sure.setOnClickListener(this);
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v == btn_sure) {
			// && stops at the first blank field, so with the old password filled and the first new
			// one "  " a toast is shown and no task is created.
			if (checkisValidata(et_old) && checkisValidata(et_new1)
					&& checkisValidata(et_new2)) {
				Oldpw = MDUtil.authPassword(et_old.getText().toString());
				Newpw = MDUtil.authPassword(et_new1.getText().toString());
				Repeatpw = MDUtil.authPassword(et_new2.getText().toString());
				ChangPassword();

			} else {
				ToastUtil.toastShort(this, "请输入完整!");
			}
		}
	}

	/**
	 * Trims before comparing, so "   " counts as empty and returns false, while " a " returns
	 * true.
	 */
	public boolean checkisValidata(EditText et) {
		boolean notEmpty;
		if (et.getText().toString().trim().equals("")) {
			notEmpty = false;
		} else {
			notEmpty = true;
		}
		return notEmpty;
	}

	public void ChangPassword() {
		HashMap<String, Object> params = getTaskParams();
		params.put("Oldpw", Oldpw);
		params.put("Newpw", Newpw);
		params.put("Repeatpw", Repeatpw);
		// The task object is not kept; its outcome is recognised only through the id passed here.
		new Task_User_ChangePassWord(this, params, ChangPasswordTaskId, true);

	}

	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		if (taskId == ChangPasswordTaskId) {
			if (checkTaskMsg(obj)) {
				ToastUtil.toastShort(this, "密码修改完成!");
				// Runs only when checkTaskMsg accepts the result; on failure the screen stays open
				// and the stored value is left unchanged.
				DBFrameUtil.setConfigValue("psw_md5", "");
				finish();
			}

		}
	}

}
