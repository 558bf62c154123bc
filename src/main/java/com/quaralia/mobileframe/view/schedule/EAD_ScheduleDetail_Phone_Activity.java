/*
 * Form for creating a schedule entry, or editing one passed in as a ServerRcModel extra, with an
 * optional SMS reminder and a three-level importance. onCreate fills default times or the model's
 * values. The top-right save button validates the fields and then starts an add or an update task,
 * depending on whether a model was given. The task result arrives in refreshMain, which returns
 * RESULT_CODE and closes the screen on success. The time views hold "yyyy-MM-dd HH:mm" text that
 * the save methods parse back.
 */
package com.quaralia.mobileframe.view.schedule;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quaralia.androidmobile.bizlogic.dbservice.DBFrameUtil;
import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_Add;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_Update;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EAD_ScheduleDetail_Phone_Activity extends EpointPhoneActivity5{
	EditText etSubject;
	EditText etAddress;
	TextView tvStartTime;
	TextView tvEndTime;
	Switch swSmsWarn;
	TextView tvImportance;
	EditText etInputContent;
	EditText et_telNum;
	TextView tvWarnTime;
	LinearLayout smsWarnLayout;
	LinearLayout layoutImportance;
	/**
	 * Entry being edited; null means a new one is added, which decides the title, the loaded
	 * values and the task used on save.
	 */
	ServerRcModel rcModel;
	
	/**
	 * Index into importanceStrs and the value sent as "Importance"; stays 0 ("无") unless a model
	 * or the menu sets it.
	 */
	int importanceFlag;
	
	String[] importanceStrs = {"无","低","高"};

	/**
	 * Task ids that refreshMain uses to route add and update results.
	 */
	int ADD_TASKID = 1;
	int EDIT_TASKID = 2;
	
	/**
	 * Result code handed back to the caller after a successful save.
	 */
	int RESULT_CODE = 100;

	String selectDateStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopbarTitle("新增日程");
		addSubContentView(R.layout.ead_scheduledetail_activity);
		etSubject = (EditText) findViewById(R.id.ead_scheduledetail_activity_subject_et);
		etAddress = (EditText) findViewById(R.id.ead_scheduledetail_activity_address_et);
		tvStartTime = (TextView) findViewById(R.id.ead_scheduledetail_activity_starttime_tv);
		tvEndTime = (TextView) findViewById(R.id.ead_scheduledetail_activity_endtime_tv);
		swSmsWarn = (Switch) findViewById(R.id.ead_scheduledetail_activity_sms_sw);
		tvImportance = (TextView) findViewById(R.id.ead_scheduledetail_activity_importance_et);
		etInputContent = (EditText) findViewById(R.id.ead_scheduledetail_activity_content_et);
		layoutImportance = (LinearLayout) findViewById(R.id.ead_scheduledetail_activity_importance_layout);
		
		layoutImportance.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		swSmsWarn.setOnCheckedChangeListener(smsCheckListener);
		
		et_telNum = (EditText) findViewById(R.id.ead_scheduledetail_activity_telephonenum_tv);
		tvWarnTime = (TextView) findViewById(R.id.ead_scheduledetail_activity_sms_tv);
		smsWarnLayout = (LinearLayout) findViewById(R.id.ead_scheduledetail_activity_sms_warnLayout);
		
		tvWarnTime.setOnClickListener(this);
		
		getTvTopBarRight().setText("保存");
		getTvTopBarRight().setVisibility(View.VISIBLE);
		getTvTopBarRight().setOnClickListener(this);
		
		rcModel = (ServerRcModel) getIntent().getSerializableExtra("ServerRcModel");
		// Optional "yyyy-MM-dd" day that replaces the date part of the default times while keeping
		// their hour and minute.
		String dateStr = getIntent().getStringExtra("dateStr");
		
		Date date = new Date();
		String st = DateUtil.convertDate(date , "yyyy-MM-dd HH:mm");
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int h = cal.get(Calendar.HOUR_OF_DAY);
		// Default end is one hour after now; Calendar is lenient by default, so at 23:30 hour 24
		// rolls over to 00:30 the next day.
		cal.set(Calendar.HOUR_OF_DAY, h+1);
		String et = DateUtil.convertDate(cal.getTime(), "yyyy-MM-dd HH:mm");
		tvStartTime.setText(st);
		tvEndTime.setText(et);
		//设置默认提醒时间
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date);
		int h1 = cal1.get(Calendar.HOUR_OF_DAY);
		// Default reminder is one hour before now, which is the default start; at 00:20 hour -1
		// rolls back to 23:20 the previous day.
		cal1.set(Calendar.HOUR_OF_DAY, h1-1);
		String wt = DateUtil.convertDate(cal1.getTime(), "yyyy-MM-dd HH:mm");
		tvWarnTime.setText(wt);
		
		if(dateStr != null && !dateStr.equals("")){
			st = DateUtil.convertDate(date , "HH:mm");
			et = DateUtil.convertDate(cal.getTime(), "HH:mm");
			wt = DateUtil.convertDate(cal1.getTime(), "HH:mm");
			tvStartTime.setText(dateStr + " " + st);
			tvEndTime.setText(dateStr + " " + et);
			tvWarnTime.setText(dateStr + " " + wt);
		}
		if(rcModel!=null)
		{
			wt = DateUtil.convertDate(cal1.getTime(), "HH:mm");
			// When editing, the reminder defaults to the entry's start day (the first 10
			// characters, the yyyy-MM-dd part of FromDateTime) at the default reminder time; a
			// stored SendTime below replaces it.
			tvWarnTime.setText(rcModel.FromDateTime.subSequence(0,10) + " " + wt);
			setTopbarTitle("修改日程");
			etSubject.setText(rcModel.Subject);
			etAddress.setText(rcModel.Location);
			tvStartTime.setText(rcModel.FromDateTime);
			tvEndTime.setText(rcModel.ToDateTime);
			if(rcModel.SendTime!=null&&!"".equals(rcModel.SendTime.trim()))
			{
				tvWarnTime.setText(rcModel.SendTime);
			}
			// Any IFNotice other than "0" counts as on. If setChecked changes the switch,
			// smsCheckListener runs first and fills the user's own number, which the next line
			// overwrites with the stored TXMobile.
			if("0".equals(rcModel.IFNotice))
			{
				swSmsWarn.setChecked(false);
			}
			else
			{
				swSmsWarn.setChecked(true);
				et_telNum.setText(rcModel.TXMobile);
			}
			// Importance is stored as a digit string used as an index, so "2" shows "高"; it must
			// be "0", "1" or "2".
			tvImportance.setText(importanceStrs[Integer.parseInt(rcModel.Importance)]);
			importanceFlag = Integer.parseInt(rcModel.Importance);
			etInputContent.setText(rcModel.ActivityDescription);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(getTvTopBarRight() == v){
			// Whether a model was passed in decides between create and update.
			if(rcModel==null)
			{
				addSchedule();
			}
			else
			{
				editSchedule();
			}
		}else if(layoutImportance == v) {
			AlertUtil.showAlertMenu(getContext(), "选择", importanceStrs, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tvImportance.setText(importanceStrs[which]);
					// The menu index equals the position in importanceStrs, so 0, 1 and 2 map to
					// 无, 低 and 高.
					importanceFlag = which;
				}
			});
		}else if (tvStartTime == v) {
			// The start, end and reminder views are each passed to the same picker; saving later
			// parses the start and end text.
			AlertUtil.chooseDateAndTime(getContext(), v);
		}else if(tvEndTime == v){
			AlertUtil.chooseDateAndTime(getContext(), v);
		}else if(tvWarnTime == v){
			AlertUtil.chooseDateAndTime(getContext(), v);
		}
	}
	
	/**
	 * While the SMS reminder is on, the phone and reminder row is shown and the user's own number
	 * is filled in when one is stored; turning it off only hides the row and keeps the typed
	 * number.
	 */
	CompoundButton.OnCheckedChangeListener smsCheckListener=new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Log.i("tracy", "isChecked="+isChecked);
			if(isChecked){
				smsWarnLayout.setVisibility(View.VISIBLE);
				String phone=DBFrameUtil.getUserTelephoneNum();
				if(!phone.equals("")){
					et_telNum.setText(phone);
				}
			}else{
				smsWarnLayout.setVisibility(View.GONE);
			}
		}
		
	};
	
	/**
	 * matches() needs the whole string to fit "1" plus exactly ten digits, so "13800138000" passes
	 * while "+8613800138000" or a ten-digit number fails.
	 */
	public static boolean isMobileNO(String mobiles){
        // 验证手机号
        Pattern pattern = Pattern.compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(mobiles);
        return matcher.matches();
    }
	
	private void addSchedule(){
		// Only the add path requires a subject; editSchedule does not check it.
		if( etSubject.getText().toString().equals("")){
			ToastUtil.toastShort(this, "主题不能为空!");
		}else{
			// The phone is checked only while the SMS reminder is on; when it is off, the field's
			// text is still sent as ReceivePhone.
			if(swSmsWarn.isChecked()){
				String phone=et_telNum.getText().toString();
				if(phone.equals("")){
					ToastUtil.toastShort(this, "请输入电话号码！");
					return;
				}else{
					//验证手机号正确与否
					boolean flag=isMobileNO(phone);
					if(!flag){
						ToastUtil.toastShort(this, "电话号码不正确!");
						return;
					}
				}
			}
			String StartTime=tvStartTime.getText().toString();
			String EndTime=tvEndTime.getText().toString();
			Log.i("time",StartTime+"\\"+EndTime);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date sdate=formatter.parse(StartTime);
				Date edate=formatter.parse(EndTime);
				// The end must be strictly later, so equal start and end times are rejected here,
				// while editSchedule accepts them.
				if(!edate.after(sdate)){
					ToastUtil.toastShort(this, "开始时间不能晚于结束时间!");
					return;
				}
			} catch (ParseException e) {
				
				e.printStackTrace();
				// Text that does not parse ends the save with no toast.
				return;
			}
			HashMap<String, Object> map = getTaskParams();
			// Subject, Location and the three times go in as the views' CharSequence text, while
			// the rest are Strings or, for Importance, an int.
			map.put("Subject", etSubject.getText());
			map.put("Location", etAddress.getText());
			map.put("Importance", importanceFlag);
			map.put("ActivityDescription", etInputContent.getText().toString());
			map.put("FromDateTime", tvStartTime.getText());
			map.put("ToDateTime", tvEndTime.getText());
			map.put("IFNotice", swSmsWarn.isChecked() ? "1" : "0");
			map.put("SendTime", tvWarnTime.getText());
			map.put("ReceivePhone", et_telNum.getText().toString());
			// The result comes back through refreshMain under ADD_TASKID; the reference itself is
			// not used.
			@SuppressWarnings("unused")
			Task_Schedule_Add task = new Task_Schedule_Add(this, map, ADD_TASKID, true);	
		}
	}
	private void editSchedule(){
		if(swSmsWarn.isChecked()){
			String phone=et_telNum.getText().toString();
			if(phone.equals("")){
				ToastUtil.toastShort(this, "请输入电话号码！");
				return;
			}else{
				//验证手机号正确与否
				boolean flag=isMobileNO(phone);
				if(!flag){
					ToastUtil.toastShort(this, "电话号码不正确!");
					return;
				}
			}
		}
		String StartTime=tvStartTime.getText().toString();
		String EndTime=tvEndTime.getText().toString();
		Log.i("time",StartTime+"\\"+EndTime);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date sdate=formatter.parse(StartTime);
			Date edate=formatter.parse(EndTime);
			// Only an end before the start is rejected; equal times pass.
			if(edate.before(sdate)){
				ToastUtil.toastShort(this, "开始时间不能晚于结束时间!");
				return;
			}
		} catch (ParseException e) {
			
			e.printStackTrace();
			return;
		}
		HashMap<String, Object> map = getTaskParams();
		// The ActivityID from the loaded model identifies the entry to update.
		map.put("ActivityID", rcModel.ActivityID);
		map.put("Subject", etSubject.getText());
		map.put("Location", etAddress.getText());
		map.put("Importance", importanceFlag);
		map.put("ActivityDescription", etInputContent.getText().toString());
		map.put("FromDateTime", tvStartTime.getText());
		map.put("ToDateTime", tvEndTime.getText());
		map.put("SendTime", tvWarnTime.getText());
		map.put("IFNotice", swSmsWarn.isChecked() ? "1" : "0");
		map.put("ReceivePhone", et_telNum.getText().toString());
		@SuppressWarnings("unused")
		Task_Schedule_Update task = new Task_Schedule_Update(this, map, EDIT_TASKID, true);	
	}

	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// Both paths close the screen only on success; on failure the result is RESULT_CANCELED
		// and the form stays open for another try.
		if(taskId == ADD_TASKID){
			if(checkTaskMsg(obj)){
				ToastUtil.toastLong(getContext(), "保存成功");
				setResult(RESULT_CODE);
				finish();
			}else{
				setResult(RESULT_CANCELED);
			}
		}else if(taskId == EDIT_TASKID){
			if(checkTaskMsg(obj)){
				ToastUtil.toastLong(getContext(), "保存成功");
				setResult(RESULT_CODE);
				finish();
			}else{
				setResult(RESULT_CANCELED);
			}		
		}
	}
}
