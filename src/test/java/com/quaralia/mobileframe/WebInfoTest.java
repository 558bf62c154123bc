/*
 * Drives the information-centre screens end to end against the stub OA server. Each test logs in
 * and walks from the category list to an item list, and sometimes on to a detail screen. It then
 * checks what the views show and what the stub recorded. The private helpers find lists, rows,
 * dialogs and WebView HTML. Tests that add records write into the stub's shared maps before
 * logging in, so the app loads them on its first fetch.
 */
package com.quaralia.mobileframe;

import static com.quaralia.mobileframe.AppTestSupport.click;
import static com.quaralia.mobileframe.AppTestSupport.login;
import static com.quaralia.mobileframe.AppTestSupport.openModule;
import static com.quaralia.mobileframe.AppTestSupport.openNext;
import static com.quaralia.mobileframe.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.webinfo.EAD_WebInfoDetail_Activity;
import com.quaralia.mobileframe.view.webinfo.EpointWebInfoCategoryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import oastub.OaStubServer;
import oastub.WebInfoMethods;

/**
 * 信息中心：分类逐级展开、末级分类的信息列表、详情（正文、已读）、反馈
 */
@RunWith(RobolectricTestRunner.class)
public class WebInfoTest {

	/**
	 * Resets the stub server before each test, so read marks, feedback and added records from one
	 * test never reach the next.
	 */
	@Before
	public void setUp() {
		AppTestSupport.resetServer();
	}

