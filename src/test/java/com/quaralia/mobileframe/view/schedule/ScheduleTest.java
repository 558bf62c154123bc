/*
 * Exercises the schedule screen in Robolectric: before every test it logs in, opens the month
 * calendar, waits for the grid adapter and moves to 2026-02-17 through the bottom date picker.
 * Tests edit the stub's schedule entries, navigate with arrows, the date picker and day cells,
 * then read the calendar adapter and day list. cell rebuilds grid views and matches the "dateStr"
 * in their tag map, and row scans the day list adapter for a ServerRcModel with the given Subject.
 * settle advances the main looper in 200 ms steps until a condition holds and the loading dialog
 * is hidden; most steps call it because loading is asynchronous.
 */
package com.quaralia.mobileframe.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.AppTestSupport;
import com.quaralia.mobileframe.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import oastub.OaStubServer;
import oastub.ScheduleMethods;

/** 日程：月历（农历、节气）、某天的日程、新增、修改、删除 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/**
	 * The logged-in home activity, kept so listRequestFails can open the module again.
	 */
	Activity home;
	EAD_ScheduleMain_Phone_Activity main;

	@Before
	public void openFeb2026() {
		AppTestSupport.resetServer();
		main = AppTestSupport.openModule(home = AppTestSupport.login("zhangsan", "11111"), EAD_ScheduleMain_Phone_Activity.class);
		settle(() -> main.calendarGridView.getAdapter() != null);
		// Months are 0-based, so 1 is February.
		chooseDate(2026, 1, 17);
	}

	@Test
	public void lunarDateAndSolarTerm() {
		assertEquals("2026-02-17", text(main, R.id.ead_schedulemain_activity_currentDate));
		assertEquals("丙午马年正月初一", text(main, R.id.ead_schedulemain_activity_currentChinaDate));
		// Child 1 of a cell holds the lunar text: the month name on the first lunar day, a solar
		// term's name on a term day.
		assertEquals("正月", ((TextView) cell("2026-02-17").getChildAt(1)).getText().toString());
		assertEquals("立春", ((TextView) cell("2026-02-04").getChildAt(1)).getText().toString());
	}

	@Test
	public void monthArrowsRollTheYear() {
		// In month view the left arrow steps one month back, from February 2026 to January.
		AppTestSupport.click(main, R.id.iv_schedulemain_activity_leftbtn);
		cell("2026-01-31"); // 格子在界面线程生成，翻月后即可读取
		settle(() -> true);
		AppTestSupport.click(main, R.id.iv_schedulemain_activity_leftbtn);
		settle(() -> true);
		// After two steps back the header shows the first of December 2025, across the year
		// boundary.
		assertEquals("2025-12-01", text(main, R.id.ead_schedulemain_activity_currentDate));
		cell("2025-12-31");
		// Month 11 is December; one step right must roll into January 2027.
		chooseDate(2026, 11, 17);
		AppTestSupport.click(main, R.id.iv_schedulemain_activity_rightbtn);
		settle(() -> true);
		assertTrue(text(main, R.id.ead_schedulemain_activity_currentDate).startsWith("2027-01-"));
		cell("2027-01-31");
	}

	@Test
	public void entryDays() {
		Map<String, Map<String, String>> entries = OaStubServer.module(ScheduleMethods.class).entries;
		// An entry that ends when it starts still counts for its day.
		entries.get("sc-0001").put("ToDateTime", "2026-02-10 09:00"); // 部门例会：开始即结束
		entries.get("sc-0002").put("FromDateTime", "2026-12-30 14:00"); // 外出培训：跨年
		entries.get("sc-0002").put("ToDateTime", "2027-01-02 17:00");
		// Picking the date reloads the month from the stub, which now holds the edited entries.
		chooseDate(2026, 1, 10);
		cell("2026-02-10").performClick();
		assertTrue(row("部门例会") >= 0);
		chooseDate(2026, 11, 1);
		// 0xffdda0dd marks a day with entries; the 31st lies between the entry's ends (30 Dec to 2
		// Jan), so inner days are marked too.
		assertEquals(0xffdda0dd, color(cell("2026-12-31").getBackground()));
		cell("2026-12-31").performClick();
		assertTrue(row("外出培训") >= 0);
	}

	@Test
	public void dayArrowsStepIntoThisMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		// %tF formats the date as yyyy-MM-dd, the form the header shows.
		String first = String.format("%tF", c);
		c.add(Calendar.MONTH, 1);
		// With today on 2026-03-15, first is 2026-03-01 and the test picks 2026-04-01.
		chooseDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
		cell(String.format("%tF", c)).performClick();
		AppTestSupport.click(main, R.id.iv_schedulemain_activity_leftbtn); // 上一天：本月最后一天，不是今天
		settle(() -> true);
		c.add(Calendar.DATE, -1);
		// Going on from the example, one day back from 2026-04-01 must give 2026-03-31.
		assertEquals(String.format("%tF", c), text(main, R.id.ead_schedulemain_activity_currentDate));
		c.add(Calendar.MONTH, -1);
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The example now picks 2026-02-28, whose next day must be first, 2026-03-01.
		chooseDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		AppTestSupport.click(main, R.id.iv_schedulemain_activity_rightbtn); // 下一天：本月1号
		settle(() -> true);
		assertEquals(first, text(main, R.id.ead_schedulemain_activity_currentDate));
	}

	@Test
	public void listRequestFails() {
		OaStubServer.module(ScheduleMethods.class).entries.put("sc-bad", new HashMap<>()); // 服务器出错
		// Opening the module again makes a fresh list request that meets the broken entry.
		main = AppTestSupport.openModule(home, EAD_ScheduleMain_Phone_Activity.class);
		settle(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		AppTestSupport.click(main, R.id.iv_schedulemain_activity_rightbtn); // 载入框在请求失败后关闭
		settle(() -> main.calendarGridView.getAdapter() != null);
		// selectDateStr is the date the screen currently holds as selected.
		cell(main.selectDateStr).performClick(); // 点某天：空的日程列表
		assertEquals(View.VISIBLE, main.dateItemListView.getVisibility());
	}

	@Test
	public void addEntryOnADay() {
		cell("2026-02-17").performClick();
		main.dateItemListView.performItemClick(null, 1, 0); // 凌晨的空行
		// The intent is read before openNext takes it, since receiveResult needs it later.
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		EAD_ScheduleDetail_Phone_Activity detail = AppTestSupport.openNext();
		((EditText) detail.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("项目评审");
		((EditText) detail.findViewById(R.id.ead_scheduledetail_activity_content_et)).setText("全体职工 <参加>");
		// Start 09:00 and end 10:30, both on 2026-02-17.
		pick(detail, R.id.ead_scheduledetail_activity_starttime_tv, 9, 0);
		pick(detail, R.id.ead_scheduledetail_activity_endtime_tv, 10, 30);
		detail.findViewById(R.id.ead_scheduledetail_activity_sms_sw).performClick(); // 短信提醒：本人手机
		assertEquals("13800000001", text(detail, R.id.ead_scheduledetail_activity_telephonenum_tv));
		detail.getTvTopBarRight().performClick();
		AppTestSupport.waitFor(detail::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Result code 100 is passed back to the main screen, which then reloads the day.
		shadowOf(main).receiveResult(started, 100, null);
		settle(() -> row("项目评审") >= 0);
		assertEquals(0xffdda0dd, color(cell("2026-02-17").getBackground()));
		// The saved entry keeps the SMS number and the angle brackets in the text as typed.
		ServerRcModel added = (ServerRcModel) main.dateItemListView.getAdapter().getItem(row("项目评审"));
		assertEquals("13800000001", added.TXMobile);
		assertEquals("全体职工 <参加>", added.ActivityDescription);
	}

	@Test
	public void editEntry() {
		cell("2026-02-10").performClick();
		// Menu item 0 edits; the detail screen opens with the entry filled in.
		longPress(row("部门例会"), 0); // 编辑
		Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
		EAD_ScheduleDetail_Phone_Activity detail = AppTestSupport.openNext();
		assertEquals("修改日程", detail.getTvTopBarTitle().getText().toString());
		((EditText) detail.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("部门例会改期");
		detail.getTvTopBarRight().performClick();
		AppTestSupport.waitFor(detail::isFinishing);
		shadowOf(main).receiveResult(started, 100, null);
		settle(() -> row("部门例会改期") >= 0);
		// The old subject is gone, so the edit replaced the entry rather than adding one.
		assertEquals(-1, row("部门例会"));
	}

	@Test
	public void deleteEntry() {
		cell("2026-02-10").performClick();
		longPress(row("部门例会"), 1); // 删除
		settle(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, row("部门例会"));
		// With the only entry deleted, the day loses the marker colour.
		assertTrue(color(cell("2026-02-10").getBackground()) != 0xffdda0dd);
	}

	@Test
	public void detailChecks() {
		AppTestSupport.click(main, R.id.ead_schedule_bottom_center); // 新建
		EAD_ScheduleDetail_Phone_Activity detail = AppTestSupport.openNext();
		// 顶栏右侧的提交在栏的右端，不压住返回按钮
		View bar = detail.findViewById(R.id.llTopBar), submit = detail.getTvTopBarRight();
		assertEquals(bar.getWidth(), submit.getRight());
		assertTrue(submit.getLeft() >= detail.findViewById(R.id.ivTopBarBack).getRight());
		detail.getTvTopBarRight().performClick();
		// An empty subject is rejected before the times are checked.
		assertEquals("主题不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.ead_scheduledetail_activity_subject_et)).setText("周会");
		pick(detail, R.id.ead_scheduledetail_activity_starttime_tv, 15, 0);
		// End 14:00 lies before start 15:00.
		pick(detail, R.id.ead_scheduledetail_activity_endtime_tv, 14, 0);
		detail.getTvTopBarRight().performClick();
		assertEquals("开始时间不能晚于结束时间!", ShadowToast.getTextOfLatestToast());
		// Failed checks keep the detail screen open.
		assertTrue(!detail.isFinishing());
	}

	/** 通过底部的选择日期选中某天（month从0起） */
	void chooseDate(int year, int month, int day) {
		// The bottom-right button opens the date picker for jumping to a day.
		AppTestSupport.click(main, R.id.ead_schedule_bottom_right);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(() -> true);
	}

	/** 等待日历与日程加载完毕（载入框隐藏） */
	void settle(BooleanSupplier cond) {
		AppTestSupport.waitFor(() -> {
			// Each poll advances the main looper by 200 ms so delayed work runs; the condition
			// also needs webviewDialg hidden.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return cond.getAsBoolean() && !main.webviewDialg.isShowing();
		});
	}

	/** 月历中某天的格子 */
	@SuppressWarnings("unchecked")
	LinearLayout cell(String date) {
		// Only adapter positions 7 to 48 are scanned; views without a tag are skipped and the
		// first matching dateStr wins.
		for (int i = 7; i < 49; i++) {
			View v = main.adapter.getView(i, null, main.calendarGridView);
			if (v.getTag() != null && date.equals(((HashMap<String, String>) v.getTag()).get("dateStr")))
				return (LinearLayout) v;
		}
		// Fails the test, naming the date, when the shown month has no such cell.
		throw new AssertionError(date);
	}

	/** 当天日程列表中主题为subject的行，没有则-1 */
	int row(String subject) {
		ListAdapter a = main.dateItemListView.getAdapter();
		// While the day list is hidden the loop does not run, so the result is -1.
		for (int i = 0; main.dateItemListView.getVisibility() == View.VISIBLE && i < a.getCount(); i++)
			if (a.getItem(i) instanceof ServerRcModel && subject.equals(((ServerRcModel) a.getItem(i)).Subject))
				return i;
		return -1;
	}

	void longPress(int position, int menuItem) {
		// The long-click listener is called directly with the row position, then the given item of
		// the menu it shows is clicked.
		main.dateItemListView.getOnItemLongClickListener().onItemLongClick(main.dateItemListView, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
	}

	/** 通过日期、时间选择框选择2026-02-17的某个时间 */
	static void pick(EAD_ScheduleDetail_Phone_Activity detail, int id, int hour, int minute) {
		detail.findViewById(id).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 1 is February, so the date part is always 2026-02-17.
		d.updateDate(2026, 1, 17);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the time picker open after the date is confirmed.
		ShadowLooper.idleMainLooper();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hour, minute);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int color(Drawable d) {
		// A background other than a ColorDrawable gives 0, which never equals the marker colour.
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}
}
