/*
 * Binds three checkboxes to the config keys messageNotification, messageNotificationVoice and
 * messageNotificationShake, each stored as "1" or "0". onCreate first reads the stored values to
 * set each box, then attaches listeners that write every later change straight back. The llSSBlock
 * section holding the sound and shake boxes is visible only while the main notification box is
 * checked.
 */
package com.quaralia.mobileframe.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

public class EAD_NotificationSetting_Activity extends EpointPhoneActivity5 {

	private LinearLayout llSSBlock;
	private CheckBox ivNoti;
	private CheckBox cbSound;
	private CheckBox cbShake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and before the content view is added so the theme applies to
		// the inflated views.
		if (ApplicationUtils.isPhone()) {
			this.setTheme(android.R.style.Theme_Holo_Light);
		}
		super.onCreate(savedInstanceState);
		setTopbarTitle("消息通知");
		addSubContentView(R.layout.ead_notificationsetting_activity);
		llSSBlock = (LinearLayout) findViewById(R.id.llSSBlock);
		ivNoti = (CheckBox) findViewById(R.id.ivNoti);
		cbSound = (CheckBox) findViewById(R.id.ivSound);
		cbShake = (CheckBox) findViewById(R.id.ivShake);
		String notificationEnable = DBFrameUtil
				.getConfigValue("messageNotification");
		String soundEnable = DBFrameUtil
				.getConfigValue("messageNotificationVoice");
		String shakeEnable = DBFrameUtil
				.getConfigValue("messageNotificationShake");
		// Only the exact value "1" checks a box; any other stored value, including "", leaves it
		// unchecked.
		ivNoti.setChecked(notificationEnable.equals("1"));
		// Listeners are not attached yet, so the hide rule from the ivNoti listener has to be
		// applied by hand for the starting state.
		if (!ivNoti.isChecked())
			llSSBlock.setVisibility(View.GONE);
		cbSound.setChecked(soundEnable.equals("1"));
		cbShake.setChecked(shakeEnable.equals("1"));
		// Attached after every setChecked call above, so setting the starting state does not write
		// anything back to config.
		cbSound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DBFrameUtil.setConfigValue("messageNotificationVoice",
						isChecked ? "1" : "0");
			}
		});
		cbShake.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				DBFrameUtil.setConfigValue("messageNotificationShake",
						isChecked ? "1" : "0");
			}
		});
		ivNoti.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the main switch off keeps the stored sound and shake values; their boxes
				// are only hidden and reappear with the same states when it is turned back on.
				DBFrameUtil.setConfigValue("messageNotification",
						isChecked ? "1" : "0");
				if (isChecked) {
					llSSBlock.setVisibility(View.VISIBLE);
				} else {
					llSSBlock.setVisibility(View.GONE);
				}
			}
		});
	}
}