	/** 分类来自服务端，点开有下级的分类显示下一级，末级分类打开信息列表 */
	@Test
	public void categoriesLevelByLevelAndLeafListsItems() {
		EpointWebInfoCategoryListActivity cat = openModule(login("zhangsan", "11111"),
				EpointWebInfoCategoryListActivity.class);
		ListView lv = (ListView) cat.findViewById(R.id.lv);
		// Categories load asynchronously, so the adapter is null until the first response arrives.
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("通知公告,新闻中心", names(lv));
		// Position 1 is the second top-level category. It has sub-categories, so the same ListView
		// is refilled in place and no new activity opens.
		lv.performItemClick(null, 1, 0);
		assertEquals("单位新闻,行业动态", names(lv));
		// A leaf category starts a new activity holding the item list, which openNext returns.
		lv.performItemClick(null, 0, 0);
		ListView items = listOf(openNext());
		assertEquals(1, items.getAdapter().getCount());
		View row = items.getAdapter().getView(0, null, items);
		assertEquals("我单位召开年度工作会议", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ivUnread).getVisibility());
	}

	/** 打开未读信息：显示正文并标记已读；空反馈不提交；添加的反馈出现在反馈列表 */
	@Test
	public void detailShowsContentMarksReadAndTakesFeedback() {
		ListView items = listOf(openNotices());
		assertEquals(2, items.getAdapter().getCount());
		// 最新的已读，第二条未读且带附件
		assertEquals(View.GONE, items.getAdapter().getView(0, null, items).findViewById(R.id.ivUnread).getVisibility());
		assertEquals(View.VISIBLE, items.getAdapter().getView(1, null, items).findViewById(R.id.ivUnread).getVisibility());
		items.performItemClick(null, 1, 0);
		EAD_WebInfoDetail_Activity detail = openNext();
		WebView wv = (WebView) detail.findViewById(R.id.wvWebInfo);
		// The detail screen asks for the feedback view after loading the item, so waiting for that
		// call means the body HTML and the read mark are in place.
		waitFor(() -> OaStubServer.called("WebInfo_GetFeedBackView"));
		assertTrue(html(wv).contains("春节放假时间为2月18日至2月24日"));
		assertEquals("附件(1)", ((TextView) detail.findViewById(R.id.tvAttachTitle)).getText().toString());
		assertTrue(WebInfoMethods.get().infos.get("info-1").readBy.contains("9c8b7a6d-0001-4c3b-9a8f-7e6d5c4b3a01"));
		// Opening an unread item leaves RESULT_OK as the detail activity's result.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// A whitespace-only entry counts as empty. The app shows a toast and never reaches the
		// server.
		feedBack(detail, " ");
		assertEquals("反馈内容不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(OaStubServer.called("WebInfo_AddFeedBack"));

		feedBack(detail, "已收到，按时放假");
		waitFor(() -> html(wv).contains("已收到，按时放假"));
		assertTrue(html(wv).contains("张三"));
		// 反馈里的标记按原文显示
		feedBack(detail, "<b>好的</b>");
		waitFor(() -> html(wv).contains("好的"));
		assertTrue(html(wv).contains("&lt;b&gt;好的&lt;/b&gt;"));
	}

	/** 搜索时列表先清空，搜索后下拉刷新仍只取搜索结果 */
	@Test
	public void searchClearsListAndRefreshKeepsKeyword() {
		Activity list = openNotices();
		ListView items = listOf(list);
		assertEquals(2, items.getCount());
		search(list, "春节");
		// The list is emptied at once when the search starts, before the filtered result arrives.
		assertEquals(0, items.getCount());
		waitFor(() -> items.getCount() == 1);
		// A positive dy pulls down to refresh. The count staying at 1 shows the refresh still
		// sends the keyword.
		pull(list, 2000);
		assertEquals(1, items.getCount());
	}

	/** 平板公告栏：下拉取回满页新信息后上拉接着取第二页；搜索后下拉刷新仍只取搜索结果 */
	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
	public void padListRefreshRestartsPagingAndKeepsKeyword() {
		// Two notices are seeded and 38 are added, 40 in all. The first load shows 20, and pulling
		// up (negative dy) loads the next 20.
		addInfos(1, 38);
		Activity home = login("zhangsan", "11111");
		click(home, R.id.rel_home_webinfo);
		Activity content = openNext();
		ListView lv = listOf(content);
		assertEquals(20, lv.getCount());
		pull(content, -1000);
		assertEquals(40, lv.getCount());
		// Twenty newer notices arrive. After the refresh, page one holds 58 down to 39, so row 0
		// is the 58th. Paging again starts from the 38th at row 20.
		addInfos(39, 58);
		pull(content, 2000);
		assertEquals("第58条", title(lv, 0));
		pull(content, -1000);
		assertEquals("第38条", title(lv, 20));
		search(content, "春节");
		waitFor(() -> lv.getCount() == 1);
		pull(content, 2000);
		assertEquals(1, lv.getCount());
	}

	/** 通知公告中添加第from至to条信息，越后越新 */
	private static void addInfos(int from, int to) {
		// The minute field is i padded to two digits, so i=5 gives 9:05 and higher numbers sort as
		// newer. from and to must stay within 0..59 to make valid minutes.
		for (int i = from; i <= to; i++) {
			WebInfoMethods.Info f = new WebInfoMethods.Info();
			f.InfoGuid = "info-n" + i;
			f.CategoryGuid = "fa16ce80-df9c-486d-bfc4-4f784bef964b";
			f.txtTitle = "第" + i + "条";
			f.PostUserGuid = "9c8b7a6d-0001-4c3b-9a8f-7e6d5c4b3a01";
			f.PostDate = String.format("2016/01/01 9:%02d:00", i);
			f.InfoProperty = "";
			WebInfoMethods.get().infos.put(f.InfoGuid, f);
		}
	}

	/** 登录后打开信息中心的“通知公告”列表 */
	private static Activity openNotices() {
		EpointWebInfoCategoryListActivity cat = openModule(login("zhangsan", "11111"),
				EpointWebInfoCategoryListActivity.class);
		ListView lv = (ListView) cat.findViewById(R.id.lv);
		waitFor(() -> lv.getAdapter() != null);
		// Position 0 of the top-level category list is the notices category.
		lv.performItemClick(null, 0, 0);// 通知公告
		return openNext();
	}

	private static void search(Activity a, String key) {
		((EditText) a.findViewById(R.id.etKeyWord)).setText(key);
		a.findViewById(R.id.btSearch).performClick();
	}

	private static void pull(Activity a, int dy) {
		// The sign of dy picks the gesture: positive pulls down to refresh, negative pulls up to
		// load more.
		AppTestSupport.pull((PullToRefreshListView) a.findViewById(R.id.pullToRefreshListView), dy);
	}

	private static String title(ListView lv, int row) {
		// Inflates a fresh row with no recycled view, so the title reflects only that row's data.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(R.id.tvTitle)).getText().toString();
	}

	private static void feedBack(Activity detail, String text) {
		// Tapping the operation block opens the feedback input dialog, which is then read from the
		// shadow's latest dialog.
		click(detail, R.id.rlOperationBlock);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.etInput)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, so the validation toast or the submit task has
		// started before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView listOf(Activity list) {
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		// Waits for at least one row, so this helper suits only lists that are expected to get
		// data.
		waitFor(() -> lv.getAdapter().getCount() > 0);
		return lv;
	}

	private static String names(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			b.append(i == 0 ? "" : ",").append(((TextView) lv.getAdapter().getView(i, null, lv)).getText());
		return b.toString();
	}

	private static String html(WebView wv) {
		// Only the most recent loadDataWithBaseURL is visible, so each check sees the latest
		// render of the page.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}
}
