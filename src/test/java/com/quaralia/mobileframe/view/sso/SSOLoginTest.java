/*
 * Checks single sign-on in Robolectric: before every test the stub server is reset and a launcher
 * activity of a fake calling app is registered. launchFromOtherApp starts this app with "app_key"
 * and "app_packagename" extras, and signIn then types the login and waits for the progress dialog
 * to close. Tests check the remembered user, that a right password starts the calling app with a
 * token the stub maps to the user and closes the screen, and that a wrong one starts nothing.
 */
package com.quaralia.mobileframe.view.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import oastub.OAuthMethods;
import oastub.OaStubServer;

/**
 * 单点登录：其他应用带 app_key、app_packagename 启动本应用，登录后带 token 打开该应用
 */
@RunWith(RobolectricTestRunner.class)
public class SSOLoginTest {

	/**
	 * Package of the calling app, used for the extra and for the expected launch.
	 */
	static final String OTHER_APP = "com.example.otherapp";

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
		// 安装调用方应用（其启动界面）
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName launcher = new ComponentName(OTHER_APP, OTHER_APP + ".MainActivity");
		// With a MAIN/LAUNCHER filter on this activity, a launch intent for the package resolves
		// after sign-in.
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	private static Activity launchFromOtherApp() {
		// These two extras make the app open the single sign-on screen.
		Intent intent = new Intent().putExtra("app_key", "otherapp").putExtra("app_packagename", OTHER_APP);
		return AppTestSupport.launch(intent);
	}

	private static Activity signIn(String loginId, String psw) {
		Activity sso = launchFromOtherApp();
		((EditText) sso.findViewById(R.id.etLoginId)).setText(loginId);
		((EditText) sso.findViewById(R.id.etPsw)).setText(psw);
		AppTestSupport.click(sso, R.id.btLogin);
		// Login runs behind a progress dialog; its closing marks the end of the request.
		AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return sso;
	}

	@Test
	public void launchedWithExtrasShowsRememberedUser() {
		// Logging in once first stores the login id that the screen shows.
		AppTestSupport.login("zhangsan", "11111");
		Activity sso = launchFromOtherApp();
		assertTrue(sso instanceof EAD_SSOLogin_Activity);
		assertEquals("zhangsan", ((EditText) sso.findViewById(R.id.etLoginId)).getText().toString());
	}

	@Test
	public void rightPasswordOpensOtherAppWithToken() {
		Activity sso = signIn("lisi", "11111");
		Intent started = AppTestSupport.nextStarted();
		assertEquals(OTHER_APP, started.getComponent().getPackageName());
		// The token in the extra is one the stub issued for lisi.
		assertEquals("lisi", OAuthMethods.get().tokens.get(started.getStringExtra("token")));
		assertTrue(sso.isFinishing());
	}

	@Test
	public void wrongPasswordOpensNothing() {
		Activity sso = signIn("lisi", "wrong");
		// The wrong password still reaches the stub's logon endpoint, which rejects it.
		assertTrue(OaStubServer.called("POST /OAuthAuthorizationServer/Account/Logon"));
		assertNull(AppTestSupport.nextStarted());
		assertTrue(OAuthMethods.get().tokens.isEmpty());
		assertFalse(sso.isFinishing());
	}

	@Test
	public void rememberedPasswordSignsInWithoutRetyping() {
		// With the password remembered, the field is prefilled and login works without typing.
		AppTestSupport.loginRememberingPassword("lisi", "11111");
		// 密码框显示占位，直接点登录
		Activity sso = launchFromOtherApp();
		AppTestSupport.click(sso, R.id.btLogin);
		AppTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Intent started = AppTestSupport.nextStarted();
		// The remembered password gets a token for lisi.
		assertEquals("lisi", OAuthMethods.get().tokens.get(started.getStringExtra("token")));
	}
}
