/*
 * Tests the contacts, public contacts and person chooser screens after logging in as zhangsan.
 * zhangsan's first login syncs the organization data that these lists read. Each test opens its
 * module from the main grid or builds the activity directly. It finds rows by title with find and
 * clicks them with tap, which waits because lists fill from background tasks. Results are checked
 * through views, toasts, started Intents and the static chooser callback.
 */
package com.quaralia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Activity;
import com.quaralia.mobileframe.view.contacts.EAD_Contacts_Detail_Activity;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.publiccontacts.EAD_PublicContacts_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录、公共联系人、人员选择：登录后主界面同步组织人员，再从主界面进入
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * The main screen returned by login; each test opens its module from it.
	 */
	private Activity main;

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
		// 登录后主界面在本地人员表为空时启动同步（login等待同步完成）
		main = AppTestSupport.login("zhangsan", "11111");
	}

	/**
	 * Builds each row view afresh from the adapter and compares only the title text before the
	 * first colon. A title of the form name:rest matches name. Returns -1 when no row matches.
	 */
	private static int find(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView title = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.title);
			if (text.equals(title.getText().toString().split(":")[0])) {
				return i;
			}
		}
		return -1;
	}

	/** 等列表出现该项后点击 */
	private static void tap(ListView lv, String text) {
		AppTestSupport.waitFor(() -> find(lv, text) >= 0);
		lv.performItemClick(null, find(lv, text), 0);
		// The condition is already true, so this only idles the main looper once and runs the work
		// queued by the item click.
		AppTestSupport.waitFor(() -> true);
	}

	private static void search(Activity a, String key) {
		((EditText) a.findViewById(R.id.etKeyWord)).setText(key);
		AppTestSupport.click(a, R.id.btSearch);
	}

	@Test
	public void peopleInInitialOrderAndSearchByInitials() {
		EAD_Contacts_Activity a = AppTestSupport.openModule(main, EAD_Contacts_Activity.class);
		// The second segment shows everyone in one list with letter headers.
		AppTestSupport.click(a, R.id.btSeg2);
		ListView users = (ListView) a.findViewById(R.id.user_listview);
		AppTestSupport.waitFor(() -> users.getAdapter() != null);
		// The whole list must hold exactly five people.
		assertEquals(5, users.getAdapter().getCount());
		String last = "";
		for (int i = 0; i < 5; i++) {
			TextView alpha = (TextView) users.getAdapter().getView(i, null, users).findViewById(R.id.alpha_text);
			// Only visible headers are compared, and each must sort strictly after the previous
			// one. A letter that headed two separate groups would fail this.
			if (alpha.getVisibility() == android.view.View.VISIBLE) {
				assertTrue(alpha.getText().toString().compareTo(last) > 0);
				last = alpha.getText().toString();
			}
		}
		assertEquals("L", ((TextView) users.getAdapter().getView(0, null, users).findViewById(R.id.alpha_text)).getText());
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Searching by the initials "ww" must find 王五.
		search(a, "ww");
		tap(lv, "王五");
		// After the search the result list holds just one row.
		assertEquals(1, lv.getAdapter().getCount());
		// Tapping the person started a detail Intent that carries that person's userguid.
		assertEquals("9c8b7a6d-0003-4c3b-9a8f-7e6d5c4b3a03", AppTestSupport.nextStarted().getStringExtra("userguid"));
		// An empty keyword is rejected with a toast.
		search(a, "");
		assertEquals("关键字不为空!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void groupBrowsingReachesUserAndDetailCalls() {
		// Marks external storage as mounted, which the avatar download check later depends on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EAD_Contacts_Activity a = AppTestSupport.openModule(main, EAD_Contacts_Activity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		tap(lv, "技术部");
		tap(lv, "开发科");
		// 开发科 holds exactly one entry, 赵六.
		assertEquals(1, lv.getAdapter().getCount());
		// 不公开的手机号遮挡，长按也不复制
		tap(lv, "赵六");
		EAD_Contacts_Detail_Activity z = AppTestSupport.openNext();
		// After the long press the masked text must be unchanged. String.valueOf turns a null
		// clipboard text into "null", so the contains check still runs.
		z.findViewById(R.id.mobile_txt).performLongClick();
		assertEquals("***********", ((TextView) z.findViewById(R.id.mobile_txt)).getText().toString());
		assertFalse(String.valueOf(((ClipboardManager) z.getSystemService(Context.CLIPBOARD_SERVICE)).getText()).contains("13800000004"));
		// The top bar's right button on the contacts screen goes up a level, where 王五 can be
		// tapped.
		AppTestSupport.click(a, R.id.tvTopBarRight);
		tap(lv, "王五");
		EAD_Contacts_Detail_Activity d = AppTestSupport.openNext();
		assertEquals("13800000003", ((TextView) d.findViewById(R.id.mobile_txt)).getText().toString());
		assertEquals("技术部", ((TextView) d.findViewById(R.id.ouname_txt)).getText().toString());
		AppTestSupport.click(d, R.id.moblie_call_btn);
		// The call button first shows a confirmation dialog. Its positive button, followed by an
		// idle, starts the dial Intent with a tel URI.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = AppTestSupport.nextStarted();
		assertEquals("tel:13800000003", call.getData().toString());
		// 头像下载到缓存目录（有SD卡时）
		AppTestSupport.waitFor(() -> new File(DBFrameUtil.getConfigValue("cachepath"), "9c8b7a6d-0003-4c3b-9a8f-7e6d5c4b3a03.jpg").exists());
		// OA邮件：打开写邮件界面并带上收件人
		AppTestSupport.click(d, R.id.oamailBtn);
		// The recipient guid list ends with a semicolon even when it holds a single person.
		Intent mail = AppTestSupport.nextStarted();
		assertEquals("9c8b7a6d-0003-4c3b-9a8f-7e6d5c4b3a03;", mail.getStringExtra("ToUserGuidList"));
	}

	@Test
	public void publicContactsListCategoryPeople() {
		EAD_PublicContacts_Activity a = AppTestSupport.openModule(main, EAD_PublicContacts_Activity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// 兄弟单位 and then 市财政局 move down two category levels.
		tap(lv, "兄弟单位");
		tap(lv, "市财政局");
		AppTestSupport.waitFor(() -> find(lv, "吴九") >= 0);
		// Once 吴九 shows, the category lists exactly two people.
		assertEquals(2, lv.getAdapter().getCount());
		tap(lv, "吴九");
		Intent detail = AppTestSupport.nextStarted();
		// The detail Intent carries the person as a serializable Map whose mobile key holds the
		// number.
		assertEquals("13900000002", ((java.util.Map<?, ?>) detail.getSerializableExtra("userinfo")).get("mobile"));
		// 传入人员信息（本地无其单位）时点头像，查询单位的子线程不崩溃
		final List<Throwable> crashes = new ArrayList<Throwable>();
		// Exceptions thrown on worker threads reach the default handler, so replacing it records
		// crashes that would otherwise be lost off the test thread.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Built straight from the captured Intent, because nextStarted already removed that Intent
		// from the queue.
		EAD_Contacts_Detail_Activity d = Robolectric.buildActivity(EAD_Contacts_Detail_Activity.class, detail).setup().get();
		// 详情显示职务与公开的手机号
		assertEquals("科长", ((TextView) d.findViewById(R.id.duty_txt)).getText().toString());
		assertEquals("13900000002", ((TextView) d.findViewById(R.id.mobile_txt)).getText().toString());
		AppTestSupport.click(d, R.id.head_img);
		// Keeps idling for 1.5 seconds of real time so the unit-lookup thread started by the tap
		// has time to run or fail.
		final long end = System.currentTimeMillis() + 1500;
		AppTestSupport.waitFor(() -> System.currentTimeMillis() > end);
		// The handler is restored before the assertion, so a failing assertion does not leave the
		// recording handler in place.
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertTrue(crashes.isEmpty());
	}

	@Test
	public void publicContactsSearchAndTabSwitch() {
		EAD_PublicContacts_Activity a = AppTestSupport.openModule(main, EAD_PublicContacts_Activity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv);
		// Waits for the root list so that the search starts after the first load.
		AppTestSupport.waitFor(() -> find(lv, "兄弟单位") >= 0);
		// 搜索后、回复前列表重新布局（如收起键盘）
		((EditText) a.findViewById(R.id.etKeyWord)).setText("吴");
		a.findViewById(R.id.btSearch).performClick();
		// Re-lays out the list one pixel taller while the search reply is pending, so a real
		// layout happens, and the results must still appear afterwards.
		lv.layout(0, 0, lv.getWidth(), lv.getHeight() + 1);
		AppTestSupport.waitFor(() -> find(lv, "吴九") >= 0);
		assertEquals(1, lv.getAdapter().getCount());
		// 个人联系的子目录中切回公共联系，已在根目录，按上级关闭
		AppTestSupport.click(a, R.id.btSeg2);
		tap(lv, "常用联系人");
		AppTestSupport.waitFor(() -> find(lv, "郑十") >= 0);
		AppTestSupport.click(a, R.id.btSeg1);
		AppTestSupport.waitFor(() -> find(lv, "兄弟单位") >= 0);
		// At the root of public contacts, the top bar's right button closes the screen.
		a.getTvTopBarRight().performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void chooserHandsBackCheckedPeopleWithinMaxCount() {
		final List<String> back = new ArrayList<String>();
		// Replaces the static callback so the chooser's result is captured; only namesStr is
		// recorded.
		EpointPhoneActivity5.chooseCallBack = (tag, guids, guidsStr, names, namesStr, dps) -> back.add(namesStr);
		Intent it = new Intent(main, EAD_PersonChoose_Activity.class);
		// maxCount is passed as a string; the values "x" and "" used below take the rejecting
		// paths.
		it.putExtra("maxCount", "2");
		EAD_PersonChoose_Activity a = Robolectric.buildActivity(EAD_PersonChoose_Activity.class, it).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.ead_personchoose_activity_listview);
		tap(lv, "办公室");
		tap(lv, "张三");
		tap(lv, "李四");
		// 我的地址薄 -> 项目组 -> 王五
		AppTestSupport.click(a, R.id.ead_personchoose_activity_opterator_iv);
		// Choosing people from another group keeps the earlier checks, so three people end up
		// checked.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		tap(lv, "项目组");
		tap(lv, "王五");
		// Three checked people exceed the limit of two, so a toast is shown and the callback is
		// not called.
		a.getTvTopBarRight().performClick();
		assertEquals("选择的人员数量不能超过2", ShadowToast.getTextOfLatestToast());
		assertTrue(back.isEmpty());
		// 已选人员中取消李四
		AppTestSupport.click(a, R.id.ead_personchoose_activity_opterator_iv);
		// Menu item 3 lists the checked people, and tapping 李四 there unchecks him.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		tap(lv, "李四");
		a.getTvTopBarRight().performClick();
		// namesStr lists each name followed by a semicolon, in the order the people were checked.
		assertEquals("[张三;王五;]", back.toString());
		assertTrue(a.isFinishing());
		// The same Intent is reused, and putExtra replaces the earlier maxCount.
		it.putExtra("maxCount", "x");
		a = Robolectric.buildActivity(EAD_PersonChoose_Activity.class, it).setup().get();
		assertEquals("接口TransactorAllowMaxCount字段不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		it.putExtra("maxCount", "");
		// An empty maxCount also finishes the screen at once; its toast is not checked.
		assertTrue(Robolectric.buildActivity(EAD_PersonChoose_Activity.class, it).setup().get().isFinishing());
	}
}
