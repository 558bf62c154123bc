/*
 * Shows a month calendar grid and, once a day is chosen, that day's schedule entries grouped into
 * five time-of-day sections, with ways to add, edit or delete entries. Building the grid is
 * asynchronous: genDaysView shows a loading dialog and posts a runnable that resets layout state
 * and creates every cell, and a delayed handler message then attaches or refreshes CalAdapter and
 * requests the month's schedules. The response arrives in refreshMain, which stores per-date
 * counts and entries and either builds the grid or highlights the dates that have entries. The
 * shared counter dayCount must be reset to 1 before each rebuild, because WorkCalList uses it to
 * place the days. The grid and the list share the screen, and which one is visible decides whether
 * the arrows move by month or by day and what back does.
 */
package com.quaralia.mobileframe.view.schedule;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.androidmobile.core.control.AlertUtil;
import com.quaralia.androidmobile.core.control.ToastUtil;
import com.quaralia.androidmobile.core.date.DateUtil;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_Delete;
import com.quaralia.androidmobile.v5.schedule.Task_Schedule_GetList;
import com.quaralia.androidmobile.v5.schedule.model.RcModel;
import com.quaralia.androidmobile.v5.schedule.model.ServerRcModel;
import com.quaralia.mobileframe.R;
import com.quaralia.mobileframe.view.EpointPhoneActivity5;
import com.quaralia.mobileframe.view.application.UIUtils;
import com.quaralia.mobileframe.view.commonview.uitableview.SectionedAdapter;
import com.quaralia.mobileframe.view.commonview.uitableview.UITableView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 日程安排页面，包含本月日历和所选日期的日程列表。
 * 日历以7*7的LinearLayout网格显示，点击某一天查看当天日程，
 * 支持新增、编辑和删除日程。
 */
