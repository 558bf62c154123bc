/*
 * Exercises the tablet layout. The class-wide tablet landscape qualifier makes login open the pad
 * home screen instead of the phone grid. Tests read the four home lists, follow rows and icons
 * into the content screen, and switch modules from its left navigation list. The shared text
 * helpers return null for views not yet present, so waitFor can poll until asynchronous loads fill
 * the right-hand pane. Some tests change the stub's seeded records before logging in to cover
 * other date formats or a module without a loadable fragment.
 */
package com.quaralia.mobileframe.view.home;

import static com.quaralia.mobileframe.AppTestSupport.login;
import static com.quaralia.mobileframe.AppTestSupport.nextStarted;
import static com.quaralia.mobileframe.AppTestSupport.openNext;
import static com.quaralia.mobileframe.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.mail.EAD_MailDetail_PhoneActivity;
import com.quaralia.mobileframe.view.publiccontacts.EAD_PublicContacts_Activity;
import com.quaralia.mobileframe.view.test.EAD_fragementContent_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oastub.MailMethods;
import oastub.ManagerMethods;
import oastub.OaStubServer;
import oastub.ScheduleMethods;
import oastub.TodoMethods;
import oastub.WebInfoMethods;

/**
 * 平板：首页四块、内容界面（左侧导航、右侧碎片）
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadTest {

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	@Test
	public void loginOpensPadHomeWithFourBlocks() {
		// 首页的日程取今年的
		Map<String, String> sc0 = OaStubServer.module(ScheduleMethods.class).entries.get("sc-0001");
		// The home schedule list shows only this year's entries, so the seeded entry is moved into
		// the current year before login.
		sc0.put("FromDateTime", Calendar.getInstance().get(Calendar.YEAR) + "-02-10 09:00");
		sc0.put("ToDateTime", Calendar.getInstance().get(Calendar.YEAR) + "-02-10 10:00");
		Activity home = login("zhangsan", "11111");
		assertTrue(home instanceof Home_Pad_Activity);
		ListView todo = list(home, R.id.lv_home_todo), mail = list(home, R.id.lv_home_mail);
		ListView info = list(home, R.id.lv_home_webinfo), sc = list(home, R.id.lv_home_schedule);
		waitFor(() -> todo.getAdapter() != null && mail.getAdapter() != null && info.getAdapter() != null
				&& sc.getAdapter() != null);
		assertEquals("关于召开周例会的通知", text(mail, 0, R.id.tv_adapter_title));
		assertEquals("关于开展安全检查的通知", text(info, 0, R.id.tv_adapter_title));
		assertTrue(text(todo, 0, R.id.tvTitle).startsWith("关于召开2015年度工作会议的通知"));
		assertTrue(text(sc, 0, R.id.tvTitle).endsWith("部门例会"));
		// 图片按钮看得见、点得着（至少32dp见方）
		float dp = home.getResources().getDisplayMetrics().density;
		for (int id : new int[] { R.id.iv_home_todo, R.id.iv_home_schedule, R.id.iv_home_next }) {
			View iv = home.findViewById(id);
			// Sizes are in pixels, so 32dp becomes 32 times the density.
			assertTrue(iv.getWidth() >= 32 * dp && iv.getHeight() >= 32 * dp);
		}
		AppTestSupport.click(home, R.id.iv_home_schedule);
		// The schedule icon starts the content screen with fragment index 7 instead of opening the
		// schedule directly.
		assertEquals(7, nextStarted().getIntExtra("fragmentindex", -1));
		// 待办：右侧只显示待办列表，不打开空的待办详情
		AppTestSupport.click(home, R.id.iv_home_todo);
		EAD_fragementContent_Activity content = openNext();
		assertEquals("待办事宜", text(content.findViewById(R.id.rightFragment), R.id.tvTopBarTitle));
		assertEquals(null, nextStarted());
		// 返回键：确认退出
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the exit dialog finishes the home activity.
		waitFor(() -> home.isFinishing());
	}

	@Test
	public void mailRowOpensContentWithMailListAndTheMail() {
		Activity home = login("zhangsan", "11111");
		ListView mail = list(home, R.id.lv_home_mail);
		waitFor(() -> mail.getAdapter() != null);
		// Position 1 is the second mail. It opens the content screen and then the mail detail, in
		// that order.
		mail.performItemClick(null, 1, 1);
		EAD_fragementContent_Activity content = openNext();
		EAD_MailDetail_PhoneActivity detail = openNext();
		waitFor(() -> "信息化建设方案讨论".equals(text(detail, R.id.mail_detail_MailTitle)));
		// 上一封：收件箱的第一封
		waitFor(() -> OaStubServer.called("Mail_GetList_OnlyMailGuid"));
		// After the list of mail GUIDs arrives, the test waits one second of real time so the
		// previous and next links are set before clicking.
		long settle = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > settle);
		AppTestSupport.click(detail, R.id.mail_detail_promailguid);
		waitFor(() -> "关于召开周例会的通知".equals(text(detail, R.id.mail_detail_MailTitle)));
		// 右侧：收件箱列表
		ViewGroup right = (ViewGroup) content.findViewById(R.id.rightFragment);
		waitFor(() -> "关于召开周例会的通知".equals(text(right, R.id.tvTitle)));
		// Also waits for the dsTime config value to be written, so the test ends only after that
		// background work finishes.
		waitFor(() -> !DBFrameUtil.getConfigValue("dsTime").isEmpty());
	}

	@Test
	public void navigationModuleOpensItsScreen() {
		Activity home = login("zhangsan", "11111");
		AppTestSupport.click(home, R.id.rel_home_webinfo);
		EAD_fragementContent_Activity content = openNext();
		waitFor(() -> !DBFrameUtil.getConfigValue("dsTime").isEmpty());
		ViewGroup right = (ViewGroup) content.findViewById(R.id.rightFragment);
		waitFor(() -> "关于开展安全检查的通知".equals(text(right, R.id.tvTitle)));
		ListView nav = list(content, R.id.lvNav);
		assertEquals("首页", text(nav, 0, R.id.tvNavName));
		// 电子邮件：右侧换成收件箱
		nav.performItemClick(null, 2, 2);
		waitFor(() -> "关于召开周例会的通知".equals(text(right, R.id.tvTitle)));
		assertEquals(1, right.getChildCount());
		// 平板右侧不显示返回按钮
		assertEquals(android.view.View.GONE, right.findViewById(R.id.ivTopBarBack).getVisibility());
		// 公共通讯录：打开其界面
		nav.performItemClick(null, 6, 6);
		assertEquals(EAD_PublicContacts_Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void documentsPaneSwitchesToDone() {
		Activity home = login("zhangsan", "11111");
		AppTestSupport.click(home, R.id.rel_home_webinfo);
		EAD_fragementContent_Activity content = openNext();
		ViewGroup right = (ViewGroup) content.findViewById(R.id.rightFragment);
		waitFor(() -> "关于开展安全检查的通知".equals(text(right, R.id.tvTitle)));
		// 公文处理：右侧发文待办，点已办换成发文已办
		list(content, R.id.lvNav).performItemClick(null, 8, 8);
		waitFor(() -> right.findViewById(R.id.ead_todolist_listview) != null);
		ListView lv = ((PullToRefreshListView) right.findViewById(R.id.ead_todolist_listview)).getRefreshableView();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		right.findViewById(R.id.btn_document_done).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("关于调整作息时间的通知", ((Handle) lv.getAdapter().getItem(0)).Title);
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static String text(ListView lv, int row, int id) {
		return text(lv.getAdapter().getView(row, null, lv), id);
	}

	static String text(Object parent, int id) {
		// Accepts an Activity or a View. Returns null when the id is not found yet, which lets
		// waitFor poll before the view exists.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void navigationModuleWithMissingFragmentKeepsTheScreen() {
		// Copies an existing module so the seeded entry is not changed, then adds it under a new
		// id with a pad view class name the test expects not to load.
		Map<String, String> m = new HashMap<String, String>(ManagerMethods.get().modules.get(2));
		m.put("moduleID", "missing");
		m.put("modulename", "缺失模块");
		m.put("paData", "{\"showFragment\":\"1\",\"padview\":\"com.quaralia.mobileframe.view.NoSuch_Fragment\"}");
		ManagerMethods.get().modules.add(m);
		Activity home = login("zhangsan", "11111");
		AppTestSupport.click(home, R.id.rel_home_webinfo);
		EAD_fragementContent_Activity content = openNext();
		ViewGroup right = (ViewGroup) content.findViewById(R.id.rightFragment);
		waitFor(() -> "关于开展安全检查的通知".equals(text(right, R.id.tvTitle)));
		ListView nav = list(content, R.id.lvNav);
		waitFor(() -> "缺失模块".equals(text(nav, nav.getAdapter().getCount() - 1, R.id.tvNavName)));
		int last = nav.getAdapter().getCount() - 1;
		nav.performItemClick(null, last, last);
		// After the click and the posted work, the right pane must still show the previous notice
		// list.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("关于开展安全检查的通知", text(right, R.id.tvTitle));
	}

	@Test
	public void homeListsShowOtherDatePatternsAndReadRowsInBlack() {
		// 日期格式不同的信息、待办；张三已读“信息化建设方案讨论”
		WebInfoMethods.get().infos.get("info-1").PostDate = "2015-02-10";
		TodoMethods.get().items.get("mi-fw-1-2").GenerateDate = "2015-03-05";
		MailMethods.get().mails.get("mail-3").entries.get("9c8b7a6d-0001-4c3b-9a8f-7e6d5c4b3a01").SignDate = "2015/03/06 15:00:00";
		Activity home = login("zhangsan", "11111");
		ListView todo = list(home, R.id.lv_home_todo), mail = list(home, R.id.lv_home_mail);
		ListView info = list(home, R.id.lv_home_webinfo);
		waitFor(() -> todo.getAdapter() != null && mail.getAdapter() != null && info.getAdapter() != null);
		assertEquals("2015-02-10", text(info, 1, R.id.tv_adapter_date));
		assertEquals("关于召开2015年度工作会议的通知 2015-03-05", text(todo, 0, R.id.tvTitle));
		// 未读行（红色）的视图复用给已读行：已读行为黑色
		for (ListView lv : new ListView[] { mail, info }) {
			int unread = lv == mail ? 0 : 1;
			// The unread row (mail row 0, info row 1) is inflated first and passed as the
			// convertView for the other row. 1 - unread picks that other row, so the test checks
			// the red colour is reset on reuse.
			View v = lv.getAdapter().getView(1 - unread, lv.getAdapter().getView(unread, null, lv), lv);
			assertEquals(Color.BLACK, ((TextView) v.findViewById(R.id.tv_adapter_title)).getCurrentTextColor());
			assertEquals(Color.BLACK, ((TextView) v.findViewById(R.id.tv_adapter_date)).getCurrentTextColor());
		}
	}
}
