/*
 * Drives the settings screen in Robolectric: before every test the stub server is reset and the
 * screen is opened after logging in as zhangsan. Each test clicks one block and checks the result
 * through toasts, stored config values read with DBFrameUtil, stub records on the server, started
 * intents or broadcasts. toast polls for a given latest toast text, because sync, password and
 * update work runs asynchronously. changePassword opens the password screen, fills the three
 * fields, submits and returns that screen so callers can check if it finished.
 */
package com.quaralia.mobileframe.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.login.EpointLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import oastub.ManagerMethods;

/**
 * 设置：数据同步、修改密码、问题反馈、软件更新、消息通知、退出账号
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * Opened anew for every test by setUp.
	 */
	private EAD_Setting_Activity setting;

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
		setting = AppTestSupport.openModule(AppTestSupport.login("zhangsan", "11111"), EAD_Setting_Activity.class);
	}

	private static void toast(String text) {
		AppTestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private Activity changePassword(String old, String new1, String new2) {
		// The block starts the password screen, which openNext returns.
		AppTestSupport.click(setting, R.id.rlchangpassword);
		Activity a = AppTestSupport.openNext();
		((EditText) a.findViewById(R.id.et_changepassword_old)).setText(old);
		((EditText) a.findViewById(R.id.et_changepassword_new1)).setText(new1);
		((EditText) a.findViewById(R.id.et_changepassword_new2)).setText(new2);
		AppTestSupport.click(a, R.id.btn_changepassword_sure);
		return a;
	}

	@Test
	public void synRefreshesTime() {
		// Clearing the stored sync time first means the non-empty info text afterwards comes from
		// this sync.
		DBFrameUtil.setConfigValue("dsTime", "");
		AppTestSupport.click(setting, R.id.rlSjtbBlock);
		toast("数据同步成功！");
		assertFalse(((TextView) setting.findViewById(R.id.tvSjtbInfo)).getText().toString().isEmpty());
	}

	@Test
	public void changePasswordThenLoginWithNewOne() {
		Activity a = changePassword("11111", "22222", "22222");
		AppTestSupport.waitFor(a::isFinishing);
		assertEquals("密码修改完成!", ShadowToast.getTextOfLatestToast());
		// A successful change clears the stored password hash, so the next start shows the login
		// screen.
		assertEquals("", DBFrameUtil.getConfigValue("psw_md5"));
		// A null intent starts the app as from the launcher.
		Activity login = AppTestSupport.launch(null);
		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPsw)).setText("11111");
		AppTestSupport.click(login, R.id.btLogin);
		// The old password is now rejected by the stub.
		toast("用户名或密码错误！");
		((EditText) login.findViewById(R.id.etPsw)).setText("22222");
		AppTestSupport.click(login, R.id.btLogin);
		// The new password gets past the login screen.
		assertFalse(AppTestSupport.openNext() instanceof EpointLoginActivity);
	}

	@Test
	public void changePasswordErrors() {
		Activity a = changePassword("", "22222", "22222");
		// An empty field is rejected at once, with no server call, so no polling is needed.
		assertEquals("请输入完整!", ShadowToast.getTextOfLatestToast());
		// The screen is finished so the next call opens a new one.
		a.finish();
		a = changePassword("99999", "22222", "22222");
		toast("原密码错误！");
		// A wrong old password keeps the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void feedbackReachesServer() {
		AppTestSupport.click(setting, R.id.rlWtfkBlock);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etInput)).setText("列表加载慢");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("感谢您的反馈！");
		// The stub kept the feedback with the sender's login id.
		Map<String, String> f = ManagerMethods.get().feedbacks.get(0);
		assertEquals("列表加载慢", f.get("feedbackcontent"));
		assertEquals("zhangsan", f.get("userguid"));
	}

	@Test
	public void updateSameVersionThenNewer() {
		AppTestSupport.click(setting, R.id.rlRjgxBlock);
		toast("已经是最新版本！");
		// Raising the stub's "phone" version to 5.1 makes the next check find a newer build.
		ManagerMethods.get().update.get("phone").put("version", "5.1");
		AppTestSupport.click(setting, R.id.rlRjgxBlock);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(d).getTitle().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download lands under the attachment storage path, named from the new version.
		File apk = new File(ApplicationUtils.getAttachStoragePath() + "/updateclient/app_V5.1.apk");
		// The download is asynchronous; the test waits until the file has bytes.
		AppTestSupport.waitFor(() -> apk.length() > 0);
	}

	@Test
	public void quitLoginOpensLoginScreen() {
		AppTestSupport.click(setting, R.id.btQuitApp);
		Intent it = AppTestSupport.nextStarted();
		assertEquals(EpointLoginActivity.class.getName(), it.getComponent().getClassName());
		// Quitting clears both the stored password hash and the login id.
		assertEquals("", DBFrameUtil.getConfigValue("psw_md5"));
		assertEquals("", DBFrameUtil.getConfigValue("loginid"));
		assertTrue(setting.isFinishing());
		// Quitting also sends the broadcast whose action stops the MQTT service.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> ApplicationUtils.getStopMqttServiceReceiver().equals(i.getAction())));
	}

	@Test
	public void notificationSwitchesPersist() {
		AppTestSupport.click(setting, R.id.rlXxtzBlock);
		Activity a = AppTestSupport.openNext();
		((CheckBox) a.findViewById(R.id.ivSound)).setChecked(false);
		((CheckBox) a.findViewById(R.id.ivNoti)).setChecked(false);
		// Turning notification off hides the block with the sound and vibrate switches.
		assertEquals(View.GONE, a.findViewById(R.id.llSSBlock).getVisibility());
		AppTestSupport.click(setting, R.id.rlXxtzBlock);
		a = AppTestSupport.openNext();
		// A second opening reads the switches back from storage, so both stay off while vibrate
		// keeps its state.
		assertFalse(((CheckBox) a.findViewById(R.id.ivNoti)).isChecked());
		assertFalse(((CheckBox) a.findViewById(R.id.ivSound)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.ivShake)).isChecked());
		assertEquals("0", DBFrameUtil.getConfigValue("messageNotificationVoice"));
	}
}
