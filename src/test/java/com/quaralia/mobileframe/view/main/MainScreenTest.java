/*
 * Tests the phone main screen after login. It checks the module grid against the stub's module
 * list and how tapping a module starts its activity with the right extras. It also checks the
 * organisation and category data synced at first login, downloading an extension app, the exit
 * confirmation, and the fragment host screen. Some tests add modules to the stub's list before
 * login, so the grid loaded at login includes them.
 */
package com.quaralia.mobileframe.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.db.DatabaseManager;
import com.quaralia.androidmobile.v5.application.ApplicationUtils;
import com.quaralia.androidmobile.v5.main.LoadMainConfigTask;
import com.quaralia.androidmobile.v5.main.model.EpointMainConfigModel;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.about.EAD_About_Activity;
import com.quaralia.mobileframe.view.appextend.EAD_AppExtend_Activity;
import com.quaralia.mobileframe.view.home.Home_Pad_Activity;
import com.quaralia.mobileframe.view.schedule.EAD_ScheduleMain_Phone_Activity;
import com.quaralia.mobileframe.view.test.EAD_fragementContent_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oastub.ManagerMethods;
import oastub.OrgMethods;
import oastub.WebInfoMethods;

/**
 * 手机主界面：九宫格、模块启动、首次同步、应用扩展、退出
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	@Test
	public void gridListsPhoneModulesAndStartsTheTappedOne() {
		Activity main = AppTestSupport.login("zhangsan", "11111");
		GridView gv = (GridView) main.findViewById(R.id.gv);
		// Waits for the extension app module to appear, the sign that the grid has finished
		// loading.
		AppTestSupport.waitFor(() -> AppTestSupport.modulePosition(gv, EAD_AppExtend_Activity.class) >= 0);
		List<String> expected = new ArrayList<String>();
		for (Map<String, String> m : ManagerMethods.get().modules) {
			// The expected grid holds, in server order, the default modules whose platform is not
			// "3". Platform "3" modules are the ones meant for tablets only.
			if (m.get("isDefault").equals("1") && !m.get("platform").equals("3")) {
				expected.add(m.get("modulename"));
			}
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			shown.add(((EpointMainConfigModel) gv.getAdapter().getItem(i)).modulename);
		}
		assertEquals(expected, shown);
		// The pad home module is one of those excluded, so it has no grid position.
		assertEquals(-1, AppTestSupport.modulePosition(gv, Home_Pad_Activity.class));

		Activity schedule = AppTestSupport.openModule(main, EAD_ScheduleMain_Phone_Activity.class);
		assertEquals("日程安排", schedule.getIntent().getStringExtra("viewtitle"));
		// The module activity receives the module title and the logged-in user's GUID as intent
		// extras.
		assertEquals(OrgMethods.get().userByLogin("zhangsan").UserGuid, schedule.getIntent().getStringExtra("userguid"));
	}

	@Test
	public void webModuleOpensWithItsAddress() {
		// 类型2：paData是网址
		Map<String, String> web = new HashMap<String, String>(ManagerMethods.get().modules.get(1));
		web.put("type", "2");
		web.put("moduleID", "web");
		web.put("launchclass", EAD_About_Activity.class.getName());
		web.put("paData", "http://127.0.0.1:18080/OA/index.html");
		ManagerMethods.get().modules.add(web);
		Activity main = AppTestSupport.login("zhangsan", "11111");
		GridView gv = (GridView) main.findViewById(R.id.gv);
		AppTestSupport.waitFor(() -> AppTestSupport.modulePosition(gv, EAD_About_Activity.class) >= 0);
		int position = AppTestSupport.modulePosition(gv, EAD_About_Activity.class);
		gv.performItemClick(null, position, position);
		// Tapping the module passes paData as the URL extra of the started intent.
		assertEquals("http://127.0.0.1:18080/OA/index.html", AppTestSupport.nextStarted().getStringExtra("URL"));
	}

	@Test
	public void firstLoginSyncsOrganisationAndCategories() {
		AppTestSupport.login("zhangsan", "11111");
		// The first login copies every stub user, organisation unit and info category into the
		// local database.
		assertEquals(OrgMethods.get().users.size(), DBFrameUtil.getUserNums());
		assertEquals(OrgMethods.get().ous.size(), DBFrameUtil.getOuCount());
		android.database.Cursor c = DatabaseManager.getInstance().openDatabase()
				.rawQuery("select count(*) from webinfo_category", null);
		c.moveToFirst();
		assertEquals(WebInfoMethods.get().categories.size(), c.getInt(0));
		c.close();
	}

	@Test
	public void appExtendDownloadsAnAppThatIsNotInstalled() {
		Activity main = AppTestSupport.login("zhangsan", "11111");
		Activity extend = AppTestSupport.openModule(main, EAD_AppExtend_Activity.class);
		GridView gv = (GridView) extend.findViewById(R.id.gv);
		// The first extension app listed by the store, whose apk file name is derived from its
		// module name.
		EpointMainConfigModel app = LoadMainConfigTask.getExtendAppByStore().get(0);
		gv.performItemClick(null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the dialog starts the download. The test waits until the apk file has data,
		// then expects a view intent for installing it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(ApplicationUtils.getAttachStoragePath() + "/appextend/" + app.modulename + ".apk");
		AppTestSupport.waitFor(() -> apk.length() > 0);
		Intent open = AppTestSupport.nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
	}

	@Test
	public void backAsksThenClosesTheApp() {
		Activity main = AppTestSupport.login("zhangsan", "11111");
		((EpointPhoneMainActivity) main).topbar_backAction();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The exit confirmation's work is posted, so the looper must run before the activity is
		// finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void experimentalFragmentHostShowsTheModuleGrid() {
		// Login must come first, because the host's welcome line uses the stored display name.
		AppTestSupport.login("zhangsan", "11111");
		Activity host = Robolectric.buildActivity(EAD_fragementContent_Activity.class).setup().get();
		GridView gv = (GridView) host.findViewById(R.id.gv);
		AppTestSupport.waitFor(() -> gv.getAdapter().getCount() > 0);
		assertEquals(OrgMethods.get().userByLogin("zhangsan").DisplayName + ",欢迎您!",
				((android.widget.TextView) host.findViewById(R.id.tvWelcome)).getText().toString());
	}
}
