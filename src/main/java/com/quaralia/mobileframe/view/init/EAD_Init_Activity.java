/*
 * Splash screen shown at startup. It picks a background image by device type and refuses to
 * continue below Android 4.0. Otherwise it seeds default notification settings on first run and,
 * after two seconds, hands off either to SSO login or to the normal login screen. Intent extras
 * decide which: if extras are present they are forwarded to SSO login.
 */
package com.quaralia.mobileframe.view.init;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.login.EpointLoginActivity;
import com.quaralia.mobileframe.view.sso.EAD_SSOLogin_Activity;

/**
 * 
 * 系统启动个性化界面
 * 
 *
 */
public class EAD_Init_Activity extends EpointPhoneActivity5 {

	/**
	 * Replaced at startup by the launching intent's extras, which can be null; the delayed
	 * runnable tests that null to choose the next screen.
	 */
	Bundle mBundle = new Bundle();
	ImageView ivImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Non-phone devices are locked to landscape and get a different background. Both branches
		// hide the top bar and inflate the same layout.
		if (!ApplicationUtils.isPhone()) {

			setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.getLlTopBar().setVisibility(View.GONE);
			this.addSubContentView(R.layout.ead_init_activity);
			ivImage = (ImageView) this.findViewById(R.id.ivInitBg);
			ivImage.setImageResource(R.drawable.img_init3_bg);

		} else {
			this.getLlTopBar().setVisibility(View.GONE);
			this.addSubContentView(R.layout.ead_init_activity);

			ivImage = (ImageView) this.findViewById(R.id.ivInitBg);
			ivImage.setImageResource(R.drawable.img_init_bg);
		}

		// Below API 14 only a non-cancelable dialog is shown and no navigation is ever scheduled,
		// so the user can only exit.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			AlertDialog ad = new AlertDialog.Builder(this).setTitle("提示").setIcon(R.drawable.ic_launcher)
					.setMessage("您的系统版本过低，请升级到Android4.0以上进行使用！").setCancelable(false)
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Exits by sending the app's close broadcast rather than finishing
							// just this activity.
							Intent intent = new Intent(ApplicationUtils.getCloseAppBroadcastReceiverName());
							sendBroadcast(intent);
						}
					}).create();
			ad.show();
		} else {
			mBundle = getIntent().getExtras();

			// An empty value is treated as a first launch. All three notification settings then
			// default to "1", and existing values are left untouched.
			String tempstr = DBFrameUtil.getConfigValue("messageNotification");
			if (tempstr.equals("")) {
				DBFrameUtil.setConfigValue("messageNotification", "1");
				DBFrameUtil.setConfigValue("messageNotificationVoice", "1");
				DBFrameUtil.setConfigValue("messageNotificationShake", "1");
			}
			// Posted on the main thread; after 2000 ms it picks the next activity and closes this
			// one.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					if (mBundle != null) {
						Intent intent = new Intent(EAD_Init_Activity.this, EAD_SSOLogin_Activity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					} else if (ApplicationUtils.isPhone()
							&& !DBFrameUtil.getConfigValue("ShowViewPager").equals("1") && !ApplicationUtils.isPhone()) {
						Intent intent = new Intent(EAD_Init_Activity.this, ViewPagerDemoActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Default path: go to the ordinary login screen.
						Intent intent = new Intent(getContext(), EpointLoginActivity.class);
						startActivity(intent);
						finish();
					}
					finish();
				}
			}, 2000L);

		}

	}

}
