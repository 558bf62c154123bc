/*
 * Covers the meeting room application form. setUp logs in and waits until the room spinner and the
 * service list have loaded. The main test fills every field through the real dialogs, but it
 * answers the person chooser by calling its static callback directly. It then submits and checks
 * the form record in the stub. Next it runs the first workflow step and checks that the approver's
 * to-do was created. Other tests check that submitting without times is refused and that chosen
 * services stay checked when the dialog is reopened.
 */
package com.quaralia.mobileframe.view.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.personchoose.EAD_PersonChoose_Activity;
import com.quaralia.mobileframe.view.todo.EAD_TodoNextStep_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import oastub.MeetingMethods;
import oastub.OaStubServer;
import oastub.TodoMethods;

/**
 * 会议室申请：填写申请单、发起流程、保存申请单、送审核人
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingApplyTest {

	static final String ZHANGSAN = "9c8b7a6d-0001-4c3b-9a8f-7e6d5c4b3a01";
	static final String WANGWU = "9c8b7a6d-0003-4c3b-9a8f-7e6d5c4b3a03";
	static final String ZHAOLIU = "9c8b7a6d-0004-4c3b-9a8f-7e6d5c4b3a04";
	EAD_MeetingApply_Activity apply;

	@Before
	public void setUp() {
		AppTestSupport.resetServer();
		Activity main = AppTestSupport.login("lisi", "11111");
		apply = AppTestSupport.openModule(main, EAD_MeetingApply_Activity.class);
		// Both lists come from the server asynchronously. Three services and a room adapter mean
		// the form is ready to fill.
		AppTestSupport.waitFor(() -> apply.meetingServerList.size() == 3 && apply.sp_huiyishi.getAdapter() != null);
	}

	@Test
	public void applyStartsTheWorkflowAndSendsToTheApprover() {
		// The spinner offers two rooms, and index 1 picks the second.
		assertEquals(2, apply.sp_huiyishi.getAdapter().getCount());
		apply.sp_huiyishi.setSelection(1);
		apply.et_title.setText("季度工作会议");
		apply.et_address.setText("三楼第一会议室");
		apply.et_ouName.setText("办公室");
		apply.et_huiyiContent.setText("汇报 & 讨论");
		apply.cb_isUseVideo.setChecked(true);
		chooseTime(apply.et_ksDateTime, 9);
		chooseTime(apply.et_jsDateTime, 11);
		apply.et_server.performClick();
		AlertDialog services = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the service dialog is the projector, stored as the id fw-projector in the
		// form.
		shadowOf(services).clickOnItem(1);
		services.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("投影仪;", apply.et_server.getText().toString());
		choose(apply.ib_addyuhuiPerson, WANGWU + ";" + ZHAOLIU, "王五;赵六");
		// 选主持人时选人界面带入已选的主持人（而不是与会人员）
		assertSame(apply.eet_hoster.getGuidList(), choose(apply.ib_addhoster, ZHANGSAN, "张三").getStringArrayListExtra("GUID_LIST"));

		apply.getTvTopBarRight().performClick();
		// Submitting starts the process asynchronously, so the test polls until the next-step
		// activity is started.
		Intent next = waitNextStarted();
		assertEquals(EAD_TodoNextStep_Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(OaStubServer.called("Handle_StartProcess"));
		Map<String, String> form = MeetingMethods.get().forms.values().iterator().next();
		assertEquals("季度工作会议", form.get("txtTitle"));
		// The date picker month was given as 2 and is zero-based, so it is stored as month 03. The
		// times keep the chosen :30 minutes.
		assertEquals("2026-03-10", form.get("txtDate"));
		assertEquals("09:30", form.get("jpdTime"));
		assertEquals("11:30", form.get("jpdEndTime"));
		// Person fields end with a semicolon after each name or GUID.
		assertEquals("张三;", form.get("txtZhuChiRen"));
		assertEquals(ZHANGSAN + ";", form.get("ZhuChiRenGuid"));
		assertEquals("王五;赵六;", form.get("txtYuHuiRY"));
		assertEquals(WANGWU + ";" + ZHAOLIU + ";", form.get("YuHuiRYGuidList"));
		assertEquals("fw-projector;", form.get("NeedServersProject"));
		assertEquals("1", form.get("chkUsingVideo"));
		assertEquals("汇报 & 讨论", form.get("txtContent"));
		assertEquals("李四", form.get("txtUserName"));

		// 第一步操作“提交”不显示意见页，直接送办公室审核（默认处理人张三）
		EAD_TodoNextStep_Activity step = Robolectric.buildActivity(EAD_TodoNextStep_Activity.class, next).setup().get();
		// The first step needs no opinion page, so the activity sends the form on and finishes by
		// itself.
		AppTestSupport.waitFor(step::isFinishing);
		TodoMethods.Item todo = null;
		// Finds the open to-do for the approver at activity hy-2. Its case title and GUID must
		// match the submitted form.
		for (TodoMethods.Item it : TodoMethods.get().items.values())
			if (it.UserGuid.equals(ZHANGSAN) && !it.done && it.ActivityGuid.equals("hy-2"))
				todo = it;
		assertEquals("季度工作会议", todo.c.Title);
		assertTrue(MeetingMethods.get().forms.containsKey(todo.c.Guid));
	}

	@Test
	public void submitWithoutTimesIsRefused() {
		apply.getTvTopBarRight().performClick();
		assertEquals("开始结束时间未选则!", ShadowToast.getTextOfLatestToast());
		chooseTime(apply.et_ksDateTime, 9);
		// A start time alone is still refused with the same toast.
		apply.getTvTopBarRight().performClick();
		assertEquals("开始结束时间未选则!", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(OaStubServer.called("Handle_StartProcess"));
	}

	@Test
	public void chosenServicesStayCheckedWhenReopened() {
		apply.et_server.performClick();
		AlertDialog services = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(services).clickOnItem(1);
		services.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 再次打开：已选的服务仍勾选，点它取消选择
		apply.et_server.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.getListView().isItemChecked(1));
		shadowOf(again).clickOnItem(1);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Unchecking the only chosen service leaves the field empty, with no separator left.
		assertEquals("", apply.et_server.getText().toString());
	}

	/** 点时间框，在日期和时间选择框中选 2026-03-10 hour:30 */
	void chooseTime(android.widget.EditText et, int hour) {
		et.performClick();
		// Each tap opens a date picker. Confirming it posts the time picker, so the looper is
		// idled before the time picker is read.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2026, 2, 10);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 点添加按钮打开选人界面，选人界面按其回调返回所选人员 */
	Intent choose(android.view.View add, String guids, String names) {
		add.performClick();
		Intent chooser = AppTestSupport.nextStarted();
		assertEquals(EAD_PersonChoose_Activity.class.getName(), chooser.getComponent().getClassName());
		// Answers the chooser by calling its static callback with the chooser's tag. The last list
		// holds one empty string per name. For example, "王五;赵六" keeps only ";" and split with -1
		// gives two empty strings.
		EpointPhoneActivity5.chooseCallBack.onCheckUsers(EpointPhoneActivity5.chooseTag, list(guids.split(";")), guids + ";",
				list(names.split(";")), names + ";", list(names.replaceAll("[^;]", "").split(";", -1)));
		return chooser;
	}

	static Intent waitNextStarted() {
		final Intent[] it = new Intent[1];
		// The assignment inside the lambda keeps the first non-null intent returned while polling.
		AppTestSupport.waitFor(() -> (it[0] = AppTestSupport.nextStarted()) != null);
		return it[0];
	}

	static ArrayList<String> list(String[] s) {
		// Copies into an ArrayList because Arrays.asList returns a fixed-size list.
		return new ArrayList<String>(Arrays.asList(s));
	}
}
