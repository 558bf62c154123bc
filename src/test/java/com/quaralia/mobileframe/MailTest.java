/*
 * End-to-end mail scenarios run against the stub server's seeded mailboxes. The tests switch
 * between users by logging in again. They reach the mail list through login and openModule, then
 * drive screens with clicks, menu dialogs and direct calls to the chooser callback. Results are
 * read from list rows, the detail WebView's last loaded HTML, toasts and the stub server's own
 * mail store. The static helpers at the end find rows inside the pull-to-refresh list, wait for
 * menu dialogs by title and pick operation menu items by index.
 */
package com.quaralia.mobileframe;

import static com.quaralia.mobileframe.AppTestSupport.click;
import static com.quaralia.mobileframe.AppTestSupport.login;
import static com.quaralia.mobileframe.AppTestSupport.nextStarted;
import static com.quaralia.mobileframe.AppTestSupport.openModule;
import static com.quaralia.mobileframe.AppTestSupport.openNext;
import static com.quaralia.mobileframe.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.androidmobile.core.net.download.EpointDownloadUtils;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.mail.EAD_MailSend_PhoneActivity;
import com.quaralia.mobileframe.view.mail.MailMainListActivity;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.upload.EAD_Upload_Main_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oastub.AttachMethods;
import oastub.MailMethods;
import oastub.OaStubServer;