public class EAD_ScheduleMain_Phone_Activity extends EpointPhoneActivity5 implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	
	private static final String TAG = "EAD_ScheduleMain_Phone_Activity";
	DisplayMetrics		metrics;				//屏幕属性
	
	/**
	 * Set by MyOnGestureListener from the sign of each scroll's vertical distance; the two flags
	 * are always opposite after any scroll.
	 */
	boolean 	isScrollToUp;			//上滑
	boolean 	isScrollToDown;			//下滑
	/**
	 * Cleared by updateView before it rebuilds the day list.
	 */
	boolean 	isSelectDateRefreshGirdView;
	SectionedAdapter	sectionAdapter;
	ImageView			iv_leftbtn;
	
	Calendar 			calendar;				//获取日历实例对象
	CalAdapter 			adapter = new CalAdapter();	//得到日历表格数据
	DisableScrollGridView 		calendarGridView;		//日历表格
	UITableView			dateItemListView;
	TextView 			currentDate;			//当前日期
	TextView 			currentChineseDate;		//当前农历日期
	RelativeLayout 		bottomLeft;	
	RelativeLayout 		bottomCenter;
	RelativeLayout 		bottomRight;

	/**
	 * Date of the day shown in the list, as yyyy-MM-dd, updated together with selectDateStr
	 * whenever a day is opened.
	 */
	String 				delDateStr;
	ImageView 			iv_rightbtn;
	/**
	 * Day count of the month in `month`, set by reDrawGridViewWhenLineOver5; it bounds WorkCalList
	 * and supplies the last day of the query range in getScheduleTask.
	 */
	int 				days;					//本月天数
	int 				month;					//月份
	int 				currentMonth;			//现在的月份
	int 				year;					//年份
	int 				currentYear;
	int 				selectDay;
	int 				selectMonth;
	int 				selectYear;
	int 				currentDay;				//今天是该月的第几天
	/**
	 * Running day counter for WorkCalList: 1 means the first day has not been placed yet, and it
	 * rises past days once the month is full, so it must be reset to 1 before every rebuild.
	 */
	int 				dayCount;
	/**
	 * Top and bottom padding of each date cell in pixels; the 8 here is a dp count that onCreate
	 * scales and reDrawGridViewWhenLineOver5 then recomputes.
	 */
	int 				ITEM_LAYOUT_PADING_TOP = 8;
	float 				moveDistanceY;
	
	Dialog webviewDialg;                        //载入中的Dialg
	/**
	 * Task ids and handler message codes; GET and DEL tell refreshMain which request answered,
	 * while GEN_DAYSVIEW and HIDE_DIALG are handler what-values.
	 */
	int GET_SCHEDULE_TASKID = 1;                // init 日程list
	/**
	 * Used both as the request code for the detail screen and as the result code that triggers a
	 * reload in onActivityResult.
	 */
	int RESULT_CODE = 100;
	int CHECK_GETVIEW_FINISH = 2;       	//判断日历框是否绘制完毕
	int GEN_DAYSVIEW = 4;
	int HIDE_DIALG = 5;							// hide Dialg
	int DEL_SCHEDULE_TASKID = 3;                //delete
	/**
	 * Half-size background image for today's cell, made once in onCreate.
	 */
	Bitmap today_bg;
	
	List<RcModel> rcList = new ArrayList<RcModel>();
	HashMap<String, RcModel> rcMap = new HashMap<String, RcModel>();
	/**
	 * Date currently selected as yyyy-MM-dd; passed to the detail screen and reused by updateView
	 * and the day arrows.
	 */
	String selectDateStr = "";
		
	/**
	 * Maps yyyy-MM-dd to the grid cell for that date in the month being shown; cleared before each
	 * rebuild and filled by itemLayoutDraw.
	 */
	private HashMap<String,LinearLayout> dateKeyAndLinearLayoutValue = new HashMap<String, LinearLayout>();
	/**
	 * Per-date counts from the server; updateView removes dates that have no cell in the current
	 * grid.
	 */
	private HashMap<String, Integer> dateKeyAndCountValue;
	/**
	 * Maps yyyy-MM-dd to that date's list of ServerRcModel entries, read by initDataItemList.
	 */
	private HashMap<String, Object>  dateKeyAndObjectValue = new HashMap<String, Object>();
    /**
     * The 50 prebuilt cells returned by CalAdapter.getView; seven header cells come first, then
     * date and blank cells in row order.
     */
    List<LinearLayout> cal_list = new ArrayList<LinearLayout>();
	
    Runnable runnable = new Runnable() {
    	
		@Override
		public void run() {
			// Reset padding, the day total and the cell map before WorkCalList refills them; the
			// one-second delay then lets the cells exist before the adapter and the fetch run.
			reDrawGridViewWhenLineOver5();
			WorkCalList();
			handler.sendEmptyMessageDelayed(GEN_DAYSVIEW, 1000);
		}
	}; 

	/**
	 * 日历格子生成后设置或刷新表格并加载日程；另负责隐藏载入框。
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// On GEN_DAYSVIEW the adapter is attached the first time and refreshed afterwards, and the
		// month's schedules are then requested so refreshMain can highlight dates; HIDE_DIALG
		// closes the loading dialog.
		public void handleMessage(Message msg) {
			if(msg.what==GEN_DAYSVIEW){
				//gen days view finish
				if(calendarGridView.getAdapter()==null){
					calendarGridView.setAdapter(adapter);	
				}else{
					adapter.notifyDataSetChanged();
				}
				getScheduleTask();
 			}
			else if(msg.what==HIDE_DIALG){
				if(webviewDialg!=null)
					webviewDialg.hide();
			}
		}
	};
	/**
	 * 点击日历中的某一天，显示当天的日程列表
	 */
	public View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		// Previously selected cell and its original background, kept so the old highlight can be
		// undone on the next click.
		public View lastView;
		Drawable lastDrawable;
		@Override
		public void onClick(View view) {
			Log.i(TAG, "view.gettag="+view.getTag());
			// Header cells and blank cells before day 1 never get a tag from itemLayoutDraw, so
			// tapping them does nothing.
			if(view.getTag()==null) {
				Log.i(TAG, "view.getTag() == null");
				return;	
			}
			// Clear the date-picker selection fields so a grid tap replaces any earlier picker
			// choice.
			selectDay = 0;
			selectMonth = -1;
			selectYear = 0;
			if(lastView!=null){
				//恢复上次选中条目的背景
				lastView.setBackgroundDrawable(lastDrawable);
			}
			// Save the background before replacing it, because today's cell carries the image
			// background and must get it back.
			lastDrawable = view.getBackground();
			view.setBackgroundDrawable(new ColorDrawable(0xfff7f7f7));
			lastView = view;
			@SuppressWarnings("unchecked")
			HashMap<String, String> m = (HashMap<String, String>)view.getTag();
			String  dateStr = m.get("dateStr");
			String  chinaDateStr = m.get("chinaDateStr");
			currentDate.setText(dateStr);
			currentChineseDate.setText(chinaDateStr);
			delDateStr = dateStr;
			selectDateStr = dateStr;
			// Hides the grid and shows this day's entries in the sectioned list.
			initDataItemList(dateStr);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addSubContentView(R.layout.ead_schedulemain_activity);
		calendarGridView = (DisableScrollGridView) this.findViewById(R.id.ead_schedulemain_activity_calendarGridView);
		calendarGridView.setOnItemClickListener(this);
		currentDate = (TextView) this
				.findViewById(R.id.ead_schedulemain_activity_currentDate);
		currentChineseDate = (TextView) this
				.findViewById(R.id.ead_schedulemain_activity_currentChinaDate);
		dateItemListView = (UITableView)findViewById(R.id.ead_schedulemain_activity_dateitem_listview);
		dateItemListView.setOnItemClickListener(this);
		dateItemListView.setOnItemLongClickListener(this);
		iv_leftbtn   = (ImageView)  this.findViewById(R.id.iv_schedulemain_activity_leftbtn);
		iv_rightbtn  = (ImageView)  this.findViewById(R.id.iv_schedulemain_activity_rightbtn);	
		iv_leftbtn.setOnClickListener(this);
		iv_rightbtn.setOnClickListener(this);
		bottomLeft = (RelativeLayout) this.findViewById(R.id.ead_schedule_bottom_left);
		bottomCenter = (RelativeLayout) this.findViewById(R.id.ead_schedule_bottom_center);
		bottomRight = (RelativeLayout) this.findViewById(R.id.ead_schedule_bottom_right);
		bottomLeft.setOnClickListener(this);
		bottomCenter.setOnClickListener(this);
		bottomRight.setOnClickListener(this);
		Date nowDate = new Date();
		currentDate.setText(DateUtil.convertDate(nowDate, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(nowDate);
		// Lunar label: cyclical year name, zodiac animal, the year character, then the lunar month
		// and day.
		currentChineseDate.setText(cc.getCyclical() + cc.getAnimalsYear() + "年"
				+ cc.getChineseMonthDay());
		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Convert the dp value to pixels once the screen density is known.
		ITEM_LAYOUT_PADING_TOP = (int) (ITEM_LAYOUT_PADING_TOP * metrics.density);
		if (webviewDialg == null) {
			// Created once and reused by every rebuild, fetch and day step.
			webviewDialg = UIUtils.createLoadingDialog(this, "");
		}	
		// 当前详细时间
		dayCount = 1;	//获取几月的第几天，dayCount用于计算天数
		calendar = Calendar.getInstance();
		month = calendar.get(Calendar.MONTH) + 1;
		currentMonth = month;
		year = calendar.get(Calendar.YEAR);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		currentYear = year;
		Log.i(TAG, "year="+year+"month="+month+"days="+days);
		// Compute days before any fetch, because getScheduleTask uses it as the end of the query
		// range.
		reDrawGridViewWhenLineOver5();
		
		Bitmap today_bg_t = BitmapFactory.decodeResource(getResources(),R.drawable.img_schedule_today_bg);
		today_bg = small(today_bg_t);
		// Recycle the decoded full-size bitmap once the half-size copy exists.
		today_bg_t.recycle();
		sectionAdapter = new SectionedAdapter(this){
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				View result = convertView;
				// Inflate a new header when nothing can be reused or the recycled view is not
				// tagged as a header; otherwise only the caption is replaced.
				if (result==null||(convertView.getTag() != null&&!convertView.getTag().equals("title"))) {
					result = (TextView)EAD_ScheduleMain_Phone_Activity.this.getLayoutInflater()
							.inflate(R.layout.ead_schedulemain_dateitem_header, null);
					result.setTag("title");
					((TextView)result).setText(caption);
					
				}else if(result!=null&&convertView.getTag().equals("title")){
					((TextView) result).setText(caption);
				}
				return (result);
			}
		};
		dateItemListView.setAdapter(sectionAdapter);
	}//create()
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reset so that any rebuild from here starts placing days at the 1st.
		dayCount = 1;	//获取几月的第几天，dayCount用于计算天数
		// First resume only fetches; refreshMain then builds the grid because the adapter is still
		// null, and later resumes rebuild directly.
		if(calendarGridView.getAdapter()==null){
			getScheduleTask();
		}else{
			genDaysView();
		}		
	}
	
	/**
	 * 将图片缩小为原来的一半
	 * @param bitmap 原图
	 * @return 缩小后的图片
	 */
	private Bitmap small(Bitmap bitmap) {  
        Matrix matrix = new Matrix();  
        // Both scale factors are 0.5, so a 200x100 image becomes 100x50; the last createBitmap
        // argument turns on filtering.
        matrix.postScale(0.5f, 0.5f); //长和宽放大缩小的比例  
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);  
        return resizeBmp;  
    }  
			
	private void getScheduleTask(){
		HashMap<String, Object> params = getTaskParams();
		params.put("KeyWord", "");
		// Query range is from day 01 to day `days` of the calendar's month, e.g. 31 gives ...-01
		// through ...-31.
		params.put("FromDateTime", DateUtil.convertDate(calendar.getTime(), "yyyy-MM")+"-"+"01");
		params.put("ToDateTime", DateUtil.convertDate(calendar.getTime(), "yyyy-MM")+"-"+days);
		// The result comes back through refreshMain with GET_SCHEDULE_TASKID.
		new Task_Schedule_GetList(this, params, GET_SCHEDULE_TASKID,false);
	}
	
	/**
	 * 判断本月天数加上1号之前的空格是否超过35格（5行），据此设置
	 * ITEM_LAYOUT_PADING_TOP 填充，
	 * 并清空datekeyandlinearlayoutvalue
	 */
	private void reDrawGridViewWhenLineOver5(){
		// Move to day 1 before changing the month so a day such as the 31st cannot roll into the
		// following month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, this.month - 1);
		int week = calendar.get(Calendar.DAY_OF_WEEK);
		Log.i(TAG, "month="+month);
		Log.i(TAG, "week="+week);
		// DAY_OF_WEEK counts Sunday as 1, so week - 1 is the number of blank cells before day 1 in
		// a Sunday-first row.
		week = week - 1;
		days = DateUtil.getMonthLastDay(calendar.get(Calendar.YEAR), month);
		Log.i(TAG, "days="+days);
		// More than 35 cells need a sixth row, so padding drops from 8dp to 4dp to fit; e.g. 31
		// days starting on a Saturday give 31 + 6 = 37.
		if(days + week > 35){
			ITEM_LAYOUT_PADING_TOP = (int) (4 * metrics.density); 
		}else{
			ITEM_LAYOUT_PADING_TOP = (int) (8 * metrics.density); 
		}	
		// Cells of the old month must not be matched by updateView after a rebuild.
		dateKeyAndLinearLayoutValue.clear();
	}
	
	/**
	 * 下一个月，月历中翻到本月则选中今天，否则选中1号
	 */
	private void getNextMonth(){
		month ++;
		// December rolls over to January of the next year.
		if(month > 12){ month = 1; year ++; }
		Log.i(TAG, "month="+month);
		Date date = DateUtil.convertString2Date(year+"-"+month+"-01", "yyyy-MM-dd");
		// Landing on the current month in grid mode selects today; otherwise, and always in list
		// mode, the 1st is selected.
		if(this.currentMonth == this.month && this.currentYear == this.year && calendarGridView.getVisibility()==View.VISIBLE){
			date = new Date();			
		}
		this.selectDateStr = DateUtil.convertDate(date, "yyyy-MM-dd");
		currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(date);
		// genDaysView builds the grid from this calendar, so it must point into the new month
		// first.
		calendar.setTime(date);
		currentChineseDate.setText(cc.getCyclical() + cc.getAnimalsYear() + "年"
				+ cc.getChineseMonthDay());
		genDaysView();
	}
	
	/** 
     * 判断年份是否为闰年 
     */  
    boolean is_leap_year(int year) {  
        // Gregorian rule: 2000 and 2024 are leap years, 1900 and 2023 are not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);   
    } 
	
	/**
	 * 下一天，如果已是月末则跳到下一个月
	 */
	private void getNextDay(){
		String dateStr = selectDateStr;
		Date date = DateUtil.convertString2Date(dateStr, "yyyy-MM-dd");
		int month = Integer.parseInt(DateUtil.convertDate(date, "MM"));
		int year = Integer.parseInt(DateUtil.convertDate(date, "yyyy"));
		// Day of month is the text after the last dash, e.g. 2024-05-09 gives 9.
		dateStr = dateStr.substring(dateStr.lastIndexOf("-")+1, dateStr.length());
		int day = Integer.parseInt(dateStr);
		// On the last day of its month the step goes to the 1st of the next month; the list is
		// then refreshed by updateView once the new month's data arrives.
		if(day == 28 && month==2 && !is_leap_year(year)){
			getNextMonth();
		}else if(day == 29 && month==2 && is_leap_year(year)){
			getNextMonth();
		}else if(day == 30 && (month==4 || month==6 || month==9 || month==11)){
			getNextMonth();
		}else if(day == 31 && (month==1 || month==3 || month==5 || month==7 || month==8 || month==10 || month == 12)){
			getNextMonth();
		}else{
			day = day + 1;
			// Rebuild the date with a zero-padded day so the string matches the yyyy-MM-dd keys of
			// dateKeyAndObjectValue.
			dateStr = DateUtil.convertDate(date, "yyyy-MM")+"-"+(day<10 ? "0"+day : day);
			ChineseCalendar cc = new ChineseCalendar(DateUtil.convertString2Date(dateStr, "yyyy-MM-dd"));
			String dateDescInfo = "";
			if (!"".equals(cc.getSolarTerm())) {
				dateDescInfo = cc.getSolarTerm();
			} else {
				String chinaDate = cc.getChineseDay();
				if ("初一".equals(chinaDate)) {
					dateDescInfo = cc.getChineseMonthDay().substring(0, 2);
				}
			}
			String chinaDate = cc.getCyclical() + cc.getAnimalsYear() + "年"+ cc.getChineseMonthDay();
			currentDate.setText(dateStr);
			currentChineseDate.setText(chinaDate);
			delDateStr = dateStr;
			selectDateStr = dateStr;
			// Moving inside the month needs no new fetch; the entries already held for the month
			// are shown.
			initDataItemList(dateStr);
		}
	}
	
	/**
	 * 上一个月
	 */
	private void getLastMonth(String dayStr){
		month --;
		// January rolls back to December of the previous year.
		if(month < 1){ month = 12; year --; }
		Log.i(TAG, "month="+month);
		// dayStr is 01 for month arrows in grid mode and the previous month's last day when
		// stepping back a day from the 1st.
		Date date = DateUtil.convertString2Date(year+"-"+month+"-"+dayStr, "yyyy-MM-dd");
		if(this.currentMonth == this.month && this.currentYear == this.year && calendarGridView.getVisibility()==View.VISIBLE){
			date = new Date();			
		}
		this.selectDateStr = DateUtil.convertDate(date, "yyyy-MM-dd");
		currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(date);
		calendar.setTime(date);
		currentChineseDate.setText(cc.getCyclical() + cc.getAnimalsYear() + "年"
				+ cc.getChineseMonthDay());
		genDaysView();
	}
	
	/**
	 * 上一天，如果是1号则跳到上一个月的最后一天
	 */
	private void getLastDay(){
		String dateStr = selectDateStr;
		Date date = DateUtil.convertString2Date(dateStr, "yyyy-MM-dd");
		int month = Integer.parseInt(DateUtil.convertDate(date, "MM"));
		int year = Integer.parseInt(DateUtil.convertDate(date, "yyyy"));
		dateStr = dateStr.substring(dateStr.lastIndexOf("-")+1, dateStr.length());
		int day = Integer.parseInt(dateStr);
		// On the 1st the previous month's last day comes from the current month: 3 gives 28 or 29
		// by leap year; 5, 7, 10 and 12 follow 30-day months; all others follow 31-day months,
		// e.g. January gives December 31.
		if(day == 1){
			String tStr;
			if(month == 3 && is_leap_year(year)){
				tStr = "29";
			}else if(month == 3 && !is_leap_year(year)){
				tStr = "28";
			}else if(month == 5 || month == 7 || month == 10 || month == 12){
				tStr = "30";
			}else{
				tStr = "31";
			}
			getLastMonth(tStr);
		}else{
			day = day - 1;
			// Zero-pad the day so the result matches the yyyy-MM-dd map keys.
			dateStr = DateUtil.convertDate(date, "yyyy-MM")+"-"+(day<10 ? "0"+day : day);
			ChineseCalendar cc = new ChineseCalendar(DateUtil.convertString2Date(dateStr, "yyyy-MM-dd"));
			String dateDescInfo = "";
			if (!"".equals(cc.getSolarTerm())) {
				dateDescInfo = cc.getSolarTerm();
			} else {
				String chinaDate = cc.getChineseDay();
				if ("初一".equals(chinaDate)) {
					dateDescInfo = cc.getChineseMonthDay().substring(0, 2);
				}
			}
			String chinaDate = cc.getCyclical() + cc.getAnimalsYear() + "年"+ cc.getChineseMonthDay();
			currentDate.setText(dateStr);
			currentChineseDate.setText(chinaDate);
			delDateStr = dateStr;
			selectDateStr = dateStr;
			initDataItemList(dateStr);
		}
	}
	
	/**
	 * 回到今天
	 * 获取当前时间
	 */
	private void getTodayInfo(){
		Date today = new Date();
		currentDate.setText(DateUtil.convertDate(today, "yyyy-MM-dd"));
		ChineseCalendar cc = new ChineseCalendar(today);
		selectDateStr = DateUtil.convertDate(today, "yyyy-MM-dd");
		currentChineseDate.setText(cc.getCyclical() + cc.getAnimalsYear() + "年"
				+ cc.getChineseMonthDay());
		// Reset the counter and the month, year and today fields before rebuilding, so the grid
		// shows the current month with today marked.
		dayCount = 1;
		calendar.setTime(today);
		month = calendar.get(Calendar.MONTH) + 1;
		currentMonth = month;
		year = calendar.get(Calendar.YEAR);
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		genDaysView();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == bottomLeft) {
			getTodayInfo();
		} else if (v == bottomCenter) {
			// Opens the detail screen for the selected date without waiting for a result; onResume
			// rebuilds the grid on return.
			Intent intent = new Intent(this,EAD_ScheduleDetail_Phone_Activity.class);
			intent.putExtra("dateStr", selectDateStr);
			startActivity(intent);
		} else if (v == bottomRight) {
			AlertUtil.showDatePickDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					Log.i(TAG, "year="+EAD_ScheduleMain_Phone_Activity.this.year+"monthOfYear="+monthOfYear+"dayOfMonth="+dayOfMonth);
					EAD_ScheduleMain_Phone_Activity.this.year = year;
					// The picker gives a zero-based month, so one is added to get a calendar
					// month.
					EAD_ScheduleMain_Phone_Activity.this.month = monthOfYear + 1;
					EAD_ScheduleMain_Phone_Activity.this.selectDay = dayOfMonth;
					EAD_ScheduleMain_Phone_Activity.this.selectMonth = EAD_ScheduleMain_Phone_Activity.this.month;
					EAD_ScheduleMain_Phone_Activity.this.selectYear = EAD_ScheduleMain_Phone_Activity.this.year;
					// Built without zero padding, e.g. 2024-3-5, and normalized to 2024-03-05 by
					// parsing and formatting it again.
					String dateStr = selectYear+"-"+selectMonth+"-"+selectDay;
					EAD_ScheduleMain_Phone_Activity.this.dayCount = 1;	
					Date date = DateUtil.convertString2Date(dateStr,"yyyy-MM-dd");
					dateStr = DateUtil.convertDate(date, "yyyy-MM-dd");
					currentDate.setText(DateUtil.convertDate(date, "yyyy-MM-dd"));
					ChineseCalendar cc = new ChineseCalendar(date);
					currentChineseDate.setText(cc.getCyclical() + cc.getAnimalsYear()
							+ "年" + cc.getChineseMonthDay());
					calendar.setTime(date);
					genDaysView();
					// Set after genDaysView is posted; the runnable and updateView run later on
					// the main thread, so they see the new value.
					EAD_ScheduleMain_Phone_Activity.this.selectDateStr = dateStr;
				}
			}, "日期选择");
		} else if (v == iv_leftbtn) {
			dayCount = 1;
			// In grid mode the arrows move a month; in list mode they move a day and the loading
			// dialog closes itself after 1.5 s.
			if(calendarGridView.getVisibility()==View.VISIBLE){
				getLastMonth("01");
			}else{
				webviewDialg.show();
				getLastDay();
				handler.sendEmptyMessageDelayed(HIDE_DIALG, 1500);
			}
		} else if (v == iv_rightbtn) {
			dayCount = 1;
			if(calendarGridView.getVisibility()==View.VISIBLE){
				getNextMonth();
			}else{
				webviewDialg.show();
				getNextDay();
				handler.sendEmptyMessageDelayed(HIDE_DIALG, 1500);
			}
			
	
		}
	}
	
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// A positive distanceY means the gesture moved upward.
			if(distanceY>0){
				isScrollToUp = true;
				isScrollToDown = false;
			}else{
				isScrollToUp = false;
				isScrollToDown = true;
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void refreshMain(int taskId, Object obj) {
		super.refreshMain(taskId, obj);
		// The response list holds at index 2 a map with DateCount and DateObject.
		if(GET_SCHEDULE_TASKID==taskId){
			if(checkTaskMsg(obj)){
				 List<HashMap<String, Object>> list = (List<HashMap<String, Object>>)obj;             
                 HashMap<String, Object> temp = list.get(2);
                 dateKeyAndCountValue = (HashMap<String, Integer>) temp.get("DateCount");
                 dateKeyAndObjectValue = (HashMap<String, Object>) temp.get("DateObject");
                // Before the adapter is attached this response only triggers the first build,
                // whose GEN_DAYSVIEW message fetches again; the second response then highlights
                // dates and closes the dialog.
                if(calendarGridView.getAdapter()==null){
                	genDaysView();
                }else{
                	updateView();
                	webviewDialg.hide();
                }
			}else{
				webviewDialg.hide();
			}
		}else if(DEL_SCHEDULE_TASKID==taskId){
			if(checkTaskMsg(obj)){
				// After a delete the whole month is rebuilt and fetched again so highlights and
				// the day list drop the removed entry.
				dayCount = 1;
				ToastUtil.toastLong(getContext(), "删除成功");
				genDaysView();
			}
			
		}
	}
	
	private void updateView(){
		// Nothing to highlight until WorkCalList has registered the cells.
		if(dateKeyAndLinearLayoutValue==null || dateKeyAndLinearLayoutValue.size()==0){
			return;
		}
		Iterator<String> keys = this.dateKeyAndCountValue.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next(); // date
			// Dates without a cell in the shown month are removed from the count map and not
			// highlighted.
			if(dateKeyAndLinearLayoutValue.get(key)==null){
				keys.remove();
				continue;
			}
			dateKeyAndLinearLayoutValue.get(key).setBackgroundDrawable(new ColorDrawable(0xffdda0dd));
		}
		// In list mode reload the selected day so its entries match the fresh data.
		if (dateItemListView.getVisibility() == View.VISIBLE) {
			isSelectDateRefreshGirdView = false;
			initDataItemList(selectDateStr);
		}
	}
	
	
	private void genDaysView(){
		webviewDialg.show();
		// Posting defers the rebuild until after the current event handling, so the loading dialog
		// is shown first.
		handler.post(runnable);
	}
	
	/**
	 * 生成日历表格的各个格子，
	 * 前7格为星期标题，其后按日期依次填入
	 */
	public void WorkCalList() {
		Log.i("tracy", "WorkCalList");
		cal_list.clear();
		// Builds 50 cells while CalAdapter reports 49, so the cell at index 49 is created but
		// never shown.
		for (int i = 0; i <= 49; i++) {
			TextView item_total = new TextView(EAD_ScheduleMain_Phone_Activity.this.getContext());
			TextView item_date = new TextView(EAD_ScheduleMain_Phone_Activity.this.getContext());
			LinearLayout layoutItem = new LinearLayout(EAD_ScheduleMain_Phone_Activity.this.getContext());
			layoutItem.setOrientation(LinearLayout.VERTICAL);
			
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 
			p.weight = 1.0f;
			layoutItem.addView(item_total, p);
			layoutItem.addView(item_date,p);
			layoutItem.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			
			item_total.setGravity(Gravity.CENTER);
			item_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item_total.setTextColor(Color.BLACK);
			item_total.setBackgroundColor(Color.TRANSPARENT);
			
			item_date.setGravity(Gravity.CENTER);
			item_date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			item_date.setTextColor(Color.BLACK);
			item_date.setBackgroundColor(Color.TRANSPARENT);
			
			if (i < 7) {
				/**
				 * 星期标题行的显示样式和字体大小
				 */
				item_date.setVisibility(View.GONE);
				// Header height is one seventh of the grid height minus 15, less 10 more pixels;
				// e.g. a 715 px grid gives 700/7 - 10 = 90 px.
				item_total.setHeight((calendarGridView.getHeight()-15)/7-10);
				item_total.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				item_total.setText("周"+DateUtil.getWeekNameByNum(i+1));
				// Negative bottom padding pulls the header row closer to the first date row.
				layoutItem.setPadding(0, 0, 0, -ITEM_LAYOUT_PADING_TOP);
			} else {
				layoutItem.setOnClickListener(itemClickListener);
				layoutItem.setPadding(0, ITEM_LAYOUT_PADING_TOP, 0,ITEM_LAYOUT_PADING_TOP);
				// pos is 1 for the first date cell, matching DAY_OF_WEEK numbering where Sunday is
				// 1.
				int pos = i - 6;
				if (dayCount == 1) {
					calendar.set(Calendar.DATE, dayCount);
					int week = calendar.get(Calendar.DAY_OF_WEEK);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// Day 1 goes in the first cell whose pos reaches its weekday; e.g. a month
					// starting on Wednesday (4) places day 1 at index 10 and leaves indexes 7 to 9
					// blank.
					if (pos >= week) {
						itemLayoutDraw(layoutItem, null, item_total, item_date,day);
						dayCount++;
					}
				} else if (dayCount != 1 && dayCount <= days) {
					calendar.set(Calendar.DATE, dayCount);
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					itemLayoutDraw(layoutItem, null, item_total, item_date,day);
					dayCount++;
				} 
			}
			cal_list.add(layoutItem);
		}
	}
	
	class CalAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Seven columns by seven rows: one header row and up to six weeks of dates.
			return 49;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("cal","");
			// Returns the prebuilt cell for the position and ignores convertView, so WorkCalList
			// must have run before the grid asks for views.
			return cal_list.get(position);
		}
		
	}
	
	@SuppressLint("NewApi")
	private void itemLayoutDraw(LinearLayout itemLayout, TextView itemCount,TextView itemDate, TextView itemChinaDate,int day) {
		// itemDate receives the large upper text view and itemChinaDate the small lower one;
		// itemCount is not used.
		itemDate.setText(day + "");
		ChineseCalendar cc = new ChineseCalendar(calendar.getTime());
		String dateDescInfo = "";
		// The lower line shows the solar term when there is one; otherwise the lunar month name on
		// the first lunar day, or else the lunar day.
		if (!"".equals(cc.getSolarTerm())) {
			dateDescInfo = cc.getSolarTerm();
			itemChinaDate.setText(dateDescInfo);
		} else {
			String chinaDate = cc.getChineseDay();
			if ("初一".equals(chinaDate)) {
				dateDescInfo = cc.getChineseMonthDay().substring(0, 2);
				itemChinaDate.setText(dateDescInfo);
			} else {
				dateDescInfo = chinaDate;
				itemChinaDate.setText(dateDescInfo);
			}
		}
		String chinaDate = cc.getCyclical() + cc.getAnimalsYear() + "年"+ cc.getChineseMonthDay();
		// Only the cell matching today's day, month and year gets the today image and label.
		if (currentDay == day && currentMonth == month && currentYear == year) {
			itemLayout.setBackgroundDrawable(new BitmapDrawable(today_bg));
			itemDate.setText("今天");
		}
		String dateStr = DateUtil.convertDate(calendar.getTime(), "yyyy-MM-dd");
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("dateStr", dateStr);
		m.put("chinaDateStr", chinaDate);
		// The tag is what makes the cell clickable in itemClickListener, and the map entry is what
		// lets updateView highlight it.
		itemLayout.setTag(m);
		dateKeyAndLinearLayoutValue.put(dateStr, itemLayout);
	}
	
	@SuppressWarnings("unchecked")
	private void initDataItemList(String dateStr){
		ArrayList<ServerRcModel> rcList = (ArrayList<ServerRcModel>)dateKeyAndObjectValue.get(dateStr);
		Log.i(TAG, "onclick date="+dateStr);
		if(rcList==null){
			rcList = new ArrayList<ServerRcModel>();
		}
		// Opening a day switches from the grid to the list; back or the top-bar back action
		// switches back.
		calendarGridView.setVisibility(View.GONE);
		dateItemListView.setVisibility(View.VISIBLE);
		ArrayList<ServerRcModel> zeroList = new ArrayList<ServerRcModel>();
		ArrayList<ServerRcModel> inTheMorningList = new ArrayList<ServerRcModel>();
		ArrayList<ServerRcModel> noonList = new ArrayList<ServerRcModel>();
		ArrayList<ServerRcModel> afternoonList = new ArrayList<ServerRcModel>();
		ArrayList<ServerRcModel> nightList = new ArrayList<ServerRcModel>();
		// One placeholder row, marked by Subject "null", is shared by all five sections so that an
		// empty section still shows one tappable row.
		ServerRcModel nullObj = new ServerRcModel();
		nullObj.Subject = "null";
		zeroList.add(nullObj);
		inTheMorningList.add(nullObj);
		noonList.add(nullObj);
		afternoonList.add(nullObj);
		nightList.add(nullObj);
		for(int i=0;i<rcList.size();i++){
			ServerRcModel rc = rcList.get(i);
			// Hour is the text between the first space and the first colon, e.g. "… 14:30" gives
			// 14; an entry with an hour outside 0 to 23 goes into no section.
			int hour = Integer.parseInt(rc.FromDateTime.substring(rc.FromDateTime.indexOf(" ")+1,rc.FromDateTime.indexOf(":")));
			if(hour==0){
				// Removing the placeholder is a no-op after the first real entry in that section.
				zeroList.remove(nullObj);
				zeroList.add(rc);
			}else if(hour>0 && hour<12){
				inTheMorningList.remove(nullObj);
				inTheMorningList.add(rc);
			}else if(hour==12){
				noonList.remove(nullObj);
				noonList.add(rc);
			}else if(hour>12 && hour<=18){
				afternoonList.remove(nullObj);
				afternoonList.add(rc);
			}else if(hour>18 && hour<=23){
				nightList.remove(nullObj);
				nightList.add(rc);
			}
		}
		// Sections are rebuilt from scratch on each call, in the order night-to-dawn first, then
		// morning, noon, afternoon and evening.
		sectionAdapter.clear();
		ItemAdapter adapter_0 = new ItemAdapter(zeroList);
		ItemAdapter adapter_1 = new ItemAdapter(inTheMorningList);
		ItemAdapter adapter_2 = new ItemAdapter(noonList);
		ItemAdapter adapter_3 = new ItemAdapter(afternoonList);
		ItemAdapter adapter_4 = new ItemAdapter(nightList);
		sectionAdapter.addSection(ItemAdapter.ZERO, adapter_0,R.layout.ead_schedulemain_dateitem_adapter);
		sectionAdapter.addSection(ItemAdapter.IN_THE_MORNING, adapter_1,R.layout.ead_schedulemain_dateitem_adapter);
		sectionAdapter.addSection(ItemAdapter.NOON, adapter_2,R.layout.ead_schedulemain_dateitem_adapter);
		sectionAdapter.addSection(ItemAdapter.AFTERNOON, adapter_3,R.layout.ead_schedulemain_dateitem_adapter);
		sectionAdapter.addSection(ItemAdapter.NIGHT, adapter_4,R.layout.ead_schedulemain_dateitem_adapter);
		sectionAdapter.notifyDataSetChanged();
	}
	
	class ItemAdapter extends BaseAdapter{
		public static final String ZERO = "凌晨";
		public static final String IN_THE_MORNING = "上午";
		public static final String NOON = "中午";
		public static final String AFTERNOON = "下午";
		public static final String NIGHT = "晚上";
		
		ArrayList<ServerRcModel> data;		
		
		public ItemAdapter(ArrayList<ServerRcModel> list) {
			super();
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentview, ViewGroup parent) {
			ViewHolder mholder;
			// A null tag means this row view has not been bound yet, so its child views are looked
			// up once and cached in a ViewHolder.
			if(contentview.getTag()==null){
				mholder = new ViewHolder();
				mholder.ivLeft = (ImageView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_imp_icon);
				mholder.tvTitle = (TextView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_title);
				mholder.tvRight = (TextView) contentview.findViewById(R.id.ead_schedulemain_dateitem_adapter_right_tv);
				contentview.setTag(mholder);
			}else{
				mholder = (ViewHolder)contentview.getTag();
			}
			ServerRcModel model = data.get(position);
			// Placeholder rows keep their height but hide all their content.
			if("null".equals(model.Subject)){
				mholder.ivLeft.setVisibility(View.INVISIBLE);
				mholder.tvTitle.setVisibility(View.INVISIBLE);
				mholder.tvRight.setVisibility(View.INVISIBLE);
			}else{
				mholder.ivLeft.setVisibility(View.VISIBLE);
				mholder.tvTitle.setVisibility(View.VISIBLE);
				mholder.tvRight.setVisibility(View.VISIBLE);
				// Importance 0, 1 and 2 choose an icon; any other value keeps whatever icon the
				// recycled row already showed.
				if(model.Importance.equals("0")){
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_0);
				}else if(model.Importance.equals("1")){
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_1);
				}else if(model.Importance.equals("2")){
					mholder.ivLeft.setImageResource(R.drawable.img_schedule_imp_2);
				}
				mholder.tvTitle.setText(model.Subject);
				// Shows the text from the first space of FromDateTime to its end, i.e. the time
				// part with a leading space.
				mholder.tvRight.setText(model.FromDateTime.subSequence(model.FromDateTime.indexOf(" "),model.FromDateTime.length()));
			}
			return contentview;
		}
	}
	
	
	class ViewHolder{
		ImageView ivLeft;
		TextView  tvTitle;
		TextView  tvRight;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(calendarGridView == parent){
			Log.i(TAG, "gridview onItemClick position="+position);
		}else{
			Log.i(TAG, "listview onItemClick position="+position);
			SectionedAdapter adapter = (SectionedAdapter)parent.getAdapter();
			ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
			
			Log.i(TAG, "rc.Subject="+rc.Subject);
			Log.i(TAG, selectDateStr);
			// Tapping a placeholder opens the detail screen for a new entry on the selected date;
			// a real entry is passed along for editing.
			if(rc.Subject.equals("null")){
				Intent intent = new Intent(this,EAD_ScheduleDetail_Phone_Activity.class);
				intent.putExtra("dateStr", selectDateStr);
				// onActivityResult reloads only if the detail screen returns RESULT_CODE.
				startActivityForResult(intent,RESULT_CODE);
			}else{
				Intent intent = new Intent(this,EAD_ScheduleDetail_Phone_Activity.class);
				intent.putExtra("dateStr", selectDateStr);
				intent.putExtra("ServerRcModel", rc);
				startActivityForResult(intent, RESULT_CODE);
			}
		}
	}
	
	@Override
	public void topbar_backAction() {
		if(calendarGridView.getVisibility()==View.GONE){
			calendarGridView.setVisibility(View.VISIBLE);
			dateItemListView.setVisibility(View.GONE);
		}else{
			super.topbar_backAction();
		}
	}

	@Override
	public void onBackPressed() {
		Log.i(TAG, "onBackPressed");
		if(calendarGridView.getVisibility()==View.GONE){
			calendarGridView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			dateItemListView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the result code, not the request code, with 100; any other result leaves the
		// data as it is.
		if(RESULT_CODE == resultCode){
			// Refresh the visible grid before the new fetch arrives.
			if(calendarGridView.getVisibility()==View.VISIBLE){
				adapter.notifyDataSetChanged();
			}
			getScheduleTask();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterParent, View view,
			int itemPosition, long id) {
		if(calendarGridView == adapterParent){
			Log.i(TAG, "gridview onItemClick position="+itemPosition);
		}else{
			
			final AdapterView<?> parent = adapterParent;
			final int position = itemPosition;
			AlertUtil.showAlertMenu(this, "操作", new String[]{"编辑","删除"},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Menu item 0 opens the editor; any other choice deletes the entry by
							// ActivityID and the response arrives in refreshMain under
							// DEL_SCHEDULE_TASKID.
							if(which==0){
								Log.i(TAG, "listview onItemClick position="+position);
								SectionedAdapter adapter = (SectionedAdapter)parent.getAdapter();
								ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
								Log.i(TAG, "rc.Subject="+rc.Subject);
								// The editor here gets no date extra, only the model for a real
								// entry.
								if(rc.Subject.equals("null")){
									Intent intent = new Intent(EAD_ScheduleMain_Phone_Activity.this,EAD_ScheduleDetail_Phone_Activity.class);
									startActivityForResult(intent, RESULT_CODE);
								}else{
									Intent intent = new Intent(EAD_ScheduleMain_Phone_Activity.this,EAD_ScheduleDetail_Phone_Activity.class);
									intent.putExtra("ServerRcModel", rc);
									startActivityForResult(intent, RESULT_CODE);
								}
							}else{
								SectionedAdapter adapter = (SectionedAdapter)parent.getAdapter();
								ServerRcModel rc = (ServerRcModel) adapter.getItem(position);
								HashMap<String,Object> map = getTaskParams();
								map.put("ActivityID", rc.ActivityID);
								new Task_Schedule_Delete(EAD_ScheduleMain_Phone_Activity.this, map, DEL_SCHEDULE_TASKID, true);	
							}
						}
	        });
		}
		// Returning true consumes the long press so onItemClick does not also fire.
		return true;
	}
}
