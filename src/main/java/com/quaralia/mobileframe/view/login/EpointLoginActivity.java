/*
 * Login screen. It restores the saved login id and the remember-password flag, and shows the
 * cached avatar matching the entered id. On each resume it retries login with a stored hashed
 * password. A login runs as LoginCheckTask with task id 1. refreshMain then opens the phone or pad
 * main screen and starts the push channel chosen by the server's AndroidPushType.
 */
package com.quaralia.mobileframe.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.res.ResUtils;
import com.quaralia.androidmobile.core.tools.MDUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.frame.Task_UploadErrLog;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.service.EAD_Main_Service;
import com.quaralia.mobileframe.service.Utils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;
import com.quaralia.mobileframe.view.home.Home_Pad_Activity;
import com.quaralia.mobileframe.view.main.EpointPhoneMainActivity;

import java.util.Map;

/**
 * 
 * 登陆界面
 * 
 * 
 */
public class EpointLoginActivity extends EpointPhoneActivity5 implements View.OnClickListener {
	Button btLogin;
	ImageView ivHead;
	TextView tvInfo;
	EditText etLoginId, etPsw;
	CheckBox cbRemPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用程序自动上传错误信息
		new Task_UploadErrLog(this, getTaskParams(), 5555, false);
		this.addSubContentView(ResUtils.getInstance().getLayoutInt("login"));
		this.topBarHide();
		this.setBackground(R.drawable.img_login_bg);

		ivHead = (ImageView) this.findViewById(R.id.ivHead);
		btLogin = (Button) this.findViewById(R.id.btLogin);
		btLogin.setOnClickListener(this);
		tvInfo = (TextView) this.findViewById(R.id.tvInfo);
		etLoginId = (EditText) this.findViewById(R.id.etLoginId);
		etPsw = (EditText) this.findViewById(R.id.etPsw);
		cbRemPsw = (CheckBox) this.findViewById(R.id.cbRemPsw);

		// "rempass" is written by LoginCheckTask after a successful login, so the checkbox
		// reflects the last successful attempt.
		if (DBFrameUtil.getConfigValue("rempass").equals("1")) {
			cbRemPsw.setChecked(true);
		}
		String loginid = DBFrameUtil.getConfigValue("loginid");
		etLoginId.setText(loginid);

		// Rewritten on every create; setHeadImg builds avatar file paths from this cache
		// directory.
		String path = getFilesDir().toString();
		DBFrameUtil.setConfigValue("cachepath", path + "/cache");

		setHeadImg();
		// Refreshes the avatar when the id field loses focus, so the picture follows whatever id
		// was typed.
		etLoginId.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Log.i("jdoe", "失去焦点");
					setHeadImg();
				}
			}
		});

	}

	/**
	 * Does nothing until a userguid has been stored by a successful login. An empty id shows the
	 * default image. Otherwise the id is mapped to a guid, and the avatar is loaded from cachepath
	 * + "/" + guid + ".jpg"; for example, guid "abc" gives ".../cache/abc.jpg". An unknown id
	 * falls back to the default image.
	 */
	public void setHeadImg() {
		if (TextUtils.isEmpty(DBFrameUtil.getConfigValue("userguid"))) {

		} else {
			if (TextUtils.isEmpty(etLoginId.getText().toString().trim())) {
				ivHead.setImageDrawable(getResources().getDrawable(R.drawable.img_man));
			} else {
				String userguid = DBFrameUtil.getUserguidByLoginId(etLoginId.getText().toString().trim());
				if (!TextUtils.isEmpty(userguid)) {
					EAD_Contacts_Detail_Activity.setHeadImg(DBFrameUtil.getConfigValue("cachepath") + "/" + userguid
							+ ".jpg", ivHead);
				} else {
					ivHead.setImageDrawable(getResources().getDrawable(R.drawable.img_man));
				}
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so a remembered password triggers an automatic
		// login each time.
		getUserInfo();
	}

	/**
	 * 
	 * 获取用户信息
	 */
	public void getUserInfo() {
		String psw = DBFrameUtil.getConfigValue("psw_md5");

		// psw_md5 is non-empty only when the last successful login had remember-password checked;
		// LoginCheckTask stores an empty string otherwise.
		if (psw.length() > 0) {

			login(psw);
			// The stored hash is sent as-is; the field only receives a fixed placeholder so it
			// does not look empty.
			etPsw.setText("0000000000");
		} else {
			etPsw.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btLogin) {
			// Both fields must be non-empty after trimming, but the untrimmed password is what
			// gets hashed.
			if (etLoginId.getText().toString().trim().length() == 0 || etPsw.getText().toString().trim().length() == 0) {
				ToastUtil.toastShort(getContext(), "用户名或密码不能为空！");
				return;
			}

			// Hashed with MDUtil.authPassword, the same form that is saved as psw_md5 and replayed
			// by getUserInfo.
			String psw = MDUtil.authPassword(etPsw.getText().toString());

			login(psw);

		}
	}

	/**
	 * 
	 * 用户登录
	 * 
	 * @param psw
	 */
	private void login(String psw) {
		// LoginCheckTask also reads MobileManagerEnable, the manager URL, Context, validata and
		// namespace, none of which are added here. They must therefore already be in the map from
		// getTaskParams.
		Map<String, Object> params = getTaskParams();
		params.put("LoginId", etLoginId.getText().toString());
		params.put("Psw", psw);
		params.put("rempsw", cbRemPsw.isChecked() ? "1" : "0");
		// Task id 1 is the id refreshMain checks for.
		new LoginCheckTask(this, params, 1, true);
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);

		if (taskId == 1) {
			if (checkTaskMsg(obj)) {
				Class dis = EpointPhoneMainActivity.class;

				// Tablets go to the pad home screen instead of the phone main activity.
				if (!ApplicationUtils.isPhone()) {
					dis = Home_Pad_Activity.class;
				}
				Intent intent = new Intent(this, dis);
				startActivity(intent);
				finish();

				// AndroidPushType is saved by LoginCheckTask from the server. "1" starts the MQTT
				// service. Any other value containing "2" starts Baidu push with the stored key,
				// unless already bound. For example, "12" fails the equality test but contains
				// "2", so it takes the Baidu branch. Anything else starts no push service.
				String AndroidPushType = DBFrameUtil.getConfigValue("AndroidPushType");
				if (AndroidPushType.equals("1")) {

					EAD_Main_Service.startMqttService(this);
				} else if (AndroidPushType.contains("2")) {
					if (!Utils.hasBind(getApplicationContext())) {
						PushManager.startWork(getApplicationContext(), 0,
								DBFrameUtil.getConfigValue("bdapikey"));
					}
				}

			}else{
				// A failed login clears the password, including the auto-login placeholder.
				etPsw.setText("");
			}

		}

	}

}