/**
 * 邮件：发送(附件)、收件箱、详情、附件下载、签收情况、收回、删除、反馈、搜索
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
	/**
	 * GUIDs of the users zhangsan, lisi and wangwu. They are used as chooser callback values and
	 * to look up mailboxes in the stub server.
	 */
	static final String ZHANGSAN = "9c8b7a6d-0001-4c3b-9a8f-7e6d5c4b3a01";
	static final String LISI = "9c8b7a6d-0002-4c3b-9a8f-7e6d5c4b3a02";
	static final String WANGWU = "9c8b7a6d-0003-4c3b-9a8f-7e6d5c4b3a03";

	@Before
	public void setUp() {
		// Each test resets the server data because the tests send, recall and delete mails.
		AppTestSupport.resetServer();
	}

	@Test
	public void sendWithAttachmentThenReceiverReadsAndSenderSeesReceipt() throws Exception {
		MailMainListActivity list = openModule(login("zhangsan", "11111"), MailMainListActivity.class);
		click(list, R.id.ivTopBarRight);
		EAD_MailSend_PhoneActivity send = openNext();
		// With an empty form the subject is checked first and the recipients second.
		click(send, R.id.tvTopBarRight);
		assertEquals("请输入邮件主题！", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.mail_send_etMailTitle)).setText("季度报表");
		click(send, R.id.tvTopBarRight);
		assertEquals("请添加联系人！", ShadowToast.getTextOfLatestToast());
		// 收件人：选人界面返回李四
		click(send, R.id.mail_send_sjr_ib);
		assertEquals(EAD_PersonChoose_Activity.class.getName(), nextStarted().getComponent().getClassName());
		// The chooser is only checked to have been started. Its result is delivered by calling the
		// static callback with the current chooseTag.
		EpointPhoneActivity5.chooseCallBack.onCheckUsers(EpointPhoneActivity5.chooseTag, list(LISI), LISI + ";",
				list("李四"), "李四;", list("办公室"));
		((EditText) send.findViewById(R.id.mail_send_etMailContent)).setText("报表见附件");
		// 附件：在选择文件界面选取一个本地文件
		File f = new File(Environment.getExternalStorageDirectory(), "report.txt");
		// Writes the file into Robolectric's external storage so that the file chooser dialog
		// lists it.
		Files.write(f.toPath(), "一季度数据".getBytes("UTF-8"));
		click(send, R.id.mail_send_linattch);
		Intent pick = nextStarted();
		// The upload screen is built from the started Intent, and that same Intent is used below
		// to return its result.
		Activity upload = Robolectric.buildActivity(EAD_Upload_Main_Activity.class, pick).setup().get();
		click(upload, R.id.btn_choosefile);
		ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv);
		// Finds the row by title among the dialog's rows.
		clickRow(files, rows(files, R.id.tv_title).indexOf("report.txt"));
		click(upload, R.id.btn_selectedfiles);
		// The result is delivered by hand because activities built separately with Robolectric do
		// not pass results to each other.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		// The tips label shows the attachment count, here "1".
		assertEquals("1", ((TextView) send.findViewById(R.id.tvAddAttachTips)).getText().toString());
		click(send, R.id.tvTopBarRight);
		// The send screen finishes once the send succeeds, and the success toast follows.
		waitFor(send::isFinishing);
		assertEquals("发送成功!", ShadowToast.getTextOfLatestToast());

		// 李四：收件箱列出，详情显示正文，附件下载
		MailMainListActivity inbox = openModule(login("lisi", "11111"), MailMainListActivity.class);
		// Logging in again from the splash screen switches to lisi; the inbox fills
		// asynchronously.
		waitFor(() -> titles(inbox).contains("季度报表"));
		Activity detail = openRow(inbox, titles(inbox).indexOf("季度报表"));
		waitFor(() -> body(detail).contains("报表见附件"));
		click(detail, R.id.rlAttachBlock);
		Activity attach = openNext();
		clickRow((ListView) attach.findViewById(R.id.lv), 0);
		// Waits until the downloaded-attachment lookup for "report" returns one entry, which
		// records the source type and local path.
		waitFor(() -> EpointDownloadUtils.getAttachList("report").size() == 1);
		// Opening the downloaded file starts a VIEW Intent.
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		Map<String, Object> got = EpointDownloadUtils.getAttachList("report").get(0);
		assertEquals("邮件", got.get("FromType"));
		// The downloaded bytes must equal the text zhangsan wrote, after the round trip through
		// the server.
		assertEquals("一季度数据", new String(Files.readAllBytes(new File(got.get("FilePath").toString()).toPath()), "UTF-8"));

		// 张三：发件箱签收情况显示李四已签收
		MailMainListActivity sent = openModule(login("zhangsan", "11111"), MailMainListActivity.class);
		// Waits for the first list to load before switching to the sent box on the second segment.
		waitFor(() -> !titles(sent).isEmpty());
		click(sent, R.id.btSeg2);
		waitFor(() -> titles(sent).contains("季度报表"));
		longClickRow(sent, titles(sent).indexOf("季度报表"));
		// The first receipt row is lisi's. It is his name followed by a status in parentheses,
		// which must not say unread.
		String item = menu("签收情况")[0];
		assertTrue(item, item.startsWith("李四(") && !item.contains("未签收"));
	}

	@Test
	public void recallFromUnreadReceiverRemovesItFromHisInbox() {
		MailMainListActivity sent = openModule(login("zhangsan", "11111"), MailMainListActivity.class);
		waitFor(() -> !titles(sent).isEmpty());
		click(sent, R.id.btSeg2);
		waitFor(() -> titles(sent).contains("请报送三月份工作总结"));
		longClickRow(sent, titles(sent).indexOf("请报送三月份工作总结"));
		// In the seed data lisi has not read this mail, while the second recipient has.
		String[] items = menu("签收情况");
		assertEquals("李四(未签收)", items[0]);
		assertFalse(items[1].contains("未签收"));
		// Clicking the unread recipient offers recall, and item 0 of the confirmation menu
		// performs it.
		clickMenu(0);
		assertEquals("收回", menu("是否收回?")[0]);
		clickMenu(0);
		waitFor(() -> "收回成功!".equals(ShadowToast.getTextOfLatestToast()));

		MailMainListActivity inbox = openModule(login("lisi", "11111"), MailMainListActivity.class);
		// Waits for another of lisi's mails so the list has loaded; otherwise an empty list would
		// pass the absence check.
		waitFor(() -> titles(inbox).contains("信息化建设方案讨论"));
		assertFalse(titles(inbox).contains("请报送三月份工作总结"));
	}

	@Test
	public void detailNextFeedbackTaskMailThenSearchAndDelete() {
		MailMainListActivity inbox = openModule(login("zhangsan", "11111"), MailMainListActivity.class);
		// The inbox must list exactly these two seeded mails, in this order.
		waitFor(() -> titles(inbox).equals(list("关于召开周例会的通知", "信息化建设方案讨论")));
		Activity detail = openRow(inbox, 0);
		waitFor(() -> body(detail).contains("周例会"));
		// The next button is clicked again on every poll until the body changes.
		waitFor(() -> {// 上/下一封的列表取回之后才能翻到下一封
			detail.findViewById(R.id.mail_detail_nextmailguid).performClick();
			return body(detail).contains("修改意见");
		});
		assertEquals("信息化建设方案讨论", ((TextView) detail.findViewById(R.id.mail_detail_MailTitle)).getText().toString());
		// 大附件不给下载
		click(detail, R.id.rlAttachBlock);
		clickRow((ListView) openNext().findViewById(R.id.lv), 0);
		assertEquals("对不起，暂不支持大附件的下载，请到PC系统中查看！", ShadowToast.getTextOfLatestToast());
		// 反馈：空内容提示，提交后反馈列表显示在正文下
		operation(detail, 2);
		submit(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
		operation(detail, 2);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.etInput)).setText("同意此方案");
		submit(input);
		// The feedback list under the body shows the text and the author's name.
		waitFor(() -> body(detail).contains("同意此方案") && body(detail).contains("张三"));
		// 转任务邮件，再结束
		operation(detail, 4);
		waitFor(() -> "已转为任务邮件！".equals(ShadowToast.getTextOfLatestToast()));
		operation(detail, 4);
		waitFor(() -> "已经结束任务邮件！".equals(ShadowToast.getTextOfLatestToast()));
		// 添加收件人
		operation(detail, 3);
		assertEquals(EAD_PersonChoose_Activity.class.getName(), nextStarted().getComponent().getClassName());
		// Adding recipients passes a null tag, unlike the send screen, which uses chooseTag.
		EpointPhoneActivity5.chooseCallBack.onCheckUsers(null, list(WANGWU), WANGWU + ";", list("王五"), "王五;", list("技术部"));
		waitFor(() -> "添加收件人成功!".equals(ShadowToast.getTextOfLatestToast()));
		// 回复
		operation(detail, 0);
		Activity reply = openNext();
		assertEquals("回复:信息化建设方案讨论", ((EditText) reply.findViewById(R.id.mail_send_etMailTitle)).getText().toString());
		detail.finish();

		// 搜索、删除
		((EditText) inbox.findViewById(R.id.etKeyWord)).setText("信息化");
		click(inbox, R.id.btSearch);
		waitFor(() -> titles(inbox).equals(list("信息化建设方案讨论")));
		longClickRow(inbox, 0);
		assertEquals("删除", menu("操作")[0]);
		clickMenu(0);
		waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Right after the delete toast the filtered list is empty.
		assertEquals(0, titles(inbox).size());
		((EditText) inbox.findViewById(R.id.etKeyWord)).setText("");
		click(inbox, R.id.btSearch);
		// Clearing the keyword and searching again lists what remains, only the meeting notice.
		waitFor(() -> titles(inbox).equals(list("关于召开周例会的通知")));
	}

	@Test
	public void detailTapsBeforeLoadFeedbackWithMarkupAndForwardedAttachments() {
		// Renames a seeded attachment so its name contains an ampersand, which must survive
		// forwarding.
		AttachMethods.get().attach("mail-att-1").name = "方案&预算.doc";
		MailMainListActivity inbox = openModule(login("zhangsan", "11111"), MailMainListActivity.class);
		waitFor(() -> titles(inbox).size() == 2);
		Activity detail;
		// While holding the OaStubServer class monitor, opens row 1 and taps next and the
		// operation block. After the block the body must still load.
		synchronized (OaStubServer.class) {// 服务器尚未答复：详情和上/下一封的列表都未取回
			detail = openRow(inbox, 1);
			click(detail, R.id.mail_detail_nextmailguid);
			click(detail, R.id.rlOperationBlock);
		}
		waitFor(() -> body(detail).contains("修改意见"));
		// 反馈的文字按原文显示
		operation(detail, 2);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) input.findViewById(R.id.etInput)).setText("请在<OA系统>中查看");
		submit(input);
		// The detail HTML shows the feedback escaped, so the angle brackets appear as text.
		waitFor(() -> body(detail).contains("请在&lt;OA系统&gt;中查看"));
		// 转发：名字含&的附件随邮件发出
		operation(detail, 1);
		EAD_MailSend_PhoneActivity send = openNext();
		click(send, R.id.mail_send_sjr_ib);
		nextStarted();
		EpointPhoneActivity5.chooseCallBack.onCheckUsers(EpointPhoneActivity5.chooseTag, list(LISI), LISI + ";",
				list("李四"), "李四;", list("办公室"));
		click(send, R.id.tvTopBarRight);
		waitFor(send::isFinishing);
		// Reads lisi's mailbox straight from the stub server. Its first mail must be the forward,
		// carrying the original attachment guid.
		MailMethods.Mail zf = MailMethods.get().box(LISI, "100000").get(0);
		assertEquals("转发:信息化建设方案讨论", zf.Subject);
		assertEquals(list("mail-att-1"), zf.attachGuids);
		// 翻到没有附件的上一封再转发：不带前一封的附件
		waitFor(() -> {
			detail.findViewById(R.id.mail_detail_promailguid).performClick();
			return body(detail).contains("周例会");
		});
		operation(detail, 1);
		// Empty tips mean no attachment was carried over from the mail shown before.
		assertEquals("", ((TextView) openNext().findViewById(R.id.tvAddAttachTips)).getText().toString());
	}

	@Test
	public void loadMoreAfterAFailedLoadShowsTheNextPage() {
		// Adds 22 mails from lisi to zhangsan, sent i minutes after the epoch so each has a
		// distinct send time.
		for (int i = 1; i <= 22; i++) {
			MailMethods.Mail m = new MailMethods.Mail();
			m.MailGuid = "mail-more-" + i;
			m.Subject = "通知" + i;
			m.FromUserGuid = LISI;
			m.sendTime = new Date(i * 60000L);
			m.to.add(ZHANGSAN);
			m.entries.put(ZHANGSAN, new MailMethods.Entry());
			MailMethods.get().mails.put(m.MailGuid, m);
		}
		MailMainListActivity inbox = openModule(login("zhangsan", "11111"), MailMainListActivity.class);
		// The first page shows 20 rows.
		waitFor(() -> titles(inbox).size() == 20);
		// 服务器出错，加载更多失败；再次上拉加载第二页
		MailMethods.Mail bad = new MailMethods.Mail();
		// A mail with only a zhangsan entry and no other fields is stored so that the next page
		// request fails.
		bad.entries.put(ZHANGSAN, new MailMethods.Entry());
		MailMethods.get().mails.put("bad", bad);
		// -1000 scrolls to the last row and drags up, which triggers load more.
		AppTestSupport.pull((PullToRefreshListView) inbox.findViewById(R.id.mail_pullToRefreshListView), -1000);
		waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		MailMethods.get().mails.remove("bad");
		AppTestSupport.pull((PullToRefreshListView) inbox.findViewById(R.id.mail_pullToRefreshListView), -1000);
		// 24 is the 22 added mails plus the 2 seeded inbox mails, so the retry after the failure
		// brings the last 4.
		waitFor(() -> titles(inbox).size() == 24);
	}

	@SafeVarargs
	static <T> ArrayList<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	static ListView listView(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.mail_pullToRefreshListView)).getRefreshableView();
	}

	/**
	 * Unwraps HeaderViewListAdapter so header and footer rows are left out and indexes match the
	 * data. Each row view is built afresh.
	 */
	static List<String> rows(ListView lv, int textId) {
		ListAdapter ad = lv.getAdapter();
		if (ad instanceof HeaderViewListAdapter)
			ad = ((HeaderViewListAdapter) ad).getWrappedAdapter();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < ad.getCount(); i++)
			l.add(((TextView) ad.getView(i, null, lv).findViewById(textId)).getText().toString());
		return l;
	}

	static List<String> titles(Activity a) {
		return rows(listView(a), R.id.tvTitle);
	}

	static void clickRow(ListView lv, int i) {
		// Calls the listener directly with position and id both set to i, then idles so the
		// handler's work runs.
		lv.getOnItemClickListener().onItemClick(lv, null, i, i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static Activity openRow(Activity list, int i) {
		clickRow(listView(list), i);
		return openNext();
	}

	static void longClickRow(Activity list, int i) {
		ListView lv = listView(list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
		// The long-click menu is shown asynchronously, so this waits until the latest dialog is
		// showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** 当前菜单对话框(标题核对)的各项 */
	static String[] menu(String title) {
		// Matching the title keeps an older dialog that is still the latest from being read as
		// this menu.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		String[] s = new String[items.length];
		for (int i = 0; i < items.length; i++)
			s[i] = items[i].toString();
		return s;
	}

	static void clickMenu(int i) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void operation(Activity detail, int item) {
		click(detail, R.id.rlOperationBlock);
		// Waits for the operation menu before choosing the item by index.
		menu("选择操作");
		clickMenu(item);
	}

	static void submit(AlertDialog input) {
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String body(Activity detail) {
		WebView wv = (WebView) detail.findViewById(R.id.mail_detail_webview);
		// Returns "" until the WebView has received HTML through loadDataWithBaseURL; only the
		// last load is read.
		return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}
}
