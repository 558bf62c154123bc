/*
 * Shows a landscape home screen with four lists: pending to-do items, inbox mail, web info items
 * and this year's schedule. onCreate wires the views, then starts one task per list, each tagged
 * with one of the GET_* ids. refreshMain matches the id of each result to fill the right ListView
 * through its adapter. The temp_* lists are shared between refreshMain and onItemClick, so a click
 * position indexes the same list the adapter draws. Every click or item click opens
 * EAD_fragementContent_Activity, with a "fragmentindex" extra that picks the screen plus any keys
 * for the chosen item.
 */
package com.quaralia.mobileframe.view.home;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quaralia.androidmobile.bizlogic.mail.model.MailInfoModel;
import com.quaralia.androidmobile.bizlogic.webinfo.model.InfoListModel;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.mail.model.MailBoxType;
import com.quaralia.androidmobile.v5.mail.task.Mail_GetList_Task;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_GetList;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.androidmobile.v5.todo.model.Handle;
import com.quaralia.androidmobile.v5.todo.task.Task_Handle_GetUnHandleList;
import com.quaralia.androidmobile.v5.webinfo.WebInfo_GetView_Task;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.home.adapter.Mail_Adapter;
import com.quaralia.mobileframe.view.home.adapter.Sechedule_Adapter;
import com.quaralia.mobileframe.view.home.adapter.Todo_Adapter;
import com.quaralia.mobileframe.view.home.adapter.Webinfo_Adapter;
import com.quaralia.mobileframe.view.main.EpointPhoneMainActivity;
import com.quaralia.mobileframe.view.test.EAD_fragementContent_Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Home_Pad_Activity extends EpointPhoneActivity5 implements
		AdapterView.OnItemClickListener {
	/**
	 * Task ids passed to each list task and matched again in refreshMain; each must stay distinct
	 * or one list's result would fill another list.
	 */
	public static final int GET_TODO_LIST = 1;
	public static final int GET_MAIL_LIST = 2;
	public static final int GET_WebInfo_LIST = 3;
	public static final int GET_SCHEDULE_TASKID = 4;
	private HashMap<String, Integer> dateKeyAndCountValue;
	private HashMap<String, Object> dateKeyAndObjectValue;
	Calendar calendar;
	int year;
	int month;
	int days;
	int currentYear;
	int currentMonth;
	int currentDay;
	ListView lv_todo;
	ListView lv_mail;
	ListView lv_webinfo;
	ListView lv_schedule;
	/**
	 * Holds the to-do rows in display order, which is the reverse of the order the task returns;
	 * onItemClick indexes this copy, not the task's list.
	 */
	List<Handle> temp_todo = new ArrayList<Handle>();
	List<MailInfoModel> temp_mail = new ArrayList<MailInfoModel>();
	List<ServerRcModel> temp_sechedule = new ArrayList<ServerRcModel>();
	List<InfoListModel> temp_webinfo = new ArrayList<InfoListModel>();
	ImageView iv_todo;
	ImageView iv_schedule;
	ImageView iv_next;
	RelativeLayout rel_mail;
	RelativeLayout rel_webinfo;
	Sechedule_Adapter sechedult_adapter;
	Mail_Adapter mail_adapter;
	Todo_Adapter todo_adapter;
	Webinfo_Adapter webinfo_adapter;
	/**
	 * Fixed category id sent to the web info list task and passed to the detail screen, so both
	 * work on the same category.
	 */
	String CategoryGuid = "fa16ce80-df9c-486d-bfc4-4f784bef964b";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to landscape before the layout is set.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.home_pad_view);
		// InitUI must run before the tasks start so the list fields are set when refreshMain hands
		// them adapters.
		InitUI();
		// calendar must be assigned before getScheduleTask, which reads calendar.getTime() to
		// build its date range.
		calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so adding 1 gives the usual month number: March reads as 2
		// and is stored as 3.
		month = calendar.get(Calendar.MONTH) + 1; // 0~11
		year = calendar.get(Calendar.YEAR);
		days = DateUtil.getMonthLastDay(calendar.get(Calendar.YEAR), month);
		Log.i("date", "year=" + year + "month=" + month + "days=" + days);
		getTodoList();
		GetMailList();
		GetWebInfoList();
		getScheduleTask();
	}

	public void onClick(View v) {
		// The base class gets the click first; the branches below handle only this screen's own
		// views.
		super.onClick(v);
		// Views map to fragmentindex as follows: iv_next and iv_todo send 0, rel_mail sends 2,
		// rel_webinfo sends 3 and iv_schedule sends 7; iv_next and rel_webinfo also pass the
		// category id.
		if (v == iv_next) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,
					EAD_fragementContent_Activity.class);
			mintent.putExtra("CategoryGuid", CategoryGuid);
			mintent.putExtra("fragmentindex", 0);
			startActivity(mintent);
		} else if (v == iv_schedule) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,
					EAD_fragementContent_Activity.class);
			mintent.putExtra("fragmentindex", 7);
			startActivity(mintent);
		} else if (v == iv_todo) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,
					EAD_fragementContent_Activity.class);
			mintent.putExtra("fragmentindex", 0);
			startActivity(mintent);
		} else if (v == rel_mail) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,
					EAD_fragementContent_Activity.class);
			mintent.putExtra("fragmentindex", 2);
			startActivity(mintent);
		} else if (v == rel_webinfo) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,
					EAD_fragementContent_Activity.class);
			mintent.putExtra("fragmentindex", 3);
			mintent.putExtra("CategoryGuid", CategoryGuid);
			startActivity(mintent);
		}
	}

	public void getTodoList() {
		HashMap<String, Object> params = this.getTaskParams();
		params.put("HandleType", "");
		params.put("KeyWord", "");
		// Asks for page 1 with at most 8 items and an empty keyword and handle type.
		params.put("CurrentPageIndex", "1");
		params.put("PageSize", "8");
		new Task_Handle_GetUnHandleList(this, params, GET_TODO_LIST, false);
	}

	public void GetMailList() {
		HashMap<String, Object> params = this.getTaskParams();
		params.put("NeedTaskMonitor", "1");
		// Only the inbox is fetched; onItemClick sends the same box type when a mail is opened.
		params.put("boxType", MailBoxType.INBOX_TYPE);
		params.put("KeyWord", "");
		params.put("CurrentPageIndex", "1");
		params.put("PageSize", "10");
		new Mail_GetList_Task(this, params, GET_MAIL_LIST, false);
	}

	public void GetWebInfoList() {
		HashMap<String, Object> params = this.getTaskParams();
		params.put("CurrentPageIndex", "1");
		params.put("PageSize", "10");
		params.put("KeyWord", "");
		params.put("CategoryGuid", CategoryGuid);
		new WebInfo_GetView_Task(this, params, GET_WebInfo_LIST, false);
	}

	private void getScheduleTask() {
		HashMap<String, Object> params = this.getTaskParams();
		params.put("KeyWord", "");
		// The range is the four-digit current year with -01-01 and -12-31 appended, so it spans
		// the whole calendar year rather than the current month.
		params.put(
				"FromDateTime",
				DateUtil.convertDate(calendar.getTime(),
						"yyyy")
						+ "-01-01");
		params.put(
				"ToDateTime",
				DateUtil.convertDate(calendar.getTime(),
						"yyyy")
						+ "-12-31");
		new Task_Schedule_GetList(this, params, GET_SCHEDULE_TASKID, true);
	}

	public void refreshMain(int taskId, Object objRespone) {
		// Each branch below first calls checkTaskMsg and returns without touching its list when
		// the result is rejected.
		super.refreshMain(taskId, objRespone);
		if (taskId == GET_TODO_LIST) {
			if (!this.checkTaskMsg(objRespone)) {
				return;
			}
			List<Object> data = (List<Object>) objRespone;
			// The to-do result is a list whose element at index 2 holds the handles.
			List<Handle> temp = (List<Handle>) data.get(2);
			if (temp != null) {
				// Cleared before refilling so a second result replaces the rows instead of adding
				// to them.
				temp_todo.clear();
				// shown in reverse order, scrolled to the last entry
				for (int i = temp.size() - 1; i >= 0; i--) {
					temp_todo.add(temp.get(i));
				}
				todo_adapter = new Todo_Adapter(temp_todo, Home_Pad_Activity.this);
				lv_todo.setAdapter(todo_adapter);
				lv_todo.setSelection(temp_todo.size());
			}
		} else if (taskId == GET_MAIL_LIST) {
			if (!this.checkTaskMsg(objRespone)) {
				return;
			}
			// Replaces the shared mail list with the new data, so later clicks read the models the
			// new adapter draws.
			temp_mail = (List<MailInfoModel>) this.getTaskData(objRespone);
			if (temp_mail != null) {
				mail_adapter = new Mail_Adapter(temp_mail,
						Home_Pad_Activity.this);
				lv_mail.setAdapter(mail_adapter);
			}
		} else if (taskId == GET_SCHEDULE_TASKID) {
			if (!this.checkTaskMsg(objRespone)) {
				return;
			}
			Log.i("schedule", objRespone.toString());
			List<Object> data = (List<Object>) objRespone;
			// For schedules, index 2 holds a map, and its "DateList" entry is the list of entries.
			HashMap<String, Object> temp = (HashMap<String, Object>) data
					.get(2);
			temp_sechedule = (List<ServerRcModel>) temp.get("DateList");
			if (temp_sechedule != null) {
				sechedult_adapter = new Sechedule_Adapter(temp_sechedule,
						Home_Pad_Activity.this);
				lv_schedule.setAdapter(sechedult_adapter);
			}
		} else if (taskId == GET_WebInfo_LIST) {
			if (!this.checkTaskMsg(objRespone)) {
				return;
			}
			// Replaces the shared web info list; onItemClick uses it to look up the clicked item's
			// InfoGuid.
			temp_webinfo = (List<InfoListModel>) this
					.getTaskData(objRespone);
			if (temp_webinfo != null) {
				webinfo_adapter = new Webinfo_Adapter(temp_webinfo, Home_Pad_Activity.this);
				lv_webinfo.setAdapter(webinfo_adapter);
			}
		}
	}



	public void InitUI() {
		lv_todo = (ListView) findViewById(R.id.lv_home_todo);
		lv_mail = (ListView) findViewById(R.id.lv_home_mail);
		lv_webinfo = (ListView) findViewById(R.id.lv_home_webinfo);
		lv_schedule = (ListView) findViewById(R.id.lv_home_schedule);
		// All four lists and the five header views report to this activity, and the branches in
		// onItemClick and onClick tell them apart by identity.
		lv_mail.setOnItemClickListener(this);
		lv_schedule.setOnItemClickListener(this);
		lv_todo.setOnItemClickListener(this);
		lv_webinfo.setOnItemClickListener(this);
		iv_todo = (ImageView) findViewById(R.id.iv_home_todo);
		iv_schedule = (ImageView) findViewById(R.id.iv_home_schedule);
		iv_next = (ImageView) findViewById(R.id.iv_home_next);
		rel_mail = (RelativeLayout) findViewById(R.id.rel_home_email);
		rel_webinfo = (RelativeLayout) findViewById(R.id.rel_home_webinfo);
		iv_next.setOnClickListener(this);
		iv_schedule.setOnClickListener(this);
		iv_todo.setOnClickListener(this);
		rel_mail.setOnClickListener(this);
		rel_webinfo.setOnClickListener(this);
	}

	@Override
	public void topbar_backAction() {
		// Back from the top bar quits the whole app instead of returning to an earlier screen.
		EpointPhoneMainActivity.quitApp(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int position,
			long id) {
		if (parentView == lv_mail) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,EAD_fragementContent_Activity.class);
			MailInfoModel mim = temp_mail.get(position);
			// Marks the model read before opening it; Mail_Adapter draws a model whose haveread is
			// "0" in red, so this one shows in black when the row is drawn again.
			mim.haveread = "1";
			mintent.putExtra("fragmentindex", 2);
			mintent.putExtra("MailGuid", mim.MAILGUID);
			mintent.putExtra("MailType", MailBoxType.INBOX_TYPE);
			mintent.putExtra("MailIndex", position);
			mintent.putExtra("KeyWord", "");
			startActivity(mintent);
		} else if (parentView == lv_schedule) {
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,EAD_fragementContent_Activity.class);
			mintent.putExtra("fragmentindex", 7);
			startActivity(mintent);
		} else if (parentView == lv_todo) {
			Handle h = temp_todo.get(position);
			// A missing or empty CanHanle is treated as "0".
			if (h.CanHanle == null || "".equals(h.CanHanle)) {
				h.CanHanle = "0";
			}
			// "0" only shows a warning toast and opens nothing; "-1" shows the same toast but
			// still opens the item; any other value opens it with no toast.
			if (h.CanHanle.equalsIgnoreCase("0")) {
				ToastUtil.toastWorning(Home_Pad_Activity.this, "该待办请在PC上处理！");
			} else {
				if (h.CanHanle.equalsIgnoreCase("-1")) {
					ToastUtil.toastWorning(Home_Pad_Activity.this, "该待办请在PC上处理！");
				}
				Intent mintent = new Intent();
				mintent.setClass(Home_Pad_Activity.this,EAD_fragementContent_Activity.class);
				mintent.putExtra("fragmentindex", 1);
				mintent.putExtra("FileType", h.FileType);
				mintent.putExtra("MessageItemGuid", h.MessageItemGuid);
				mintent.putExtra("TodoType", "待办");
				mintent.putExtra("CanHanle", h.CanHanle);
				mintent.putExtra("ItemTitle", h.Title);
				startActivity(mintent);
			}
		} else if (parentView == lv_webinfo) {
			InfoListModel om = temp_webinfo.get(position);
			Intent mintent = new Intent();
			mintent.setClass(Home_Pad_Activity.this,EAD_fragementContent_Activity.class);
			mintent.putExtra("fragmentindex", 3);
			mintent.putExtra("viewtitle", "信息详情");
			mintent.putExtra("InfoGuid", om.InfoGuid);
			mintent.putExtra("CategoryGuid", CategoryGuid);
			startActivity(mintent);
		}
	}
}
