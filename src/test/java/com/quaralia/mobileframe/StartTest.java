/*
 * After a server reset, opening the app from the splash screen must store the three message
 * notification settings as "1" and then show the login screen with its login id and password
 * fields.
 */
package com.quaralia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.view.login.EpointLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动：启动页写入默认通知配置，2秒后进入登录界面
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	@Test
	public void splashWritesNotificationConfigThenOpensLogin() {
		Activity activity = AppTestSupport.launch(null);
		// launch has already advanced two seconds and opened the next screen, so the settings the
		// splash screen wrote are in the local config by now.
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotification"));
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotificationVoice"));
		assertEquals("1", DBFrameUtil.getConfigValue("messageNotificationShake"));
		assertTrue(activity instanceof EpointLoginActivity);
		assertNotNull(activity.findViewById(R.id.etLoginId));
		assertNotNull(activity.findViewById(R.id.etPsw));
	}
}
