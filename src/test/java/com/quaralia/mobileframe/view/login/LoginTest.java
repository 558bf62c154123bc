/*
 * Covers login and its side effects: stored user fields, refusal of bad or empty credentials,
 * automatic login with a remembered password, and upload of a stored crash log. Each test resets
 * the stub server, then launches the login activity directly or through the shared login helpers.
 */
package com.quaralia.mobileframe.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.main.EpointPhoneMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import oastub.ManagerMethods;
import oastub.OaStubServer;
import oastub.OrgMethods;

/**
 * 登录、记住密码、错误日志上传
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	@Test
	public void loginStoresUserAndOpensMainScreen() {
		Activity main = AppTestSupport.login("zhangsan", "11111");
		OrgMethods.User u = OrgMethods.get().userByLogin("zhangsan");
		// A successful login stores the user's GUID and display name in the local config table.
		assertEquals(u.UserGuid, DBFrameUtil.getConfigValue("userguid"));
		assertEquals(u.DisplayName, DBFrameUtil.getConfigValue("displayname"));
		assertTrue(main instanceof EpointPhoneMainActivity);
	}

	@Test
	public void wrongPasswordIsRefusedAndCleared() {
		Activity login = AppTestSupport.launch(null);
		((EditText) login.findViewById(R.id.etLoginId)).setText("zhangsan");
		((EditText) login.findViewById(R.id.etPsw)).setText("wrong");
		AppTestSupport.click(login, R.id.btLogin);
		AppTestSupport.waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login also clears the password field.
		assertEquals("", ((EditText) login.findViewById(R.id.etPsw)).getText().toString());
	}

	@Test
	public void emptyLoginIdMakesNoCall() {
		Activity login = AppTestSupport.launch(null);
		((EditText) login.findViewById(R.id.etPsw)).setText("11111");
		AppTestSupport.click(login, R.id.btLogin);
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Empty input is rejected locally, so the stub never receives the login check.
		assertFalse(OaStubServer.called("checkLoginInfo"));
	}

	@Test
	public void rememberedPasswordLogsInAtNextStart() {
		AppTestSupport.loginRememberingPassword("lisi", "11111");
		// The next launch still shows the login activity first, which then opens the main screen
		// on its own with the remembered credentials.
		Activity again = AppTestSupport.launch(null);
		assertTrue(again instanceof EpointLoginActivity);
		assertTrue(AppTestSupport.openNext() instanceof EpointPhoneMainActivity);
		assertEquals(OrgMethods.get().userByLogin("lisi").UserGuid, DBFrameUtil.getConfigValue("userguid"));
	}

	@Test
	public void storedErrorLogIsUploadedAtLoginScreen() {
		// 应用记录未捕获的异常
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new RuntimeException("测试"));
		AppTestSupport.launch(null);
		AppTestSupport.waitFor(() -> !ManagerMethods.get().logs.isEmpty());
		assertTrue(ManagerMethods.get().logs.get(0).get("errorlog").contains("测试"));
		// After upload the cached error log is cleared to an empty string.
		assertEquals("", DBFrameUtil.getFrameCacheErrorLog());
	}
}
