package com.quaralia.mobileframe.view.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.attach.EAD_AttachDownload_Activity;
import com.quaralia.mobileframe.view.commonview.PullToRefreshListView;
import com.quaralia.mobileframe.view.document.EAD_DocumentList_Activity;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oastub.TodoMethods;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	/**
	 * User guids that the tests compare against stub items and pass to the person-chooser
	 * callback; WANGWU goes with the display name 王五 there.
	 */
	static final String WANGWU = "9c8b7a6d-0003-4c3b-9a8f-7e6d5c4b3a03";
	static final String ZHANGSAN = "9c8b7a6d-0001-4c3b-9a8f-7e6d5c4b3a01";
	static final String LISI = "9c8b7a6d-0002-4c3b-9a8f-7e6d5c4b3a02";
	Activity main;

	@Before
	public void setUp() {
		// Must run before login, because some tests change seed objects in place (the fw-2 step,
		// new cases), and the next test needs a fresh copy.
		AppTestSupport.resetServer();
		main = AppTestSupport.login("zhangsan", "11111");
	}

	EAD_TodoList_Activity openList() {
		EAD_TodoList_Activity list = AppTestSupport.openModule(main, EAD_TodoList_Activity.class);
		AppTestSupport.waitFor(() -> list.adapter.getCount() == 4);
		return list;
	}

	static String title(ListView lv, int i) {
		// Casts the adapter item at position i to Handle, so it only works for lists whose adapter
		// holds Handle rows.
		return ((Handle) lv.getAdapter().getItem(i)).Title;
	}

	@Test
	public void todoListSearchAndPcOnly() {
		EAD_TodoList_Activity list = openList();
		assertEquals("关于报送统计报表的函", title(list.listView, 0));
		// CanHanle 0：不能在手机上办理
		list.listView.performItemClick(null, 0, 0);
		assertEquals("该待办请在PC上处理！", ShadowToast.getTextOfLatestToast());
		assertNull(AppTestSupport.nextStarted());
		EditText et = (EditText) list.findViewById(R.id.etKeyWord);
		et.setText("防汛");
		// The search action on the keyword field starts the query, and waiting for a count of 1
		// covers the asynchronous reload.
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppTestSupport.waitFor(() -> list.adapter.getCount() == 1);
		assertEquals("市政府关于做好防汛工作的通知", title(list.listView, 0));
	}

	@Test
	public void detailShowsFormStepsAndAttachments() {
		// Row 3 is the row for case pvi-fw-1, which the URL check below confirms.
		openList().listView.performItemClick(null, 3, 3);
		EAD_TodoDetail_Activity detail = AppTestSupport.openNext();
		// operationList being non-null is the sign that the detail data has loaded.
		AppTestSupport.waitFor(() -> detail.operationList != null);
		assertTrue(shadowOf(detail.fromWv).getLastLoadedUrl().endsWith("/OA/TodoForm.aspx?Guid=pvi-fw-1"));
		detail.rlOperationBlock.performClick();
		assertEquals(View.VISIBLE, detail.stepList.getVisibility());
		assertEquals("拟稿", detail.sectionAdapter.getItem(0));
		assertEquals(4, detail.sectionAdapter.getCount());
		// The tip count of 2 must match the two files passed in FileList below.
		assertEquals("2", detail.tvAttachTips.getText().toString());
		detail.rlAttachBlock.performClick();
		Intent attach = AppTestSupport.nextStarted();
		assertEquals(EAD_AttachDownload_Activity.class.getName(), attach.getComponent().getClassName());
		assertEquals(2, ((List<?>) attach.getSerializableExtra("FileList")).size());
	}

	@Test
	public void nextStepMovesItemToDoneAndToHandler() {
		EAD_TodoList_Activity list = openList();
		list.listView.performItemClick(null, 3, 3);
		Intent detailIntent = AppTestSupport.nextStarted();
		// The activity is built from the captured intent rather than through openNext, so the test
		// keeps both the intent and the activity and can later deliver the result back to the
		// list.
		EAD_TodoDetail_Activity detail = Robolectric.buildActivity(EAD_TodoDetail_Activity.class, detailIntent).setup().get();
		AppTestSupport.waitFor(() -> detail.operationList != null);
		detail.getTvTopBarRight().performClick();
		Intent nextIntent = AppTestSupport.nextStarted();
		EAD_TodoNextStep_Activity next = Robolectric.buildActivity(EAD_TodoNextStep_Activity.class, nextIntent).setup().get();
		AppTestSupport.waitFor(() -> next.personStrings != null);
		// Submitting checks the opinion first and the handler second; this pass and the next one
		// cover each check in that order.
		next.getTvTopBarRight().performClick();
		assertEquals("必须填写意见！", ShadowToast.getTextOfLatestToast());
		// The final assertion expects this first common opinion to be stored on the server as 同意.
		next.inputEt.setText(next.commStrings[0]);
		next.getTvTopBarRight().performClick();
		assertEquals("请选择处理人！", ShadowToast.getTextOfLatestToast());
		// 选人：点添加按钮打开选人界面，选人界面按其回调返回所选人员
		((ViewGroup) next.activityGuidsKeyAndEpointTextFieldValue.get("fw-3").getParent()).getChildAt(1).performClick();
		assertEquals(EAD_PersonChoose_Activity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		// Stands in for the chooser returning a result by calling the static callback with its
		// tag: the guid list, the guids joined with a trailing ';', the names, the names joined
		// the same way, and a one-element list holding an empty string.
		EpointPhoneActivity5.chooseCallBack.onCheckUsers(EpointPhoneActivity5.chooseTag, list(WANGWU), WANGWU + ";",
				list("王五"), "王五;", list(""));
		next.getTvTopBarRight().performClick();
		AppTestSupport.waitFor(next::isFinishing);
		// Results between activities built by hand are passed on by the test itself: next's result
		// code goes to detail, which must then finish, and detail's result code goes to the list.
		shadowOf(detail).receiveResult(nextIntent, shadowOf(next).getResultCode(), null);
		assertTrue(detail.isFinishing());
		shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
		AppTestSupport.waitFor(() -> list.adapter.getCount() == 3);
		list.findViewById(R.id.btSeg2).performClick();
		AppTestSupport.waitFor(() -> list.adapter.getCount() == 2);
		assertEquals("关于召开2015年度工作会议的通知", title(list.listView, 0));
		boolean handlerGotIt = false;
		// OR-accumulates over every stub item, so the assertion passes if any open item gives case
		// pvi-fw-1 at step fw-3 to WANGWU.
		for (TodoMethods.Item it : TodoMethods.get().items.values())
			handlerGotIt |= it.UserGuid.equals(WANGWU) && !it.done && it.c.Guid.equals("pvi-fw-1") && it.ActivityGuid.equals("fw-3");
		assertTrue(handlerGotIt);
		assertEquals("同意", TodoMethods.get().items.get("mi-fw-1-2").Opinion);
	}

	@Test
	public void documentListsFwAndSw() {
		EAD_DocumentList_Activity doc = AppTestSupport.openModule(main, EAD_DocumentList_Activity.class);
		ListView lv = ((PullToRefreshListView) doc.findViewById(R.id.ead_todolist_listview)).getRefreshableView();
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals("关于印发信息化建设方案的通知", title(lv, 0));
		AppTestSupport.click(doc, R.id.btSeg2);
		// Both segments hold two rows, so the count alone cannot show that the SW list has
		// replaced the FW list; the FileType check on row 1 makes the wait sure of that.
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 2 && "SW".equals(((Handle) lv.getAdapter().getItem(1)).FileType));
		AppTestSupport.click(doc, R.id.btn_document_done);
		AppTestSupport.click(doc, R.id.btSeg1);
		// After switching to done and back to the first segment, only one row is left.
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("关于调整作息时间的通知", title(lv, 0));
	}

	/** 共24条待办：上拉加载失败（网络不通）后再上拉，第2页照样显示 */
	@Test
	public void listLoadsMoreAfterFailure() {
		addTodos(20);
		Activity a = AppTestSupport.openModule(main, EAD_TodoList_Activity.class);
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.ead_todolist_listview);
		ListView lv = pull.getRefreshableView();
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 20);
		// 网络不通时上拉
		String url = DBFrameUtil.getConfigValue("Epoint_MobileOAWebService_URL");
		// Port 1 on the loopback address refuses connections, so the load-more request fails with
		// the timeout toast; the URL is restored right after.
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", "http://127.0.0.1:1/OA/OAWebService.asmx");
		// A negative distance pulls the list up, which triggers load-more as the Chinese note
		// says.
		AppTestSupport.pull(pull, -1000);
		AppTestSupport.waitFor(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		DBFrameUtil.setConfigValue("Epoint_MobileOAWebService_URL", url);
		AppTestSupport.pull(pull, -1000);
		// Reaching 24 shows that the failed attempt did not advance the page index, so page 2 is
		// fetched again.
		AppTestSupport.waitFor(() -> lv.getAdapter().getCount() == 24);
	}

	static void addTodos(int n) {
		// Starts n fw cases for ZHANGSAN with titles 发文1 to 发文n, one at a time.
		for (int i = 1; i <= n; i++)
			TodoMethods.get().startCase("fw", ZHANGSAN, "发文" + i);
	}

	@Test
	public void penSettingsGiveTheChosenColour() {
		openList().listView.performItemClick(null, 2, 2);
		EAD_TodoDetail_Activity detail = AppTestSupport.openNext();
		AppTestSupport.waitFor(() -> detail.contentView != null);
		int[] ids = { R.id.btn_write_black, R.id.btn_write_blue, R.id.btn_write_red };
		int[] colours = { Color.BLACK, Color.BLUE, Color.RED };
		// Each pass reopens the pen-settings dialog, picks a colour button, confirms with the
		// positive button, and expects the detail's pen colour to match the colour at the same
		// index.
		for (int i = 0; i < ids.length; i++) {
			AppTestSupport.click(detail, R.id.sxqp_set);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.findViewById(ids[i]).performClick();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(colours[i], detail.currentpenColor);
		}
	}

	@Test
	public void singleBranchPickSendsToThatBranchsHandlers() {
		// 科室审核：两个分支选一个（SplitType 30），第二个分支“拟稿”有默认处理人李四
		TodoMethods.Step step = TodoMethods.get().steps.get("fw-2");
		step.SplitType = "30";
		// A second target pointing back at fw-1 turns the first operation of fw-2 into a
		// two-branch choice; its defaults list presets LISI as the handler.
		TodoMethods.Target back = new TodoMethods.Target();
		back.ActivityGuid = "fw-1";
		back.Is_TargetTransactor_Editable = "20";
		back.TransactorAllowMaxCount = "0";
		back.Is_ShowSelectUser = "1";
		back.defaults.add(LISI);
		step.operations.get(0).targets.add(back);
		openList().listView.performItemClick(null, 3, 3);
		EAD_TodoDetail_Activity detail = AppTestSupport.openNext();
		AppTestSupport.waitFor(() -> detail.operationList != null);
		detail.getTvTopBarRight().performClick();
		EAD_TodoNextStep_Activity next = AppTestSupport.openNext();
		AppTestSupport.waitFor(() -> next.personStrings != null);
		next.inputEt.setText("请修改");
		// 先给“领导签发”选王五，再改选分支“拟稿”
		((ViewGroup) next.activityGuidsKeyAndEpointTextFieldValue.get("fw-3").getParent()).getChildAt(1).performClick();
		// The chooser intent is taken and not checked; the callback below returns the choice.
		AppTestSupport.nextStarted();
		EpointPhoneActivity5.chooseCallBack.onCheckUsers(EpointPhoneActivity5.chooseTag, list(WANGWU), WANGWU + ";",
				list("王五"), "王五;", list(""));
		next.rightLayout_30.performClick();
		// Item 1 of the branch dialog is the added fw-1 branch, which replaces the fw-3 branch
		// that WANGWU had been picked for.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		next.getTvTopBarRight().performClick();
		AppTestSupport.waitFor(next::isFinishing);
		List<String> sentTo = new ArrayList<String>();
		for (TodoMethods.Item it : TodoMethods.get().items.values())
			if (!it.done && it.c.Guid.equals("pvi-fw-1"))
				sentTo.add(it.ActivityGuid + ":" + it.UserGuid);
		// Only LISI at fw-1 may get an open item for the case; an fw-3 entry for WANGWU would mean
		// the earlier branch was still sent.
		assertEquals(list("fw-1:" + LISI), sentTo);
	}

	static ArrayList<String> list(String... s) {
		// Copies into an ArrayList because Arrays.asList gives a fixed-size list; assertEquals
		// compares by list contents.
		return new ArrayList<String>(Arrays.asList(s));
	}

	@Test
	public void documentDoneButtonDropsShownRows() {
		EAD_DocumentList_Activity doc = AppTestSupport.openModule(main, EAD_DocumentList_Activity.class);
		ListView lv = ((PullToRefreshListView) doc.findViewById(R.id.ead_todolist_listview)).getRefreshableView();
		// Counts rendered child rows rather than adapter items, because the assertion below is
		// about what is shown.
		AppTestSupport.waitFor(() -> lv.getChildCount() == 2);
		// 服务器答复前点已办并取消加载：不再显示待办行
		synchronized (oastub.OaStubServer.class) {
			doc.findViewById(R.id.btn_document_done).performClick();
			org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
			// Running the main looper lets the cancel's pending UI work finish before the row
			// count is checked.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertEquals(0, lv.getChildCount());
	}
}
